/*
 * Two Robolectric tests check that screens open. The first reads every activity the package
 * declares and builds each one with the extras its callers would pass, then checks that it has a
 * window. The second starts the main screen and checks which screen each of its buttons and menu
 * items starts, and what it passes. Both first call verifiedUser with the same number.
 */
package com.midedor.jofom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.Menu;
import android.widget.ListView;

import com.midedor.model.JobModel;
import com.midedor.model.PhoneLogModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/** Every screen of the manifest opens, and the main screen reaches its entries. */
public class ScreensTest extends AppTest {

    /**
     * Builds a new JobModel with every field set, so each intent below gets its own instance; all
     * values are strings, even coordinates, role ID and salary.
     */
    static JobModel job() {
        JobModel job = new JobModel();
        job.setCountry("ID");
        job.setCurrencyType("Rp");
        job.setWorkingAddress("Kemang, Jakarta Selatan, DKI Jakarta, Indonesia");
        job.setShortAddress("Kemang");
        job.setLatitude("-6.26");
        job.setLongitude("106.81");
        job.setJobRoleID("19");
        job.setJobRoleName("Driver");
        job.setJobPosition("Family driver");
        job.setExpectation("Holds a driving licence");
        job.setBenefit("Meals");
        job.setWorkingHour("8 to 5");
        job.setPaymentType("1");
        job.setBareSalary("3000000");
        job.setFormattedSalary("3.000.000");
        job.setCompanyName("Toko Maju");
        job.setContactNumber("6281234567890");
        job.setInterviewAddress("Jalan Kemang Raya 1");
        return job;
    }

    @Test
    public void everyScreenOpensWithTheExtrasItsCallersPass() throws Exception {
        verifiedUser("6281234567890");
        Map<String, Intent> extras = new HashMap<String, Intent>();
        // These editor screens are opened from PostJobActivity, so each gets the job plus a "from"
        // extra naming that caller.
        for (String editor : new String[] { "NearbyLocationActivity", "JobCategoryActivity", "JobDetailActivity", "SalaryActivity" }) {
            extras.put(editor, new Intent().putExtra("job_data", job()).putExtra("from", "PostJobActivity"));
        }
        // These editor screens belong to the person-in-charge step and name PersonInChargeActivity
        // as their caller.
        for (String editor : new String[] { "PICCompanyNameActivity", "PICContactNumberActivity", "PICInterviewLocActivity", "PICWalkInInterviewActivity" }) {
            extras.put(editor, new Intent().putExtra("job_data", job()).putExtra("from", "PersonInChargeActivity"));
        }
        for (String withJob : new String[] { "PersonInChargeActivity", "PreviewActivity", "SubmitJobActivity", "PostJobActivity" }) {
            extras.put(withJob, new Intent().putExtra("job_data", job()));
        }
        // The job screens load by ID rather than from a parcelled job, so they only get the ID
        // string and their caller.
        extras.put("ViewJobActivity", new Intent().putExtra("jobID", "1").putExtra("from", "MainActivity"));
        extras.put("RepostJobActivity", new Intent().putExtra("jobID", "1").putExtra("from", "ViewJobActivity"));
        ArrayList<PhoneLogModel> calls = new ArrayList<PhoneLogModel>();
        // The two "null" arguments are the four-letter text, not Java null.
        calls.add(new PhoneLogModel("1", "Driver", "2026-12-01 10:00:00", "6281111111111", "null", "null"));
        extras.put("PhoneLogDetailActivity", new Intent().putParcelableArrayListExtra("data", calls));
        // The four screens that the main menu opens get only the "from" extra, matching what the
        // second test asserts the menu passes.
        for (String from : new String[] { "MatchedJobActivity", "AnnouncementListingActivity", "ContactUsActivity", "ActionSearch" }) {
            extras.put(from, new Intent().putExtra("from", "MainActivity"));
        }

        ActivityInfo[] screens = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        // Counts every declared activity; adding or removing a screen in the manifest makes this
        // fail until the number is updated.
        assertEquals(33, screens.length);
        for (ActivityInfo screen : screens) {
            // The map key is the simple class name after the last dot, so
            // "com.midedor.jofom.SalaryActivity" looks up "SalaryActivity"; a screen with no entry
            // gets an empty intent. The copy keeps setClassName from changing the intent stored in
            // the map.
            Intent intent = new Intent(extras.getOrDefault(screen.name.substring(screen.name.lastIndexOf('.') + 1), new Intent()));
            intent.setClassName(app, screen.name);
            // setup() drives the activity through create, start, post-create, resume and visible;
            // asSubclass throws ClassCastException if a declared entry is not an Activity.
            Activity activity = Robolectric.buildActivity(Class.forName(screen.name).asSubclass(Activity.class), intent).setup().get();
            // Runs the tasks the screen posted to the main looper, so a crash in them fails on
            // this screen rather than on a later one.
            shadowOf(Looper.getMainLooper()).idle();
            assertNotNull(screen.name, activity.getWindow().getDecorView());
        }
    }

    @Test
    public void mainScreenOpensItsEntriesAndMenu() {
        verifiedUser("6281234567890");
        MainActivity main = start(MainActivity.class);
        assertFalse(main.isFinishing());
        // Parallel arrays: entry i must start screen i, named by its short class name relative to
        // the package, hence the leading dot.
        int[] entries = { R.id.find_job_btn, R.id.post_job_btn, R.id.my_job_ads_btn };
        String[] screens = { ".SearchActivity", ".PostJobActivity", ".JobHistoryActivity" };
        for (int i = 0; i < entries.length; i++) {
            click(main, entries[i]);
            assertEquals(screens[i], nextScreen(main));
        }
        ShadowActivity shadow = shadowOf(main);
        int[] items = { R.id.action_matched_job, R.id.action_announcement_list, R.id.action_contact_us, R.id.action_search_job };
        String[] targets = { ".MatchedJobActivity", ".AnnouncementListingActivity", ".ContactUsActivity", ".ActionSearch" };
        // getNextStartedActivity removes the intent it returns, so each menu click is checked
        // against its own start and the array order must match the item order.
        for (int i = 0; i < items.length; i++) {
            shadow.clickMenuItem(items[i]);
            Intent next = shadow.getNextStartedActivity();
            assertEquals(targets[i], next.getComponent().getShortClassName());
            assertEquals("MainActivity", next.getStringExtra("from"));
        }
    }
}
