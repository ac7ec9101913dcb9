/*
 * Opens the job screen for jobs posted to or seeded on the server and checks what it shows and
 * sends. Cases cover the formatted salary and the text for empty fields, the view count, and the
 * call state listener kept until destroy. Others cover a job the search screen cached while the
 * server is down, the confirm dialog before a call, calls kept offline and handed on at the next
 * splash, walk-in booking, and the report menu with the owner's refusal and a repeated report. The
 * helpers open a job as if from search and wait for it to load, and read or press the latest
 * dialog.
 */
package com.midedor.jofom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.midedor.database.CallLogTable;
import com.midedor.database.DatabaseHelper;
import com.midedor.helper.Pref;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/** View a job: its details, calling the employer, booking a walk-in interview, reporting. */
public class ViewJobTest extends AppTest {

    /**
     * Opens the job with the extras the screen reads and waits for the salary field to fill, which
     * marks the details as loaded.
     */
    private ViewJobActivity view(String jobId) {
        Intent intent = new Intent(app, ViewJobActivity.class).putExtra("jobID", jobId).putExtra("from", "SearchActivity");
        ViewJobActivity view = start(ViewJobActivity.class, intent);
        await(() -> ((TextView) view.findViewById(R.id.salary_display)).length() > 0);
        return view;
    }

