/*
 * Checks the contact screen's labels and the intents its links start, and the developer settings
 * reached from it in dev mode. It also covers push registration made by MainActivity against the
 * test server, and the notifications GcmIntentService posts for push messages. push sends a
 * receive broadcast, runs the service that the broadcast started and returns the first
 * notification posted.
 */
package com.midedor.jofom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.midedor.config.configuration;
import com.midedor.gcm.GcmIntentService;
import com.midedor.helper.Pref;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/** Contact us, the policy, the developer settings, push registration and notifications. */
public class ContactAndPushTest extends AppTest {

    /**
     * The "from" extra names the calling screen, as the app's own navigation passes it.
     */
    private ContactUsActivity contactUs() {
        return start(ContactUsActivity.class, new Intent(app, ContactUsActivity.class).putExtra("from", "SearchActivity"));
    }

    @Test
    public void contactUsShowsTheAppAndReachesSupport() {
        // verifiedUser stores PH for numbers starting with 63, which is what makes the country
        // label read Philippines.
        verifiedUser("639171234567");
        ContactUsActivity contact = contactUs();
        assertEquals("ver 1.0", ((TextView) contact.findViewById(R.id.app_version)).getText().toString());
        assertEquals("Philippines", ((TextView) contact.findViewById(R.id.contact_us_country_label)).getText().toString());
        // AppTest sets release mode before each test, so the developer entry stays hidden here.
        assertEquals(View.GONE, contact.findViewById(R.id.dev_label).getVisibility());

        click(contact, R.id.contact_number);
        Intent call = shadowOf(contact).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The call goes straight to the number from the string resource, with no dialer step in
        // between.
        assertEquals("tel:" + string(R.string.lbl_contact_contact_number), call.getDataString());

        click(contact, R.id.textView5);
        Intent chooser = shadowOf(contact).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The mail link is wrapped in a chooser, and the address is the scheme-specific part of
        // the inner intent's data.
        assertEquals("info@support-desk.example", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getData().getSchemeSpecificPart());

        click(contact, R.id.policy_screen);
        assertEquals(".PolicyActivity", nextScreen(contact));

    }

    @Test
    public void developersChooseTheCountryInTheSettings() {
        // Set before the screen starts, because the developer entry's visibility is decided when
        // the screen is built.
        configuration.APP_RUN_MODE = configuration.DEV_MODE;
        verifiedUser("6281234567890");
        ContactUsActivity contact = contactUs();
        assertEquals(View.VISIBLE, contact.findViewById(R.id.dev_label).getVisibility());
        click(contact, R.id.dev_label);
        DeveloperSettings settings = (DeveloperSettings) follow(contact);
        // Both summaries reflect the ID country stored by verifiedUser.
        assertEquals("Chosen country: Indonesia", settings.findPreference("user_country").getSummary().toString());
        assertEquals("Indonesian", settings.findPreference("running_lang").getSummary().toString());

        ListView items = ((PreferenceActivity) settings).getListView();
        // Position 3 is the country preference; the click opens its list dialog.
        items.performItemClick(items.getAdapter().getView(3, null, items), 3, 3);
        AlertDialog choices = ShadowAlertDialog.getLatestAlertDialog();
        ListView codes = choices.getListView();
        // The second entry is the PH code, which the check below finds stored.
        codes.performItemClick(codes.getAdapter().getView(1, null, codes), 1, 1);
        // the preference dismisses its dialog through the window's queue, which the host runs
        choices.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("PH", Pref.getMyStringPref(app, "user_country"));
    }

