/*
 * Robolectric tests that drive the employer's screens against the test server kept by the base
 * class: the email-confirmation gate in front of the job list, the list with its credit count and
 * slot screens, pulling a job offline and reposting it, editing a job before reposting, and the
 * call log. Most tests start from confirmedEmployer, create jobs and credits on the server, then
 * start activities, click views and check screen text, server fields and the ORMLite cache tables.
 * Some tests stop the server or turn the network off to show that lists then come from the cache.
 * The helpers read rows through the adapter and confirm dialogs by pressing their positive button
 * and then idling the main looper.
 */
package com.midedor.jofom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.midedor.database.DatabaseHelper;
import com.midedor.database.JobHistoryTable;
import com.midedor.database.PhoneLogTable;
import com.midedor.helper.Pref;
import com.midedor.model.JobHistoryModel;
import com.midedor.model.PhoneLogModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.URL;
import java.util.List;

/** The employer's job ads, credits, pulling, reposting, editing and the call log. */
public class EmployerTest extends AppTest {

    /**
     * The employer's phone number in every test; the other numbers in the call-log tests act as
     * callers.
     */
    static final String ME = "6281234567890";

    /**
     * Both email flags are set true, because with only the first one set the job list sends the
     * user to the email notice instead (see theListWaitsForAConfirmedEmail).
     */
    private void confirmedEmployer() {
        verifiedUser(ME);
        Pref.setMyBooleanPref(app, "is_email_sent", true);
        Pref.setMyBooleanPref(app, "is_email_confirmed", true);
    }

    /**
     * Returns null when the activity inflated no list, as it does while the email is unconfirmed.
     */
    private static ListView list(JobHistoryActivity history) {
        return (ListView) history.findViewById(R.id.job_history_list);
    }

    /**
     * Builds a fresh row from the adapter with no view to recycle, so it shows the adapter's
     * current data even before the ListView lays its children out again.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Presses OK on the newest dialog, then runs the work that the click posted to the main looper
     * before the test reads any result.
     */
    private static void yes() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each getHelper is paired with releaseHelper, so the helper's reference count ends where it
     * began and a later screen can open and close the database as usual.
     */
    private <T> List<T> cached(Class<T> table) {
        List<T> rows = OpenHelperManager.getHelper(app, DatabaseHelper.class).getRuntimeExceptionDao(table).queryForAll();
        OpenHelperManager.releaseHelper();
        return rows;
    }

    /**
     * Registers an email, checks that the list stays locked until the email is confirmed, then
     * confirms it through the server's link.
     */
    @Test
    public void theListWaitsForAConfirmedEmail() throws Exception {
        verifiedUser(ME);
        AskEmailVerifyActivity ask = start(AskEmailVerifyActivity.class);
        type(ask, R.id.email_input, "me@example.com");
        click(ask, R.id.next_btn);
        // The email counts as sent only once the register request has been answered.
        await(() -> Pref.getMyBooleanPref(app, "is_email_sent"));

        JobHistoryActivity unconfirmed = start(JobHistoryActivity.class);
        // With the email sent but not yet confirmed, the list screen starts the notice instead of
        // inflating its list.
        assertEquals(".EmailNoticeActivity", nextScreen(unconfirmed));
        assertNull(list(unconfirmed));
        // its reply ("unverified") is handled before the email is confirmed, or it could undo the confirmation
        await(() -> app.getSharedPreferences(Pref.PREF_NAME, 0).contains("is_email_confirmed"));
        // The notice's OK button only closes the notice.
        EmailNoticeActivity notice = start(EmailNoticeActivity.class);
        click(notice, R.id.ok_btn);
        assertTrue(notice.isFinishing());

        // Opening the confirmation link that the server made for this number confirms the email on
        // the server; reading all bytes makes the request complete.
        new URL(server.confirmationLink(ME)).openStream().readAllBytes();
        // setup() runs the screen through its create, start and resume steps, so its status check
        // runs against the now confirmed email and the list appears once the flag is stored.
        ActivityController<JobHistoryActivity> history = Robolectric.buildActivity(JobHistoryActivity.class).setup();
        await(() -> Pref.getMyBooleanPref(app, "is_email_confirmed"));
        await(() -> list(history.get()) != null);
    }