    private static String text(ViewJobActivity view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    /**
     * Presses a button on the newest dialog, then runs the main looper so the click's work is done
     * before the test goes on.
     */
    private static void press(int button) {
        dialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void openAJobShowsItsDetailsAndCountsTheView() throws Exception {
        verifiedUser("6281234567890");
        // Payment type 2, an empty benefit and a dash for the working hour; the screen shows the
        // last two as not specified.
        String id = postJob("6281111111111", "job_position", "Shop driver", "salary_amount", "150000", "payment_type", "2",
                "benefit", "", "working_hour", "-");
        ViewJobActivity view = view(id);
        assertEquals("Shop driver", view.getSupportActionBar().getTitle().toString());
        // 150000 is shown with dots between thousands, 150.000, followed by the per-day unit of
        // payment type 2.
        assertEquals("150.000 / " + string(R.string.payment_type_day), text(view, R.id.salary_display));
        assertEquals("Safe", text(view, R.id.expectation_display));
        assertEquals(string(R.string.not_specify), text(view, R.id.benefit_display));
        assertEquals(string(R.string.not_specify), text(view, R.id.workingHour_display));
        assertEquals("Toko", text(view, R.id.company_name_display));
        // The view is counted by a separate request, so the test waits for the server's count to
        // reach 1.
        await(() -> server.views(id) == 1);
        // No walk-in dates were posted for this job, so the walk-in button stays hidden.
        assertEquals(View.GONE, view.findViewById(R.id.walk_in_btn).getVisibility());

        // the screen listens to the phone's call state until it is closed
        ActivityController<ViewJobActivity> closed = Robolectric.buildActivity(ViewJobActivity.class,
                new Intent(app, ViewJobActivity.class).putExtra("jobID", id).putExtra("from", "SearchActivity")).setup();
        // The second screen is built through a controller so its lifecycle can be stepped; the
        // shadow's event flags show what it listens for.
        android.telephony.TelephonyManager phone = (android.telephony.TelephonyManager) closed.get().getSystemService(android.content.Context.TELEPHONY_SERVICE);
        assertEquals(android.telephony.PhoneStateListener.LISTEN_CALL_STATE, shadowOf(phone).getEventFlags());
        closed.pause().stop().destroy();
        // After destroy, no phone events are registered.
        assertEquals(android.telephony.PhoneStateListener.LISTEN_NONE, shadowOf(phone).getEventFlags());
    }

    @Test
    public void aJobCachedBySearchOpensWithoutTheServer() {
        verifiedUser("6281234567890");
        // The search screen is set up and its result list awaited so that job 2 is kept on the
        // device before the server is stopped.
        ActivityController<SearchActivity> search = Robolectric.buildActivity(SearchActivity.class).setup();
        await(() -> search.get().findViewById(R.id.result_list) != null);
        search.pause();
        // From here every request fails, so the title and salary below can only come from the copy
        // kept on the device.
        server.stop();
        ViewJobActivity view = view("2");
        assertEquals("Cashier for minimarket", view.getSupportActionBar().getTitle().toString());
        // The seeded job 2 has a monthly salary of 2800000, shown as 2.800.000.
        assertEquals("2.800.000 / " + string(R.string.payment_type_month), text(view, R.id.salary_display));
    }

    @Test
    public void callingTheEmployerLogsTheCallAndDials() {
        verifiedUser("6281234567890");
        ViewJobActivity view = view("2");
        click(view, R.id.call_btn);
        // Declining the confirm dialog starts nothing.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertNull(shadowOf(view).getNextStartedActivity());

        click(view, R.id.call_btn);
        press(DialogInterface.BUTTON_POSITIVE);
        Intent call = shadowOf(view).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The employer's number is dialled directly with ACTION_CALL, after the user confirmed.
        assertEquals("tel:6281200000001", call.getDataString());
        // The call is logged with the server in the background, once per confirmed call.
        await(() -> server.calls("2") == 1);
    }

    @Test
    public void offlineCallsAreKeptAndHandedOnLater() {
        verifiedUser("6281234567890");
        ViewJobActivity view = view("2");
        // With the network off the dial still happens, but each call goes into the local call log
        // table.
        network(false);
        for (int i = 0; i < 2; i++) {
            click(view, R.id.call_btn);
            press(DialogInterface.BUTTON_POSITIVE);
            assertEquals(Intent.ACTION_CALL, shadowOf(view).getNextStartedActivity().getAction());
        }
        assertEquals(2, storedCalls().size());
        // The rows keep the job id as a number; both are for job 2.
        assertEquals(2, storedCalls().get(1).getjobID());
        // Nothing reached the server while offline.
        assertEquals(0, server.calls("2"));

        // a returning candidate: the splash opens the search screen, and hands the calls on
        network(true);
        // Ten sessions, the last one now, make the splash treat the user as a returning candidate,
        // who goes to search.
        Pref.setMyIntPref(app, "session_count", 10);
        Pref.setMyStringPref(app, "session_date", Long.toString(System.currentTimeMillis()));
        // the splash pauses as the search screen opens, before the server answers
        server.delay = 1000;
        ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        assertEquals(".SearchActivity", nextScreen(splash.get()));
        splash.pause();
        // Both stored calls reach the server even though the splash that sent them is paused.
        await(() -> server.calls("2") == 2);
        // The local rows are removed once they have been handed on.
        await(() -> storedCalls().isEmpty());
    }

    private List<CallLogTable> storedCalls() {
        // Takes the ORMLite helper for one query and releases it at once, keeping the helper's use
        // count balanced.
        List<CallLogTable> stored = OpenHelperManager.getHelper(app, DatabaseHelper.class).getCallLogTableDao().queryForAll();
        OpenHelperManager.releaseHelper();
        return stored;
    }

    @Test
    public void bookingAWalkInInterview() {
        verifiedUser("6281234567890");
        ViewJobActivity view = view("1");
        // The walk-in button appears only once the job's walk-in data has loaded, hence the wait.
        await(() -> view.findViewById(R.id.walk_in_btn).getVisibility() == View.VISIBLE);
        click(view, R.id.walk_in_btn);
        // The booking dialog loads its dates from the server before its spinners exist.
        await(() -> dialog() != null && dialog().isShowing() && dialog().findViewById(R.id.walk_in_date_Spinner) != null);
        Spinner dates = (Spinner) dialog().findViewById(R.id.walk_in_date_Spinner);
        Spinner sessions = (Spinner) dialog().findViewById(R.id.walk_in_session_Spinner);
        // The seeded job 1 lists two walk-in dates that are not past, and the second session item
        // is the PM one.
        assertEquals(2, dates.getAdapter().getCount());
        assertEquals(string(R.string.walk_in_interview_pm_time_user_format), sessions.getAdapter().getItem(1));
        // Chooses the second date and the PM session.
        dates.setSelection(1);
        sessions.setSelection(1);
        press(DialogInterface.BUTTON_POSITIVE);
        await(() -> string(R.string.walk_in_interview_apply_success).equals(dialogMessage()));
        // A booking counts among the job's calls on the server.
        assertEquals(1, server.calls("1"));

        // Opening the job again, the user's earlier booking is fetched and shown in place of the
        // spinners.
        ViewJobActivity again = view("1");
        await(() -> again.findViewById(R.id.walk_in_btn).getVisibility() == View.VISIBLE);
        click(again, R.id.walk_in_btn);
        await(() -> dialog().findViewById(R.id.claimed_rsvp_layout) != null
                && dialog().findViewById(R.id.claimed_rsvp_layout).getVisibility() == View.VISIBLE);
        String notice = ((TextView) dialog().findViewById(R.id.claimed_rsvp_notice)).getText().toString();
        // The notice starts with the scheduled text and ends with the PM session's label.
        assertTrue(notice, notice.startsWith(string(R.string.walk_in_interview_user_scheduled_rsvp)));
        assertTrue(notice, notice.endsWith(string(R.string.walk_in_interview_pm_time_user_format)));
    }

    @Test
    public void theOwnerCannotBookOrReportTheirJob() throws Exception {
        verifiedUser("6281234567890");
        // The test user posts this job itself, with one walk-in date tomorrow in the yyyyMMd form
        // (day not padded) and a morning session.
        String id = postJob("6281234567890", "rsvp_dates[0]", java.time.LocalDate.now().plusDays(1)
                .format(java.time.format.DateTimeFormatter.ofPattern("yyyyMMd")), "rsvp_session", "am");
        ViewJobActivity view = view(id);
        await(() -> view.findViewById(R.id.walk_in_btn).getVisibility() == View.VISIBLE);
        click(view, R.id.walk_in_btn);
        // The owner is stopped with a toast, before any booking dialog.
        assertEquals(string(R.string.walk_in_interview_owner_own_job), toast());

        shadowOf(view).clickMenuItem(R.id.action_report);
        // Confirming the report; the server answers that the job is the caller's own, and the
        // screen shows that as a toast.
        press(DialogInterface.BUTTON_POSITIVE);
        await(() -> string(R.string.report_own_job).equals(toast()));
    }

    @Test
    public void reportingAJobOnce() {
        verifiedUser("6281234567890");
        ViewJobActivity view = view("3");
        shadowOf(view).clickMenuItem(R.id.action_report);
        press(DialogInterface.BUTTON_POSITIVE);
        // The first report succeeds.
        await(() -> string(R.string.report_success).equals(toast()));
        shadowOf(view).clickMenuItem(R.id.action_report);
        press(DialogInterface.BUTTON_POSITIVE);
        // A second report by the same user is refused as already reported.
        await(() -> string(R.string.report_you_have_already_reported_this).equals(toast()));
    }
}
