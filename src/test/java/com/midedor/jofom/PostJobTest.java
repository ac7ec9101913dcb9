/*
 * Robolectric tests that walk through posting a job: step one on PostJobActivity (location,
 * category, detail, salary), the person-in-charge step, preview, submission and email
 * registration, plus the input checks of each editor. The list screens open their editors for a
 * result; edit runs the editor that was started, waits for it to finish and hands the result back,
 * so the host's row titles and next button can then be checked. stepOne and personInCharge fill in
 * a whole job that several tests reuse. server.answer replaces a path's reply with a status and
 * body, and the tests call it with 0 and null when the path should succeed again.
 */
package com.midedor.jofom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.midedor.helper.Pref;
import com.midedor.model.JobModel;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.function.Consumer;

/** Post a job: step one, the person in charge, preview, submit and the email registration. */
public class PostJobTest extends AppTest {

    /**
     * The first suggestion for "kemang", stored as the nearby address once picked.
     */
    static final String KEMANG = "Kemang Raya, Mampang Prapatan, Jakarta Selatan, DKI Jakarta, Indonesia";

    /**
     * Clicks a row through the list with a freshly built row view, then idles so the activity or
     * dialog the click starts is in place.
     */
    private static void row(Activity host, int list, int position) {
        ListView rows = (ListView) host.findViewById(list);
        rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the editor the host started for a result, lets the work fill it in and hands the result back. */
    private static <T extends Activity> T edit(Activity host, Class<T> editor, Consumer<T> work) {
        // The editor must be the screen the host started for a result; the class check catches a
        // row that opens the wrong editor.
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(editor.getName(), started.intent.getComponent().getClassName());
        T screen = start(editor, started.intent);
        work.accept(screen);
        // The work has to end with the editor finishing, usually by pressing next, or this wait
        // never ends.
        await(screen::isFinishing);
        // The result is handed back to the host itself, and idling then lets the host update its
        // rows.
        shadowOf(host).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private static void pickPlace(NearbyLocationActivity location, String typed, String suggestion) {
        // Typing runs the autocomplete filter, and idling lets the suggestions load before the
        // first one is compared.
        AutoCompleteTextView address = (AutoCompleteTextView) location.findViewById(R.id.autocomplete_address);
        address.setText(typed);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(suggestion, address.getAdapter().getItem(0));
        // picking a suggestion puts it in the box without filtering again
        address.setText(suggestion, false);
        click(location, R.id.next_btn);
    }

    private static String title(Activity host, int list, int position) {
        // Reads the title of a freshly built row, so it follows the adapter's data.
        ListView rows = (ListView) host.findViewById(list);
        return ((TextView) rows.getAdapter().getView(position, null, rows).findViewById(R.id.titleView)).getText().toString();
    }

    /**
     * Fills the four rows of step one from the main screen; next stays disabled until all of them
     * are set.
     */
    private PostJobActivity stepOne() {
        MainActivity main = start(MainActivity.class);
        click(main, R.id.post_job_btn);
        PostJobActivity post = (PostJobActivity) follow(main);
        assertFalse(post.findViewById(R.id.next_btn).isEnabled());

        row(post, R.id.post_job_listView, 0);
        edit(post, NearbyLocationActivity.class, location -> pickPlace(location, "kemang", KEMANG));
        // A long address is cut to its first 25 characters plus " ...": here "Kemang Raya, Mampang
        // Prap ...".
        assertEquals(KEMANG.substring(0, 25) + " ...", title(post, R.id.post_job_listView, 0));
        assertEquals(KEMANG, Pref.getMyStringPref(app, "nearby_address"));

        // Opening the detail row before a category is chosen only shows a dialog asking for the
        // category.
        row(post, R.id.post_job_listView, 2);
        assertEquals(string(R.string.pls_select_job_category), dialogMessage());
        row(post, R.id.post_job_listView, 1);
        edit(post, JobCategoryActivity.class, category -> {
            Spinner roles = (Spinner) category.findViewById(R.id.job_role_spinner);
            // The spinner is searched for "Driver" rather than set by a fixed position.
            for (int i = 0; i < roles.getAdapter().getCount(); i++) {
                if (roles.getAdapter().getItem(i).equals("Driver")) {
                    roles.setSelection(i);
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
            type(category, R.id.job_role_position_input, "Family driver");
            click(category, R.id.next_btn);
        });
        // The row shows the role name, "Driver", not the typed position.
        assertEquals("Driver", title(post, R.id.post_job_listView, 1));

        row(post, R.id.post_job_listView, 2);
        // The detail editor has three pages: the expectation, prefilled from the Driver template,
        // then benefits left as they are, then the working hours.
        edit(post, JobDetailActivity.class, detail -> {
            await(() -> detail.findViewById(R.id.expectation_input) != null);
            assertEquals("Drives safely and keeps the car clean. Honest, punctual and willing to learn.",
                    ((TextView) detail.findViewById(R.id.expectation_input)).getText().toString());
            click(detail, R.id.next_btn);
            await(() -> detail.findViewById(R.id.benefit_input) != null);
            click(detail, R.id.next_btn);
            await(() -> detail.findViewById(R.id.hour_input) != null);
            type(detail, R.id.hour_input, "7 am to 4 pm");
            click(detail, R.id.next_btn);
        });

        row(post, R.id.post_job_listView, 3);
        edit(post, SalaryActivity.class, salary -> {
            ((SeekBar) salary.findViewById(R.id.payment_type_salary_seekbar)).setProgress(3456789);
            click(salary, R.id.plus_btn);
            click(salary, R.id.next_btn);
        });
        assertEquals("3.500.000 / " + string(R.string.payment_type_month), title(post, R.id.post_job_listView, 3));
        assertTrue(post.findViewById(R.id.next_btn).isEnabled());
        return post;
    }

    /**
     * Fills in the company, contact and interview address; next is enabled only after all three.
     */
    private PersonInChargeActivity personInCharge(PostJobActivity post) {
        click(post, R.id.next_btn);
        PersonInChargeActivity pic = (PersonInChargeActivity) follow(post);
        assertFalse(pic.findViewById(R.id.next_btn).isEnabled());
        row(pic, R.id.person_in_charge_listView, 0);
        edit(pic, PICCompanyNameActivity.class, company -> {
            type(company, R.id.company_input, "Toko Maju");
            click(company, R.id.next_btn);
        });
        row(pic, R.id.person_in_charge_listView, 1);
        edit(pic, PICContactNumberActivity.class, contact -> {
            // The server later stores 6281234567890, which is both the user's number and this
            // number with its spaces dropped and the leading 0 replaced by 62.
            type(contact, R.id.contact_number_input, "0812 3456 7890");
            click(contact, R.id.next_btn);
        });
        assertFalse(pic.findViewById(R.id.next_btn).isEnabled());
        row(pic, R.id.person_in_charge_listView, 2);
        edit(pic, PICInterviewLocActivity.class, address -> {
            type(address, R.id.interview_add_input, "Jalan Kemang Raya 10");
            click(address, R.id.next_btn);
        });
        assertTrue(pic.findViewById(R.id.next_btn).isEnabled());
        return pic;
    }

    /**
     * Posts a whole job with one credit and a confirmed email, then checks the stored fields on
     * the server.
     */
    @Test
    public void postingAJobFromTheMainScreen() {
        verifiedUser("6281234567890");
        credits("6281234567890", 1);
        Pref.setMyBooleanPref(app, "is_email_confirmed", true);
        PersonInChargeActivity pic = personInCharge(stepOne());
        click(pic, R.id.next_btn);
        SubmitJobActivity submit = (SubmitJobActivity) follow(pic);
        ListView ads = (ListView) submit.findViewById(R.id.submited_listView);
        await(() -> ads.getAdapter().getCount() == 1);
        assertEquals(string(R.string.title_congrat), ((TextView) submit.findViewById(R.id.submit_title)).getText().toString());

        // The posted ad's click carries the new job's id, which is used to read the server's
        // fields.
        ads.performItemClick(ads.getAdapter().getView(0, null, ads), 0, 0);
        Intent view = shadowOf(submit).getNextStartedActivity();
        String id = view.getStringExtra("jobID");
        assertEquals("Family driver", server.jobField(id, "job_position"));
        assertEquals("3500000", server.jobField(id, "salary_amount"));
        assertEquals("7 am to 4 pm", server.jobField(id, "working_hour"));
        assertEquals("6281234567890", server.jobField(id, "contact_person_number"));
        // The short address and the area level come from parts of the picked place, and the
        // latitude from the place lookup.
        assertEquals("Mampang Prapatan", server.jobField(id, "short_address"));
        assertEquals("-6.2607", server.jobField(id, "latitude"));
        assertEquals("Jakarta Selatan", server.jobField(id, "admin_area_level_2"));

        // Done goes back to the main screen.
        click(submit, R.id.done_btn);
        assertEquals(".MainActivity", nextScreen(submit));
    }

    /**
     * The company edit has to survive the screen being recreated.
     */
    @Test
    public void personInChargeKeepsItsEditsWhenRecreated() {
        verifiedUser("6281234567890");
        // the job comes parcelled, as from another screen, so the editors change a copy of it
        android.os.Parcel parcel = android.os.Parcel.obtain();
        new Intent(app, PersonInChargeActivity.class).putExtra("job_data", ScreensTest.job()).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        org.robolectric.android.controller.ActivityController<PersonInChargeActivity> turned = org.robolectric.Robolectric
                .buildActivity(PersonInChargeActivity.class, Intent.CREATOR.createFromParcel(parcel)).setup();
        row(turned.get(), R.id.person_in_charge_listView, 0);
        edit(turned.get(), PICCompanyNameActivity.class, company -> {
            type(company, R.id.company_input, "Warung Baru");
            click(company, R.id.next_btn);
        });
        // The title that is read after recreate shows that the edited job was kept in the saved
        // state.
        turned.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Warung Baru", title(turned.get(), R.id.person_in_charge_listView, 0));
    }

    /**
     * Back from the person-in-charge step restarts step one with the job, and going forward again
     * keeps every entry.
     */
    @Test
    public void personInChargeRemembersAndGoesBackWithTheJob() {
        verifiedUser("6281234567890");
        PersonInChargeActivity first = personInCharge(stepOne());
        first.onBackPressed();
        Intent back = shadowOf(first).getNextStartedActivity();
        assertEquals("Family driver", ((JobModel) back.getParcelableExtra("job_data")).getJobPosition());
        PostJobActivity post = start(PostJobActivity.class, back);
        // Step one built from the returned job is already complete, so next is enabled.
        assertTrue(post.findViewById(R.id.next_btn).isEnabled());

        click(post, R.id.next_btn);
        PersonInChargeActivity again = (PersonInChargeActivity) follow(post);
        assertEquals("Toko Maju", title(again, R.id.person_in_charge_listView, 0));
        assertTrue(again.findViewById(R.id.next_btn).isEnabled());

        // The preview is started for a result; it shows the position as its title and the same
        // salary text, without a call button.
        click(again, R.id.preview_btn);
        PreviewActivity preview = start(PreviewActivity.class, shadowOf(again).getNextStartedActivityForResult().intent);
        assertEquals("Family driver", preview.getSupportActionBar().getTitle().toString());
        assertEquals("Toko Maju", ((TextView) preview.findViewById(R.id.company_name_display)).getText().toString());
        assertEquals("3.500.000 / " + string(R.string.payment_type_month), ((TextView) preview.findViewById(R.id.salary_display)).getText().toString());
        assertEquals(View.GONE, preview.findViewById(R.id.call_btn).getVisibility());
    }

    /**
     * Each editor refuses bad input with a dialog and stays open; the detail editor also copes
     * with a partial template and with a pause during loading.
     */
    @Test
    public void editorsCheckTheirInput() {
        verifiedUser("6281234567890");
        Intent intent = new Intent().putExtra("job_data", new JobModel()).putExtra("from", PostJobActivity.TAG);
        NearbyLocationActivity location = start(NearbyLocationActivity.class, new Intent(intent).setClass(app, NearbyLocationActivity.class));
        click(location, R.id.next_btn);
        assertEquals(string(R.string.cannot_be_empty), dialogMessage());
        // Two characters are refused as too short, and an address with no match is refused as not
        // a proper one.
        type(location, R.id.autocomplete_address, "ke");
        click(location, R.id.next_btn);
        assertEquals(string(R.string.please_write_more), dialogMessage());
        type(location, R.id.autocomplete_address, "Jalan Nowhere");
        click(location, R.id.next_btn);
        assertEquals(string(R.string.proper_address), dialogMessage());
        assertFalse(location.isFinishing());

        // A new job with role id 19 for each start, since that is the path the template request
        // uses below.
        java.util.function.Supplier<Intent> driver = () -> {
            JobModel job = new JobModel();
            job.setJobRoleID("19");
            job.setJobRoleName("Driver");
            return new Intent(app, JobDetailActivity.class).putExtra("job_data", job).putExtra("from", PostJobActivity.TAG);
        };
        JobDetailActivity detail = start(JobDetailActivity.class, driver.get());
        await(() -> detail.findViewById(R.id.expectation_input) != null);
        // The replaced expectation is only refused when next is pressed on the last page.
        type(detail, R.id.expectation_input, "Sales");
        click(detail, R.id.next_btn);
        await(() -> detail.findViewById(R.id.benefit_input) != null);
        click(detail, R.id.next_btn);
        await(() -> detail.findViewById(R.id.hour_input) != null);
        click(detail, R.id.next_btn);
        assertEquals(string(R.string.insert_expectation), dialogMessage());
        assertFalse(detail.isFinishing());

        PICContactNumberActivity contact = start(PICContactNumberActivity.class, new Intent(intent).setClass(app, PICContactNumberActivity.class));
        // Five digits are refused as a contact number.
        type(contact, R.id.contact_number_input, "12345");
        click(contact, R.id.next_btn);
        assertEquals(string(R.string.your_contact_no_wrong), dialogMessage());
        assertFalse(contact.isFinishing());

        // a template reply that lacks a field still opens the first step
        server.answer("api/job_template/select/id/19", 200, "{\"expectation\":\"Drives safely\"}");
        JobDetailActivity partial = start(JobDetailActivity.class, driver.get());
        await(() -> partial.findViewById(R.id.expectation_input) != null);
        assertEquals("Drives safely", ((TextView) partial.findViewById(R.id.expectation_input)).getText().toString());
        // a pause while the template loads calls the request off: the step opens once the screen is back
        server.answer("api/job_template/select/id/19", 0, null);
        server.delay = 1000;
        org.robolectric.android.controller.ActivityController<JobDetailActivity> paused = org.robolectric.Robolectric
                .buildActivity(JobDetailActivity.class, driver.get()).setup();
        paused.pause();
        // the pause's cancel runs on a thread of its own; resuming before it ran would let it cancel the new request too
        java.util.Map<?, ?> tagged = org.robolectric.util.ReflectionHelpers.getField(
                org.robolectric.util.ReflectionHelpers.getStaticField(com.midedor.restManager.JofomRestClient.class, "client"), "requestMap");
        await(() -> !tagged.containsKey(paused.get()));
        server.delay = 0;
        paused.resume();
        // Once resumed, the screen requests the template again and opens its first page.
        await(() -> paused.get().findViewById(R.id.expectation_input) != null);
    }

    /**
     * Editors started with no job in the intent build a new one and put what was entered into
     * their result.
     */
    @Test
    public void editorsOpenedWithoutAJobStartFromAnEmptyOne() {
        verifiedUser("6281234567890");
        Intent noJob = new Intent().putExtra("from", PostJobActivity.TAG);
        JobCategoryActivity category = start(JobCategoryActivity.class, new Intent(noJob).setClass(app, JobCategoryActivity.class));
        type(category, R.id.job_role_position_input, "Cook");
        click(category, R.id.next_btn);
        assertEquals("Cook", ((JobModel) shadowOf(category).getResultIntent().getParcelableExtra("job_data")).getJobPosition());

        JobDetailActivity detail = start(JobDetailActivity.class, new Intent(noJob).setClass(app, JobDetailActivity.class));
        await(() -> detail.findViewById(R.id.expectation_input) != null);

        PICInterviewLocActivity address = start(PICInterviewLocActivity.class,
                new Intent().putExtra("from", "PersonInChargeActivity").setClass(app, PICInterviewLocActivity.class));
        type(address, R.id.interview_add_input, "Jalan Kemang Raya 10");
        click(address, R.id.next_btn);
        assertEquals("Jalan Kemang Raya 10", ((JobModel) shadowOf(address).getResultIntent().getParcelableExtra("job_data")).getInterviewAddress());

        // With an empty intent the location editor still returns the picked address as the working
        // address.
        NearbyLocationActivity location = start(NearbyLocationActivity.class);
        pickPlace(location, "kemang", KEMANG);
        await(location::isFinishing);
        assertEquals(KEMANG, ((JobModel) shadowOf(location).getResultIntent().getParcelableExtra("job_data")).getWorkingAddress());
    }

    /**
     * When the place lookup fails, next is enabled again and the screen stays open; with the
     * lookup restored, next finishes it.
     */
    @Test
    public void aFailedPlaceLookupCanBeTriedAgain() {
        verifiedUser("6281234567890");
        server.answer("maps/api/place/details/json", 500, "{\"status\":\"UNKNOWN_ERROR\"}");
        NearbyLocationActivity location = start(NearbyLocationActivity.class,
                new Intent(app, NearbyLocationActivity.class).putExtra("job_data", new JobModel()).putExtra("from", PostJobActivity.TAG));
        pickPlace(location, "kemang", KEMANG);
        await(() -> location.findViewById(R.id.next_btn).isEnabled());
        assertFalse(location.isFinishing());
        server.answer("maps/api/place/details/json", 0, null);
        click(location, R.id.next_btn);
        await(location::isFinishing);
    }

    /** Ticks the item in the latest choice dialog, then presses the button. */
    private static void tick(int item, int button) {
        // clickOnItem ticks the entry, and the chosen button then applies or drops the tick.
        android.app.AlertDialog choices = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestDialog();
        shadowOf(choices).clickOnItem(item);
        choices.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Walk-in choices must come back unchanged when the step is opened again and a new tick is
     * cancelled.
     */
    @Test
    public void walkInDatesStayWhenTheStepIsReopened() {
        verifiedUser("6281234567890");
        JobModel job = new JobModel();
        PICWalkInInterviewActivity walkIn = start(PICWalkInInterviewActivity.class,
                new Intent(app, PICWalkInInterviewActivity.class).putExtra("job_data", job).putExtra("from", "PersonInChargeActivity"));
        click(walkIn, R.id.wid_dates_range);
        // Item 1 is tomorrow, stored in the same yyyyMMd form.
        tick(1, android.content.DialogInterface.BUTTON_POSITIVE);
        click(walkIn, R.id.wid_session);
        tick(0, android.content.DialogInterface.BUTTON_POSITIVE);
        click(walkIn, R.id.next_btn);
        JobModel chosen = shadowOf(walkIn).getResultIntent().getParcelableExtra("job_data");
        String tomorrow = java.time.LocalDate.now().plusDays(1).format(java.time.format.DateTimeFormatter.ofPattern("yyyyMMd"));
        assertEquals(tomorrow, chosen.getWalkIninterviewDates());

        PICWalkInInterviewActivity reopened = start(PICWalkInInterviewActivity.class,
                new Intent(app, PICWalkInInterviewActivity.class).putExtra("job_data", chosen).putExtra("from", "PersonInChargeActivity"));
        // a date ticked and then cancelled changes nothing
        click(reopened, R.id.wid_dates_range);
        // Ticking item 3 and pressing cancel leaves the date as it was, and the index stays at
        // "1".
        tick(3, android.content.DialogInterface.BUTTON_NEGATIVE);
        click(reopened, R.id.next_btn);
        JobModel kept = shadowOf(reopened).getResultIntent().getParcelableExtra("job_data");
        assertEquals(tomorrow, kept.getWalkIninterviewDates());
        assertEquals("1", kept.getWalkIninterviewDatesIndex());
    }

    /**
     * Without a confirmed email the first submit sends the user to register the email; the second
     * submit then finds no slot and reports failure.
     */
    @Test
    public void submitWithAnUnconfirmedEmailOrNoCreditLeft() throws Exception {
        verifiedUser("6281234567890");
        credits("6281234567890", 1);
        Intent submit = new Intent(app, SubmitJobActivity.class).putExtra("job_data", ScreensTest.job());
        SubmitJobActivity first = start(SubmitJobActivity.class, submit);
        await(() -> ".AskEmailVerifyActivity".equals(nextScreen(first)));

        // the one credit is spent
        SubmitJobActivity dry = start(SubmitJobActivity.class, submit);
        await(() -> dry.findViewById(R.id.dry_job_slot).getVisibility() == View.VISIBLE);
        assertEquals(string(R.string.failed), ((TextView) dry.findViewById(R.id.submit_title)).getText().toString());
    }

    @Test
    public void aFailedSubmissionClosesItsDialog() {
        verifiedUser("6281234567890");
        server.answer("api/job/create", 500, "{\"error\":\"down\"}");
        SubmitJobActivity screen = start(SubmitJobActivity.class, new Intent(app, SubmitJobActivity.class).putExtra("job_data", ScreensTest.job()));
        // The progress dialog is taken from the fragment field so the test can see when it closes.
        android.app.ProgressDialog loading = ((SubmitJobActivity.PlaceholderFragment) screen.getSupportFragmentManager()
                .findFragmentById(R.id.container)).progressDialog;
        await(() -> !loading.isShowing());
        assertEquals(string(R.string.no_internet), toast());
    }

    @Test
    public void aRecreatedSubmitScreenShowsThePostedJobWithoutPostingAgain() throws Exception {
        verifiedUser("6281234567890");
        credits("6281234567890", 2);
        Pref.setMyBooleanPref(app, "is_email_confirmed", true);
        org.robolectric.android.controller.ActivityController<SubmitJobActivity> screen = org.robolectric.Robolectric
                .buildActivity(SubmitJobActivity.class, new Intent(app, SubmitJobActivity.class).putExtra("job_data", ScreensTest.job())).setup();
        await(() -> ((ListView) screen.get().findViewById(R.id.submited_listView)).getAdapter().getCount() == 1);
        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((ListView) screen.get().findViewById(R.id.submited_listView)).getAdapter().getCount());
        assertEquals(1, new org.json.JSONArray(asUser("6281234567890", "api/job/history", "")).length());
    }

    @Test
    public void registeringTheEmail() throws Exception {
        verifiedUser("6281234567890");
        AskEmailVerifyActivity ask = start(AskEmailVerifyActivity.class);
        click(ask, R.id.next_btn);
        assertEquals(string(R.string.pls_enter_your_email), dialogMessage());
        type(ask, R.id.email_input, "me at example");
        click(ask, R.id.next_btn);
        assertEquals(string(R.string.pls_enter_proper_email), dialogMessage());
        // Neither refused entry reaches the server, so it has no confirmation link.
        assertEquals(null, server.confirmationLink("6281234567890"));

        // a request that fails sends nothing, and says so
        server.answer("api/user/register_email", 500, "{\"error\":\"down\"}");
        // Capitals and a trailing space are typed here, and the same text is sent again later.
        type(ask, R.id.email_input, "Me@Example.com ");
        click(ask, R.id.next_btn);
        await(() -> string(R.string.no_internet).equals(toast()));
        assertFalse(Pref.getMyBooleanPref(app, "is_email_sent"));
        // After a failure the email is not marked as sent and the home button stays hidden.
        assertEquals(View.GONE, ask.findViewById(R.id.home_btn).getVisibility());

        server.answer("api/user/register_email", 0, null);
        click(ask, R.id.next_btn);
        await(() -> string(R.string.email_is_sent).equals(toast()));
        // After success the flag is set, the server has a link and home opens the job list.
        assertTrue(Pref.getMyBooleanPref(app, "is_email_sent"));
        assertTrue(server.confirmationLink("6281234567890") != null);
        assertEquals(View.VISIBLE, ask.findViewById(R.id.home_btn).getVisibility());
        click(ask, R.id.home_btn);
        assertEquals(".JobHistoryActivity", nextScreen(ask));
    }
}