    /**
     * Two jobs and one credit: checks list order, the live toggle, the credit count, the read-only
     * view, the add and slot buttons, and the cached list.
     */
    @Test
    public void myJobAdsCreditsAndSlots() throws Exception {
        confirmedEmployer();
        postJob(ME, "job_position", "Driver for the shop");
        postJob(ME, "job_position", "Cashier for the shop");
        credits(ME, 1);
        JobHistoryActivity history = start(JobHistoryActivity.class);
        await(() -> list(history).getAdapter().getCount() == 2);
        // The job posted second is in row 0; its toggle is checked because the ad is live.
        assertEquals("Cashier for the shop", ((TextView) row(list(history), 0).findViewById(R.id.jobTitle)).getText().toString());
        assertTrue(((ToggleButton) row(list(history), 0).findViewById(R.id.adToggleOn)).isChecked());
        // the credit button shows the count as soon as the reply stores it
        await(() -> "1".equals(((Button) history.findViewById(R.id.credit_available_button)).getText().toString()));
        // The credit reply is kept in the int preference, which the add button reads below.
        assertEquals(1, Pref.getMyIntPref(app, "job_credit_left"));
        // Both jobs have been written to the cache table.
        assertEquals(2, cached(JobHistoryTable.class).size());

        // Row 1 is the driver job; opened from the list, the job view has no call button but does
        // show a back button.
        list(history).performItemClick(row(list(history), 1), 1, 1);
        Intent view = shadowOf(history).getNextStartedActivity();
        ViewJobActivity readOnly = start(ViewJobActivity.class, view);
        await(() -> "Driver for the shop".equals(String.valueOf(readOnly.getSupportActionBar().getTitle())));
        assertEquals(View.GONE, readOnly.findViewById(R.id.call_btn).getVisibility());
        assertEquals(View.VISIBLE, readOnly.findViewById(R.id.back_btn).getVisibility());

        click(history, R.id.add_new_button);
        assertEquals(".PostJobActivity", nextScreen(history));
        // Setting the stored count to 0 with no server change makes the same button show the
        // no-credit dialog, so this check uses the stored count.
        Pref.setMyIntPref(app, "job_credit_left", 0);
        click(history, R.id.add_new_button);
        assertEquals(string(R.string.no_more_available_credit), dialogMessage());

        click(history, R.id.job_slot_button);
        JobSlotActivity slots = (JobSlotActivity) follow(history);
        // The slot screen shows the stored count, 0 here.
        assertEquals("0", ((TextView) slots.findViewById(R.id.job_credit_left)).getText().toString());
        click(slots, R.id.buy_credit_btn);
        BuyJobCreditActivity buy = (BuyJobCreditActivity) follow(slots);
        click(buy, R.id.back_button);
        assertEquals(".JobSlotActivity", nextScreen(buy));

        // offline the list comes from the cache
        server.stop();
        // With the server stopped the list has both rows straight away, with no wait, because they
        // come from the cache.
        JobHistoryActivity cachedHistory = start(JobHistoryActivity.class);
        assertEquals(2, list(cachedHistory).getAdapter().getCount());
    }

    /**
     * Pulls the only live job offline through its toggle, then reposts it from the job view, which
     * spends the single credit.
     */
    @Test
    public void pullingAJobOfflineAndRepostingIt() throws Exception {
        confirmedEmployer();
        String id = postJob(ME, "job_position", "Driver for the shop");
        credits(ME, 1);
        JobHistoryActivity history = start(JobHistoryActivity.class);
        await(() -> list(history).getAdapter().getCount() == 1);
        await(() -> Pref.getMyIntPref(app, "job_credit_left") == 1);

        // The laid-out child is clicked, not a row() copy, so the click reaches the row the list
        // actually shows.
        ToggleButton toggle = (ToggleButton) list(history).getChildAt(0).findViewById(R.id.adToggleOn);
        toggle.performClick();
        assertEquals(string(R.string.pull_job_offline), dialogMessage());
        yes();
        await(() -> string(R.string.pull_job_offline).equals(toast()));
        // After the pull the server, the adapter item, a rebuilt row and the cache all show the
        // job as not posted.
        assertEquals("false", server.jobField(id, "posted"));
        assertFalse(((JobHistoryModel) list(history).getAdapter().getItem(0)).getStatus());
        assertFalse(((ToggleButton) row(list(history), 0).findViewById(R.id.adToggleOn)).isChecked());
        assertFalse(cached(JobHistoryTable.class).get(0).getStatus());

        // The child is looked up again because the list may have redrawn its rows after the status
        // changed.
        toggle = (ToggleButton) list(history).getChildAt(0).findViewById(R.id.adToggleOn);
        toggle.performClick();
        // Tapping an offline toggle asks nothing; it opens the job view marked as coming from the
        // adapter, which offers a post button instead of a call button.
        Intent owner = shadowOf(history).getNextStartedActivity();
        assertEquals("JobHistoryAdapter", owner.getStringExtra("from"));
        ViewJobActivity view = start(ViewJobActivity.class, owner);
        await(() -> view.findViewById(R.id.post_btn).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, view.findViewById(R.id.call_btn).getVisibility());
        click(view, R.id.post_btn);
        yes();
        await(() -> string(R.string.job_is_live).equals(toast()));
        assertEquals("true", server.jobField(id, "posted"));
        // Reposting spends the credit: the stored count goes from 1 to 0 and the cached row is
        // live again.
        assertEquals(0, Pref.getMyIntPref(app, "job_credit_left"));
        assertTrue(cached(JobHistoryTable.class).get(0).getStatus());
    }

