/*
 * Robolectric tests of the job search screen. They cover the result count shown on the
 * action_counter button and the result rows, and opening a job. They also cover the role, location
 * and salary filter dialogs, loading further pages on scroll, searching offline from the cached
 * pages, the share menu and the parcel round trip of a result row. search() and filteredSearch()
 * start the screen and wait for the first page. pick() and ok() act on the most recent dialog and
 * then idle the main looper, so each click's handlers have run before the next assertion. The
 * expected counts and names depend on the jobs the server already holds, plus any the test posts
 * first.
 */
package com.midedor.jofom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Parcel;
import android.widget.SeekBar;

import com.costum.android.widget.LoadMoreListView;
import com.midedor.config.configuration;
import com.midedor.helper.Pref;
import com.midedor.helper.Utility;
import com.midedor.model.JobAdModel;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** Find a job: the search screen online and offline, its filters and its menu. */
public class SearchTest extends AppTest {

    /**
     * Returns the counter text, such as "7 " followed by the localized jobs word.
     */
    private String counter(SearchActivity search) {
        return ((Button) search.findViewById(R.id.action_counter)).getText().toString();
    }

    private ListView results(SearchActivity search) {
        return (ListView) search.findViewById(R.id.result_list);
    }

    private SearchActivity search() {
        verifiedUser("6281234567890");
        SearchActivity search = start(SearchActivity.class);
        // Waits until the list has an adapter with at least one item, so callers see the first
        // page rather than an empty list.
        await(() -> results(search) != null && results(search).getAdapter() != null && results(search).getAdapter().getCount() > 0);
        return search;
    }

    @Test
    public void searchOnlineShowsTheFirstPageAndOpensAJob() throws Exception {
        // a job whose salary has decimals is left out of the page
        postJob("6281111111111", "job_position", "Odd salary driver", "salary_amount", "3500000.50");
        SearchActivity search = search();
        // The counter still includes the decimal-salary job, while the page leaves it out: 7 in
        // the count against 6 rows.
        assertEquals("7 " + string(R.string.jobs), counter(search));
        assertEquals(6, rows(search));
        ListView list = results(search);
        // Passing no view to recycle makes the adapter build a fresh row whose fields can be read.
        View first = list.getAdapter().getView(0, null, list);
        // walk-in jobs come first
        assertEquals("Kitchen helper", ((TextView) first.findViewById(R.id.adapter_job_position)).getText().toString());
        assertEquals(View.VISIBLE, first.findViewById(R.id.walk_in_img).getVisibility());
        assertEquals("Rp 3.000.000", ((TextView) first.findViewById(R.id.adapter_job_salary)).getText().toString());
        assertEquals("Kelapa gading", ((TextView) first.findViewById(R.id.adapter_job_location)).getText().toString());
        assertEquals(string(R.string.relative_date_ads_today), ((TextView) first.findViewById(R.id.adapter_job_payment_detail)).getText().toString());

        list.performItemClick(first, 0, 0);
        Intent view = shadowOf(search).getNextStartedActivity();
        assertEquals(".ViewJobActivity", view.getComponent().getShortClassName());
        // The started intent carries the first row's job ID; the position and id arguments passed
        // to performItemClick are both 0.
        assertEquals("4", view.getStringExtra("jobID"));
    }

    @Test
    public void aPhilippineUserFindsOnlyPhilippineJobs() {
        // A number starting with the 63 country code; the three jobs are expected in exactly the
        // order the adapter holds them.
        verifiedUser("639171234567");
        SearchActivity search = start(SearchActivity.class);
        await(() -> results(search) != null && results(search).getAdapter() != null && results(search).getAdapter().getCount() > 0);
        assertEquals("3 " + string(R.string.jobs), counter(search));
        List<String> found = new ArrayList<String>();
        for (int i = 0; i < 3; i++) {
            found.add(((JobAdModel) results(search).getAdapter().getItem(i)).getJobPosition());
        }
        assertEquals(Arrays.asList("Company driver", "Cashier", "Office cleaner"), found);
    }

