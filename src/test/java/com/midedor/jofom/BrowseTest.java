/*
 * Drives the keyword search, matched-jobs and announcement screens under Robolectric against the
 * test server set up in AppTest. Each test signs a user in, then either seeds jobs through the
 * server's API or scripts a reply for one path with server.answer. It then starts a screen and
 * lets await run the main looper until the views reach the state being checked.
 */
package com.midedor.jofom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.costum.android.widget.LoadMoreListView;
import com.midedor.model.JobAdModel;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

/** Keyword search, matched jobs and announcements. */
public class BrowseTest extends AppTest {

    /**
     * Builds the same ACTION_SEARCH intent the search box sends, with the "from" extra naming the
     * calling screen, and aims it straight at ActionSearch.
     */
    private ActionSearch keywordSearch(String query) {
        Intent search = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query).putExtra("from", "SearchActivity");
        search.setClass(app, ActionSearch.class);
        return start(ActionSearch.class, search);
    }

    /**
     * The action-bar counter button, whose text reads like "3 jobs".
     */
    private static String counter(android.app.Activity activity) {
        return ((Button) activity.findViewById(R.id.action_counter)).getText().toString();
    }

    @Test
    public void keywordSearchListsMatchesAndPagesOn() throws Exception {
        verifiedUser("6281234567890");
        // Posts 101 jobs from 34 phones, three per phone since i / 3 runs 0 to 33; each postJob
        // first grants the one credit the post uses. Only job 100 gets a salary with decimals.
        for (int i = 0; i < 101; i++) {
            postJob("62811000000" + (i / 3), "job_position", "Night driver " + i, "salary_amount", i == 100 ? "2500000.50" : "3000000");
        }
        // The leading space is kept on purpose; the suggestion check at the end shows that the
        // query is stored untrimmed.
        ActionSearch search = keywordSearch(" Driver");
        LoadMoreListView list = (LoadMoreListView) search.findViewById(R.id.my_list);
        await(() -> list.getAdapter().getCount() > 1);
        // The counter comes from the server's total: 101 posted plus the one driver job the server
        // already holds. It is checked apart from the adapter's row count.
        assertEquals("102 " + string(R.string.jobs), counter(search));
        assertEquals(101, list.getAdapter().getCount());
        // a salary with decimals is shown in the Indonesian form
        int newest = search.job_adapter_list.indexOf(search.job_adapter_list.stream().filter(job -> job.getJobPosition().equals("Night driver 100")).findFirst().get());
        // 2500000.50 is grouped with dots and ends with a comma decimal that drops the trailing
        // zero, giving "Rp 2.500.000,5".
        assertEquals("Rp 2.500.000,5", ((TextView) list.getAdapter().getView(newest, null, list).findViewById(R.id.adapter_job_salary)).getText().toString());
        // First visible row 90 plus 11 visible rows reaches the 101 loaded, which puts the last
        // row on screen and starts loading the next page.
        list.onScroll(list, 90, 11, 101);
        await(() -> list.getAdapter().getCount() == 103);

        // The search also recorded its query with JobSearchRecentSuggestionsProvider; moveToFirst
        // fails if no row was saved.
        Cursor recent = app.getContentResolver().query(Uri.parse("content://com.midedor.provider.JobSearchRecentSuggestionsProvider/suggestions"),
                null, null, null, null);
        assertTrue(recent.moveToFirst());
        assertEquals(" Driver", recent.getString(recent.getColumnIndex("query")));
    }

    @Test
    public void shortOrUnmatchedQueries() {
        verifiedUser("6281234567890");
        // a search that the server fails ends its loading
        server.answer("api/search/paginate/cook", 500, "{\"error\":\"down\"}");
        ActionSearch failed = keywordSearch("cook");
        await(() -> failed.findViewById(R.id.action_search_preloader).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, failed.findViewById(R.id.my_list).getVisibility());

        // No job matches this word, so the no-match title appears and the counter uses the
        // singular string for zero.
        ActionSearch search = keywordSearch("plumber");
        await(() -> search.findViewById(R.id.action_search_preloader_no_match_title).getVisibility() == View.VISIBLE);
        assertEquals("0 " + string(R.string.job), counter(search));

        // Submitting a three-letter query through the menu's SearchView is refused with a toast,
        // and no search is run.
        SearchView box = (SearchView) shadowOf(search).getOptionsMenu().findItem(R.id.action_search).getActionView();
        box.setQuery("dev", true);
        assertEquals(string(R.string.please_enter_more_than_3_characters), toast());
    }

    @Test
    public void duplicateRowsOfANewPageAreDropped() {
        verifiedUser("6281234567890");
        ActionSearch search = keywordSearch("driver");
        // With nothing posted, the server holds exactly one job matching "driver".
        await(() -> search.job_adapter_list.size() == 1);
        JobAdModel listed = search.job_adapter_list.get(0);
        // new String gives the copy an equal but distinct id object, so the check proves ids are
        // compared by value. The copy is added twice, and fresh once, to the page buffer.
        JobAdModel copy = new JobAdModel(new String(listed.getJobID()), "Copy", "19", "Driver", "1", "formatted", "Kemang", "Rp", "1", 0, "");
        JobAdModel fresh = new JobAdModel("999", "Fresh", "19", "Driver", "1", "formatted", "Kemang", "Rp", "1", 0, "");
        search.job_records_list_temp.addAll(Arrays.asList(copy, copy, fresh));
        search.prepare_data_for_view();
        // Both copies are dropped, the one matching a listed row and its repeat within the page,
        // leaving the listed job and fresh at index 1.
        assertEquals(2, search.job_adapter_list.size());
        assertEquals("999", search.job_adapter_list.get(1).getJobID());
    }

    @Test
    public void matchedJobsEndTheirLoadingOnEveryReply() throws Exception {
        verifiedUser("6281234567890");
        // a server error other than "not found" says the results could not be loaded
        server.answer("api/job/matched_job", 500, "{\"error\":\"database down\"}");
        MatchedJobActivity failed = start(MatchedJobActivity.class);
        await(() -> failed.findViewById(R.id.activity_loading_progress_layout).getVisibility() == View.GONE);
        assertEquals(string(R.string.sorry_problem_with_results), toast());
        // a success without data finds nothing
        server.answer("api/job/matched_job", 200, "{\"status\":\"success\"}");
        MatchedJobActivity empty = start(MatchedJobActivity.class);
        await(() -> empty.findViewById(R.id.activity_no_match_layout).getVisibility() == View.VISIBLE);
        // a job whose salary has decimals is left out
        server.answer("api/job/matched_job", 0, null);
        postJob("6281111111111", "job_position", "Shop driver", "salary_amount", "2500000.50");
        // Stores this user's search criteria at the server, role 19 and salary 0, which the
        // matched jobs are chosen by.
        asUser("6281234567890", "api/job/search_criteria2", "category=19&salary=0");
        MatchedJobActivity matched = start(MatchedJobActivity.class);
        ListView list = (ListView) matched.findViewById(R.id.matched_job_list);
        await(() -> matched.findViewById(R.id.activity_loading_progress_layout).getVisibility() == View.GONE);
        // Only the server's own family driver job is shown; the shop driver job posted with a
        // decimal salary is filtered out.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Family driver", ((JobAdModel) list.getAdapter().getItem(0)).getJobPosition());
        // a first start without extras: Up goes to the main screen
        MatchedJobActivity.fromActivity = null;
        MatchedJobActivity first = start(MatchedJobActivity.class);
        shadowOf(first).clickMenuItem(android.R.id.home);
    }

    @Test
    public void matchedJobsFollowTheLastSearchedRolesAndSkipOwnJobs() throws Exception {
        verifiedUser("6281234567890");
        // One job is posted by the signed-in user and one by another phone, so the matched list
        // can show that own jobs are skipped.
        postJob("6281234567890", "job_position", "My own driver");
        postJob("6281111111111", "job_position", "Shop driver");
        com.midedor.helper.Pref.setMyStringPref(app, "last_searched_job_roles", "Driver");
        SearchActivity search = start(SearchActivity.class);
        // Waits until SearchActivity's own search has counted all three driver jobs before the
        // matched screen is opened.
        await(() -> ("3 " + string(R.string.jobs)).equals(counter(search)));
        MatchedJobActivity matched = start(MatchedJobActivity.class);
        ListView list = (ListView) matched.findViewById(R.id.matched_job_list);
        // The adapter is set only when the reply arrives, hence the null check before counting.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals("2 " + string(R.string.jobs), counter(matched));
        ArrayList<String> titles = new ArrayList<String>();
        for (int i = 0; i < 2; i++) {
            titles.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.adapter_job_position)).getText().toString());
        }
        // The user's own job is absent, and the rows come in the server's order.
        assertEquals(Arrays.asList("Family driver", "Shop driver"), titles);
    }

    @Test
    public void noMatchedJobsOffersTheSearch() {
        verifiedUser("6281234567890");
        MatchedJobActivity matched = start(MatchedJobActivity.class);
        await(() -> matched.findViewById(R.id.activity_no_match_layout).getVisibility() == View.VISIBLE);
        ((android.view.ViewGroup) ((android.view.ViewGroup) matched.findViewById(R.id.activity_no_match_layout)).getChildAt(0))
                .getChildAt(1).performClick();
        assertEquals(".SearchActivity", nextScreen(matched));
    }

    @Test
    public void announcementsShowNewestFirstWithTheirAge() {
        verifiedUser("6281234567890");
        AnnouncementListingActivity announcements = start(AnnouncementListingActivity.class);
        ListView list = (ListView) announcements.findViewById(R.id.listing_containter);
        // The server holds three announcements, and the newest comes first with its age shown in
        // days.
        await(() -> list.getAdapter().getCount() == 3);
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("Never pay for a job", ((TextView) first.findViewById(R.id.announcement_title)).getText().toString());
        assertEquals("Report any job ad that asks you for money.", ((TextView) first.findViewById(R.id.announcement_body)).getText().toString());
        assertTrue(((TextView) first.findViewById(R.id.announcement_datetime)).getText().toString().endsWith(string(R.string.relative_time_day)));

        // a fetch again replaces the rows, and one that brings none empties the list
        refetch(announcements);
        assertEquals(3, listing(announcements).getAdapter().getCount());
        // With the server's announcements emptied, the next fetch must clear the old rows and show
        // the no-results layout.
        server.announcements.clear();
        refetch(announcements);
        assertEquals(View.VISIBLE, announcements.findViewById(R.id.listing_container_no_results_layout).getVisibility());
        assertEquals(0, listing(announcements).getCount());
    }

    private static ListView listing(AnnouncementListingActivity screen) {
        return (ListView) screen.findViewById(R.id.listing_containter);
    }

    /** Rebuilds the listing's view, which fetches the announcements again. */
    private static void refetch(AnnouncementListingActivity screen) {
        // Detaching and attaching with commitNow destroys and rebuilds the fragment's view at
        // once, and building the view starts a new fetch.
        android.support.v4.app.Fragment listing = screen.getSupportFragmentManager().findFragmentById(R.id.announcementListingContainer);
        screen.getSupportFragmentManager().beginTransaction().detach(listing).commitNow();
        screen.getSupportFragmentManager().beginTransaction().attach(listing).commitNow();
        // The loading layout hides once the reply is handled, whether rows came back or not.
        await(() -> screen.findViewById(R.id.listing_container_loading_layout).getVisibility() == View.GONE);
    }

    @Test
    public void theAnnouncementsScreenSurvivesRecreationAndUpWithoutItsCaller() {
        verifiedUser("6281234567890");
        // a first start without extras: Up goes to the main screen
        AnnouncementListingActivity.fromActivity = null;
        // Built without an intent, so the screen starts with no extras at all.
        org.robolectric.android.controller.ActivityController<AnnouncementListingActivity> screen =
                org.robolectric.Robolectric.buildActivity(AnnouncementListingActivity.class).setup();
        shadowOf(screen.get()).clickMenuItem(android.R.id.home);
        // the recreated listing fetches and shows the announcements again
        screen.recreate();
        await(() -> listing(screen.get()).getAdapter().getCount() == 3);
    }

    @Test
    public void noAnnouncementsSayIt() {
        verifiedUser("6281234567890");
        server.announcements.clear();
        AnnouncementListingActivity announcements = start(AnnouncementListingActivity.class);
        await(() -> announcements.findViewById(R.id.listing_container_no_results_layout).getVisibility() == View.VISIBLE);
        // With no announcements the no-results text uses the announcement-specific label rather
        // than a generic one.
        assertEquals(string(R.string.label_no_announcements), ((TextView) announcements.findViewById(R.id.no_results_text)).getText().toString());
    }
}