    /**
     * No credits are given, so the server refuses the repost: the screen reports no free slot and
     * the job stays unposted.
     */
    @Test
    public void repostingWithNoCreditLeftOnTheServer() throws Exception {
        confirmedEmployer();
        String id = postJob(ME);
        // Pulls the job offline directly on the server, as the employer, without going through the
        // app.
        asUser(ME, "api/job/pull/" + id, "");
        ViewJobActivity view = start(ViewJobActivity.class, new Intent(app, ViewJobActivity.class).putExtra("jobID", id).putExtra("from", "JobHistoryAdapter"));
        click(view, R.id.post_btn);
        yes();
        await(() -> string(R.string.no_more_job_credit_slot).equals(toast()));
        assertEquals("false", server.jobField(id, "posted"));
    }

    @Test
    public void editingAndRepostingAJob() throws Exception {
        confirmedEmployer();
        // "d" gives the day with no leading zero while "yyyyMM" keeps the month at two digits, so
        // the ninth of a month ends in "9", not "09".
        java.time.format.DateTimeFormatter sent = java.time.format.DateTimeFormatter.ofPattern("yyyyMMd");
        String id = postJob(ME, "job_position", "Driver for the shop", "rsvp_dates[0]", java.time.LocalDate.now().plusDays(1).format(sent),
                "rsvp_dates[1]", java.time.LocalDate.now().plusDays(2).format(sent), "rsvp_session", "pm");
        ViewJobActivity view = start(ViewJobActivity.class, new Intent(app, ViewJobActivity.class).putExtra("jobID", id).putExtra("from", "JobHistoryAdapter"));
        click(view, R.id.edit_btn);
        RepostJobActivity repost = (RepostJobActivity) follow(view);
        ListView rows = (ListView) repost.findViewById(R.id.repost_job_list);
        // The rows are enabled only once the job has loaded into the repost form.
        await(() -> rows.isEnabled());
        // The form has 8 rows; row 4 holds the company name, "Toko" for a job posted with the
        // server's defaults.
        assertEquals(8, rows.getAdapter().getCount());
        assertEquals("Toko", ((TextView) rows.getAdapter().getView(4, null, rows).findViewById(R.id.titleView)).getText().toString());

        // Row 4 starts the company editor for a result; the test runs that editor and then hands
        // its result code and intent back to the repost screen itself.
        rows.performItemClick(rows.getAdapter().getView(4, null, rows), 4, 4);
        shadowOf(Looper.getMainLooper()).idle();
        org.robolectric.shadows.ShadowActivity.IntentForResult editor = shadowOf(repost).getNextStartedActivityForResult();
        PICCompanyNameActivity company = start(PICCompanyNameActivity.class, editor.intent);
        type(company, R.id.company_input, "Toko Baru");
        click(company, R.id.next_btn);
        shadowOf(repost).receiveResult(editor.intent, shadowOf(company).getResultCode(), shadowOf(company).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Toko Baru", ((TextView) rows.getAdapter().getView(4, null, rows).findViewById(R.id.titleView)).getText().toString());

        // Posting the edited job makes it live with the new company name and disables the post
        // button.
        click(repost, R.id.post_btn);
        yes();
        await(() -> string(R.string.job_is_live).equals(toast()));
        assertEquals("Toko Baru", server.jobField(id, "company_name"));
        assertFalse(repost.findViewById(R.id.post_btn).isEnabled());
        // the walk-in row was not opened: the job keeps its walk-in dates and session
        org.json.JSONObject walkIn = new org.json.JSONObject(asUser(ME, "api/rsvp/rsvp_listing/", "job_id=" + id));
        assertEquals(2, walkIn.getJSONArray("date").length());
        assertEquals("pm", walkIn.getString("session"));
    }

    /**
     * With the server stopped the form never loads, so posting is refused; the job is then put
     * into the form directly.
     */
    @Test
    public void theWalkInRowAndTheUnloadedForm() {
        confirmedEmployer();
        server.stop();
        RepostJobActivity repost = start(RepostJobActivity.class, new Intent(app, RepostJobActivity.class).putExtra("jobID", "1").putExtra("from", "ViewJobActivity"));
        click(repost, R.id.post_btn);
        assertEquals(string(R.string.fill_in_unfill), dialogMessage());

        RepostJobActivity.PlaceholderFragment form = (RepostJobActivity.PlaceholderFragment)
                repost.getSupportFragmentManager().findFragmentById(R.id.container);
        // A job with one walk-in date is set on the fragment and drawn through load_to_view, the
        // same step a loaded reply would lead to.
        form.new_job = ScreensTest.job();
        form.new_job.setWalkIninterviewDates("20261220");
        form.load_to_view();
        ListView rows = (ListView) repost.findViewById(R.id.repost_job_list);
        // Row 6 shows the interview address, while row 7 keeps the walk-in button label instead of
        // the date.
        assertEquals("Jalan Kemang Raya 1", ((TextView) rows.getAdapter().getView(6, null, rows).findViewById(R.id.titleView)).getText().toString());
        assertEquals(string(R.string.walk_in_btn), ((TextView) rows.getAdapter().getView(7, null, rows).findViewById(R.id.titleView)).getText().toString());
    }

    /**
     * The call log screen is closed while its request is still pending, and the late reply must
     * store nothing.
     */
    @Test
    public void aCallLogScreenClosedWhileLoadingIgnoresTheReply() throws Exception {
        confirmedEmployer();
        String driver = postJob(ME, "job_position", "Driver for the shop");
        asUser("6281111111111", "api/call_log/log", "job_id=" + driver);
        // the reply comes a second later, when the screen is gone
        server.delay = 1000;
        Robolectric.buildActivity(PhoneLogActivity.class).setup().pause().stop().destroy();
        server.delay = 0;
        // 75 rounds of 20 ms give about 1500 ms of idling, longer than the 1000 ms delay, so the
        // reply has time to arrive and its callbacks run.
        for (int i = 0; i < 75; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(0, cached(PhoneLogTable.class).size());
    }

    /**
     * Two calls and one walk-in booking on two jobs: checks the list by position, the caller
     * details, dialling, odd formats and the offline cache.
     */
    @Test
    public void theCallLogListsEveryCallByPosition() throws Exception {
        confirmedEmployer();
        String driver = postJob(ME, "job_position", "Driver for the shop", "rsvp_dates[0]",
                java.time.LocalDate.now().plusDays(2).format(java.time.format.DateTimeFormatter.ofPattern("yyyyMMd")), "rsvp_session", "am");
        String cashier = postJob(ME, "job_position", "Cashier for the shop");
        asUser("6281111111111", "api/call_log/log", "job_id=" + driver);
        asUser("6282222222222", "api/call_log/log", "job_id=" + cashier);
        // This number books the driver's morning walk-in two days ahead, the same date and session
        // as the job's, which gives the third log entry.
        asUser("6283333333333", "api/rsvp/log", "job_id=" + driver + "&session=am&walk_in_date="
                + java.time.LocalDate.now().plusDays(2).format(java.time.format.DateTimeFormatter.ofPattern("yyyyMMd")));

        PhoneLogActivity log = start(PhoneLogActivity.class);
        ListView positions = (ListView) log.findViewById(R.id.today_call_list);
        // Three entries are cached, while the list counts 3 items: the two positions plus the
        // footer that the ListView's wrapping adapter adds to the count.
        await(() -> cached(PhoneLogTable.class).size() == 3);
        assertEquals(3, positions.getAdapter().getCount());
        assertEquals("Cashier for the shop", ((TextView) positions.getAdapter().getView(0, null, positions)
                .findViewById(R.id.potential_hire_position_title)).getText().toString());

        // Row 1 is the driver; the detail screen may start only after the looper has run, so it is
        // polled up to 50 times.
        positions.performItemClick(positions.getAdapter().getView(1, null, positions), 1, 1);
        Intent detail = null;
        for (int i = 0; i < 50 && detail == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            detail = shadowOf(log).getNextStartedActivity();
        }
        // The driver has two entries, the call and the booking, and the fragment's own adapter,
        // without the footer, also counts 2.
        List<PhoneLogModel> callers = detail.getParcelableArrayListExtra("data");
        assertEquals(2, callers.size());
        assertEquals(2, ((PhoneLogActivity.PlaceholderFragment) log.getSupportFragmentManager().findFragmentById(R.id.container)).adapter.getCount());
        assertEquals("6281111111111", callers.get(0).getcaller_phone_number());
        PhoneLogDetailActivity details = start(PhoneLogDetailActivity.class, detail);
        ListView numbers = (ListView) details.findViewById(R.id.phone_number_list);
        // In the intent the call comes first, yet the detail list puts the booking in row 0 and
        // the call in row 1.
        View booking = numbers.getAdapter().getView(0, null, numbers);
        String booked = ((TextView) booking.findViewById(R.id.walk_in_schedule_date)).getText().toString();
        // An "am" booking reads as the schedule label, the date, then ", " and the morning session
        // name.
        assertTrue(booked, booked.startsWith(string(R.string.walk_in_schedule_date)) && booked.endsWith(", " + string(R.string.walk_in_morning_session)));
        assertEquals(View.VISIBLE, booking.findViewById(R.id.walk_in_icon).getVisibility());
        View call = numbers.getAdapter().getView(1, null, numbers);
        assertEquals(View.GONE, call.findViewById(R.id.walk_in_icon).getVisibility());
        assertEquals(View.VISIBLE, call.findViewById(R.id.out_going_call_icon).getVisibility());
        numbers.performItemClick(numbers.getAdapter().getView(1, null, numbers), 1, 1);
        // Tapping a call row dials the caller's number as a tel: URI.
        assertEquals("tel:6281111111111", shadowOf(details).getNextStartedActivity().getDataString());
        // a time or a walk-in date in another form is shown as it came
        java.util.ArrayList<PhoneLogModel> oddCall = new java.util.ArrayList<PhoneLogModel>();
        // The arguments are job id, position, call time, caller number, walk-in date and session,
        // with the time and date in formats other than those above.
        oddCall.add(new PhoneLogModel(driver, "Driver for the shop", "1 Dec 2026 10:00", "6284444444444", "3/12/2026", "am"));
        PhoneLogDetailActivity odd = start(PhoneLogDetailActivity.class, new Intent(app, PhoneLogDetailActivity.class).putParcelableArrayListExtra("data", oddCall));
        ListView oddNumbers = (ListView) odd.findViewById(R.id.phone_number_list);
        View oddRow = oddNumbers.getAdapter().getView(0, null, oddNumbers);
        assertEquals("1 Dec 2026 10:00", ((TextView) oddRow.findViewById(R.id.potential_hire_date)).getText().toString());
        assertTrue(((TextView) oddRow.findViewById(R.id.walk_in_schedule_date)).getText().toString().contains(" 3/12/2026, "));

        // offline the positions come from the cache, and the footer opens every call
        network(false);
        // With the network off the list again counts 3 items, from the cache, with the footer at
        // index 2.
        PhoneLogActivity offline = start(PhoneLogActivity.class);
        ListView cachedPositions = (ListView) offline.findViewById(R.id.today_call_list);
        assertEquals(3, cachedPositions.getAdapter().getCount());
        assertEquals(1, cachedPositions.getFooterViewsCount());
        cachedPositions.getAdapter().getView(2, null, cachedPositions).performClick();
        // The footer opens the history screen, which lists all three entries.
        PhoneLogHistoryActivity all = (PhoneLogHistoryActivity) follow(offline);
        ListView every = (ListView) all.findViewById(R.id.phone_number_list);
        assertEquals(3, every.getAdapter().getCount());
    }
}