    /**
     * Once a footer is added, the list's adapter count also includes footer views, so they are
     * subtracted to count only job rows.
     */
    private int rows(SearchActivity search) {
        return results(search).getAdapter().getCount() - ((ListView) results(search)).getFooterViewsCount();
    }

    /**
     * The latest dialog shown anywhere in the test, so pick and ok must follow the click that
     * opens it.
     */
    private static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    /**
     * Clicks the first item whose text equals the label exactly, counts in parentheses included,
     * and fails with an AssertionError if none matches.
     */
    private static void pick(String label) {
        AlertDialog dialog = dialog();
        ListView items = dialog.getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (items.getAdapter().getItem(i).toString().equals(label)) {
                items.performItemClick(items.getChildAt(i), i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError(label + " not offered");
    }

    private static void ok() {
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A new user's first search: the filter bar comes with the first page. */
    private SearchActivity filteredSearch() {
        SearchActivity search = search();
        await(() -> search.findViewById(R.id.filter_search_job_category) != null);
        return search;
    }

    /**
     * True only when all three filter controls are enabled at once.
     */
    private boolean filtersEnabled(SearchActivity search) {
        return search.findViewById(R.id.filter_search_job_category).isEnabled() && search.findViewById(R.id.salaryBtn).isEnabled()
                && search.findViewById(R.id.filter_search_location).isEnabled();
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPageUntilTheLast() throws Exception {
        // 50 more walk-in jobs, pages of 50 in the dev run mode: the first page holds walk-in jobs only
        configuration.APP_RUN_MODE = configuration.DEV_MODE;
        for (int i = 0; i < 50; i++) {
            // The i / 3 spreads the 50 jobs over 17 numbers, each posting up to three: i = 49
            // gives 16 and "6281100000016". The RSVP date is tomorrow with a day that is not
            // zero-padded.
            postJob("62811000000" + (i / 3), "job_position", "Driver " + i,
                    "rsvp_dates[0]", java.time.LocalDate.now().plusDays(1).format(java.time.format.DateTimeFormatter.ofPattern("yyyyMMd")), "rsvp_session", "am");
        }
        SearchActivity search = filteredSearch();
        // 56 is the 6 jobs the first search shows plus the 50 posted here.
        assertEquals("56 " + string(R.string.jobs), counter(search));
        assertEquals(50, rows(search));
        // SEARCH_MODE is a static field; the first page is loaded in RSVP mode.
        assertEquals(SearchActivity.SEARCH_MODE_RSVP, SearchActivity.SEARCH_MODE);

        LoadMoreListView list = (LoadMoreListView) results(search);
        // First visible 40 plus 11 visible reaches the total of 51, which is 50 rows and the
        // footer, so the list asks for the next page; after it loads, the mode has switched to
        // normal.
        list.onScroll(list, 40, 11, 51);
        await(() -> rows(search) == 56);
        assertEquals(SearchActivity.SEARCH_MODE_NORMAL, SearchActivity.SEARCH_MODE);
        // Scrolling to the end again, 50 + 7 = 57, which is 56 rows plus the footer, loads nothing
        // more because the last page is already shown.
        list.onScroll(list, 50, 7, 57);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(56, rows(search));
    }

    @Test
    public void roleFilterReloadsWithTheChosenRoles() throws Exception {
        SearchActivity search = filteredSearch();
        click(search, R.id.filter_search_job_category);
        // The same list view is read after each pick, so its checked states reflect the clicks in
        // the still-open dialog.
        ListView items = dialog().getListView();
        List<String> offered = new ArrayList<String>();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            offered.add(items.getAdapter().getItem(i).toString());
        }
        // The "all" entry plus 18 roles, without the two roles named below.
        assertEquals(19, offered.size());
        assertEquals(string(R.string.search_all), offered.get(0));
        assertFalse(offered.contains("Capster") || offered.contains("Unskilled Laborer"));
        assertTrue(items.isItemChecked(0));

        // Choosing a role clears "all", and choosing "all" again clears the chosen roles.
        pick("Driver");
        assertFalse(items.isItemChecked(0));
        pick(string(R.string.search_all));
        assertFalse(items.isItemChecked(offered.indexOf("Driver")));
        pick("Cashier");
        pick("Driver");
        ok();
        await(() -> ("2 " + string(R.string.jobs)).equals(counter(search)));
        // The chosen roles are stored joined by a colon.
        assertEquals("Cashier:Driver", Pref.getMyStringPref(app, "last_searched_job_roles"));
        // a category of 10 jobs or fewer: the single-role filter bar
        await(() -> search.getSupportFragmentManager().findFragmentById(R.id.filter_fragment) instanceof SearchSingleFilterFragment);

        // a category with no jobs: the no-result view
        click(search, R.id.filter_search_job_category);
        // "All" is picked first to clear Cashier and Driver, so only Nanny is searched.
        pick(string(R.string.search_all));
        pick("Nanny");
        ok();
        await(() -> search.findViewById(R.id.empty_message_layout).getVisibility() == View.VISIBLE);
        // With zero results the counter uses the singular job string.
        assertEquals("0 " + string(R.string.job), counter(search));

        // a reply without metadata or jobs finds nothing as well
        server.answer("api/job/search_criteria2", 200, "{\"data\":[]}");
        // Waits for the field to be enabled again before clicking it.
        await(() -> search.findViewById(R.id.filter_search_job_category).isEnabled());
        click(search, R.id.filter_search_job_category);
        // the search hides the empty view while it loads
        ok();
        await(() -> search.findViewById(R.id.empty_message_layout).getVisibility() == View.VISIBLE);
        // the roles field, locked while its dialog was open, can be used again
        assertTrue(search.findViewById(R.id.filter_search_job_category).isEnabled());
    }

    @Test
    public void locationFilterOffersPlacesWithCountsAndReloads() throws Exception {
        for (int i = 0; i < 6; i++) {
            postJob("6281100000000", "job_position", "Driver " + i);
        }
        SearchActivity search = filteredSearch();
        click(search, R.id.filter_search_location);
        // Choosing the city-based option replaces the dialog with a province list whose labels
        // carry job counts, for example "Jawa Barat (1)" at index 2.
        pick(string(R.string.city_based));
        ListView provinces = dialog().getListView();
        assertEquals(4, provinces.getAdapter().getCount());
        assertEquals("Jawa Barat (1)", provinces.getAdapter().getItem(2).toString());
        pick("DKI Jakarta (10)");
        pick("Jakarta Pusat (1)");
        ok();
        await(() -> ("1 " + string(R.string.jobs)).equals(counter(search)));
        // A stored location is province, city and level joined by colons.
        assertEquals("DKI Jakarta:Jakarta Pusat:city", Pref.getMyStringPref(app, "last_searched_job_locations"));
        assertEquals("Sewing machine operator", ((JobAdModel) results(search).getAdapter().getItem(0)).getJobPosition());

        // a small province skips the city step
        click(search, R.id.filter_search_location);
        pick(string(R.string.city_based));
        // With one job, Jawa Timur needs no city step and no OK press; it is saved at province
        // level and the search reloads directly.
        pick("Jawa Timur (1)");
        await(() -> "Jawa Timur:province".equals(Pref.getMyStringPref(app, "last_searched_job_locations")));
        await(() -> "Salon beautician".equals(((JobAdModel) results(search).getAdapter().getItem(0)).getJobPosition()));
    }

    @Test
    public void salaryFilterReloadsWithTheMinimum() throws Exception {
        SearchActivity search = filteredSearch();
        click(search, R.id.salaryBtn);
        SeekBar bar = (SeekBar) dialog().findViewById(R.id.salary_picker);
        // The bar's progress is the salary in rupiah, and the button label updates as it moves,
        // with dots as thousand separators, before OK is pressed.
        bar.setProgress(3100000);
        assertEquals("3.100.000", ((TextView) search.findViewById(R.id.salaryBtn)).getText().toString());
        ok();
        await(() -> ("2 " + string(R.string.jobs)).equals(counter(search)));
        // The stored minimum is plain digits, without separators.
        assertEquals("3100000", SearchMultiFilterFragment.getLastSearchedSalary(app));
        // the filter bar comes back with the reply, ready for the next change
        await(() -> filtersEnabled(search));
    }

    @Test
    public void offlineSearchFiltersTheCachedPages() {
        verifiedUser("6281234567890");
        // Building the controller directly keeps a handle so the first screen can be paused before
        // the network goes down.
        ActivityController<SearchActivity> online = Robolectric.buildActivity(SearchActivity.class).setup();
        await(() -> results(online.get()) != null && results(online.get()).getAdapter().getCount() > 0);
        online.pause();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no Wi-Fi or mobile network info, Utility.isNetworkOnline reports offline, so the
        // next screen uses the cached pages.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        assertFalse(Utility.isNetworkOnline(app));

        // These filters are stored before the offline screen starts, so the cached results are
        // filtered by Jakarta Selatan and a minimum of 3000000, leaving one row.
        Pref.setMyStringPref(app, "last_searched_job_locations", "DKI Jakarta:Jakarta Selatan:city");
        Pref.setMyStringPref(app, "last_searched_salary_amout", "3000000");
        SearchActivity offline = start(SearchActivity.class);
        await(() -> results(offline) != null && results(offline).getAdapter() != null);
        ListView list = results(offline);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Family driver", ((JobAdModel) list.getAdapter().getItem(0)).getJobPosition());
        assertEquals("1 " + string(R.string.jobs), counter(offline));
    }

    @Test
    public void shareOffersTheTellAFriendText() {
        SearchActivity search = search();
        shadowOf(search).clickMenuItem(R.id.action_share_app);
        Intent chooser = shadowOf(search).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual share intent in its EXTRA_INTENT extra.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(string(R.string.tell_a_friend_text), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void locationCountsAddUpUnderTheTrimmedName() throws Exception {
        SearchActivity search = filteredSearch();
        SearchMultiFilterFragment filter = (SearchMultiFilterFragment) search.getSupportFragmentManager().findFragmentById(R.id.filter_fragment);
        // The three raw locations differ only by spaces around the province: "Bali " and " Bali"
        // both trim to "Bali". Changing the arguments and calling onActivityCreated again makes
        // the fragment recount, giving "Bali (3)".
        filter.getArguments().putStringArrayList("location",
                new ArrayList<String>(Arrays.asList("Bali -Denpasar-Kuta", "Bali-Denpasar-Kuta", " Bali-Badung-Kuta")));
        filter.onActivityCreated(null);
        click(search, R.id.filter_search_location);
        pick(string(R.string.city_based));
        assertEquals("Bali (3)", dialog().getListView().getAdapter().getItem(1).toString());
    }

    @Test
    public void aRestoredRowKeepsItsWalkInFlag() {
        // The integer 1 in the tenth argument is the walk-in flag that the parcel must carry.
        JobAdModel row = new JobAdModel("1", "Driver", "19", "Driver", "3000000", "formatted", "Kemang", "Rp", "1", 1, "2026-12-01 10:00:00");
        Parcel parcel = Parcel.obtain();
        row.writeToParcel(parcel, 0);
        // Rewinds the parcel so the constructor reads from the start of the written data, not from
        // its end.
        parcel.setDataPosition(0);
        JobAdModel restored = new JobAdModel(parcel);
        assertEquals(1, restored.getWalkIn());
        assertEquals("2026-12-01 10:00:00", restored.getLastUpdated());
    }
}