    @Test
    public void theMainScreenRegistersForPushOncePerVersion() throws Exception {
        verifiedUser("6281234567890");
        // a refusal whose body is no JSON object ends the attempt, so the next start registers
        server.answer("api/user/notification/register/android", 503, "Service Unavailable");
        start(MainActivity.class);
        // The registrar clears its static instance when an attempt ends, which is the signal
        // waited on here.
        await(() -> org.robolectric.util.ReflectionHelpers.getStaticField(com.midedor.gcm.GcmRegistrar.class, "mInstance") == null);
        server.answer("api/user/notification/register/android", 0, null);
        start(MainActivity.class);
        // A successful registration stores the id in the app's preferences, and the server must
        // hold the same id for this phone.
        await(() -> !app.getSharedPreferences(Pref.PREF_NAME, Context.MODE_PRIVATE).getString("GCM_REGISTRATION_ID", "").isEmpty());
        String id = app.getSharedPreferences(Pref.PREF_NAME, Context.MODE_PRIVATE).getString("GCM_REGISTRATION_ID", "");
        assertEquals(id, server.pushId("6281234567890"));

        // Exactly one registration is counted, so the refused attempt left nothing at the server.
        assertEquals(1, server.pushRegistrations("6281234567890"));

        start(MainActivity.class);
        // About 300 ms of looper runs with the count unchanged shows that a stored id with the
        // current version skips registering.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, server.pushRegistrations("6281234567890"));
        }
        // a new version registers again
        app.getSharedPreferences(Pref.PREF_NAME, Context.MODE_PRIVATE).edit().putInt("GCM_REGISTRATION_VERSION_CODE", 0).commit();
        start(MainActivity.class);
        await(() -> server.pushRegistrations("6281234567890") == 2);
        assertEquals(id, server.pushId("6281234567890"));
    }

    private Notification push(String... data) {
        // The receiver accepts the receive action only with this package's category; the data
        // arrives as key and value pairs.
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName());
        for (int i = 0; i < data.length; i += 2) {
            message.putExtra(data[i], data[i + 1]);
        }
        app.sendBroadcast(message);
        shadowOf(Looper.getMainLooper()).idle();
        // The receiver only starts GcmIntentService, which Robolectric does not run by itself, so
        // the service is run here synchronously.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildIntentService(GcmIntentService.class, service).handleIntent();
        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // Returns null when the message type posts nothing.
        return posted.isEmpty() ? null : posted.get(0);
    }

    @Test
    public void pushMessagesPostNotifications() {
        Notification jobs = push("type", "relatedJobs", "contextText", "3 new driver jobs", "extraData", "drivers");
        // A relatedJobs message takes its title from a string resource and its text from
        // contextText, and it opens MatchedJobActivity.
        assertEquals(string(R.string.CGM_matched_job), shadowOf(jobs).getContentTitle().toString());
        assertEquals("3 new driver jobs", shadowOf(jobs).getContentText().toString());
        assertEquals(MatchedJobActivity.class.getName(),
                shadowOf(jobs.contentIntent).getSavedIntent().getComponent().getClassName());
        // a later message opens the screen with its own data
        Notification more = push("type", "relatedJobs", "contextText", "2 new cook jobs", "extraData", "cooks");
        // The notification from the second message carries that message's extraData under
        // JOB_PREFERENCE, not the first message's.
        assertEquals("cooks", shadowOf(more.contentIntent).getSavedIntent().getStringExtra("JOB_PREFERENCE"));
    }

    @Test
    public void announcementsAndOtherTypes() {
        // An unknown type posts no notification at all.
        assertEquals(null, push("type", "unknown", "contextText", "nothing"));
        push("type", "announcement", "contextText", "Old news", "extraData", "old");
        Notification news = push("type", "announcement", "contextText", "News", "bigText", "All the news", "extraData", "new");
        // The earlier announcement is replaced: the notification returned holds the latest
        // extraData under ANNOUNCEMENT, and bigText fills the expanded text.
        assertEquals("new", shadowOf(news.contentIntent).getSavedIntent().getStringExtra("ANNOUNCEMENT"));
        assertEquals(string(R.string.CGM_Announcement), shadowOf(news).getContentTitle().toString());
        assertEquals("News", shadowOf(news).getContentText().toString());
        assertEquals("All the news", shadowOf(news).getBigText().toString());
        assertEquals(AnnouncementListingActivity.class.getName(),
                shadowOf(news.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
