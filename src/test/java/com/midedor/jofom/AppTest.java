package com.midedor.jofom;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.midedor.config.configuration;
import com.midedor.helper.Pref;
import com.midedor.standin.ServerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/**
 * Runs the app under Robolectric against the server stand-ins, started afresh for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected ServerStandIn server;
    protected Application app;
    /** The token of each phone signed in at the server. */
    protected final java.util.Map<String, String> tokens = new java.util.HashMap<String, String>();

    @Before
    public void startServer() throws Exception {
        server = new ServerStandIn();
        String base = server.baseUrl();
        configuration.API_URL = base + "api/";
        configuration.SMS_URL = base + "sms/";
        configuration.PUBLIC_URL = base + "public/";
        configuration.PLACES_URL = base + "maps/api/place/";
        configuration.APP_RUN_MODE = configuration.RELEASE_MODE;
        app = RuntimeEnvironment.getApplication();
        // a registration that an earlier test left unfinished would block this test's one
        org.robolectric.util.ReflectionHelpers.setStaticField(com.midedor.gcm.GcmRegistrar.class, "mInstance", null);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Signs the phone in at the server and stores what a verification stores. */
    protected String verifiedUser(String phone) {
        String token = server.signIn(phone);
        tokens.put(phone, token);
        Pref.setMyStringPref(app, "token", token);
        Pref.setMyStringPref(app, "confirmed_phone_number", phone);
        Pref.setMyBooleanPref(app, "sms_request_sent", true);
        Pref.setMyBooleanPref(app, "number_verified", true);
        Pref.setMyStringPref(app, "user_country", phone.startsWith("63") ? "PH" : "ID");
        return token;
    }

    /**
     * Posts a job through the server's job/create as the user of this phone, with one credit
     * given for it, the seed job's fields and the given ones; answers the new job's id.
     */
    protected String postJob(String phone, String... fields) throws Exception {
        credits(phone, 1);
        String form = "contact_person_name=sales&country=ID&currency_type=Rp&payment_type=1&salary_amount=3000000"
                + "&job_role_id=19&job_position=Driver&company_name=Toko&expectation=Safe&benefit=Meals&working_hour=8-5"
                + "&contact_person_number=" + phone + "&interview_address=Jalan+Kemang&short_address=Kemang&latitude=-6.26&longitude=106.81"
                + "&work_location_nearby=Kemang+Raya%2C+Mampang+Prapatan%2C+Jakarta+Selatan%2C+DKI+Jakarta%2C+Indonesia";
        return new org.json.JSONObject(asUser(phone, "api/job/create", form, fields)).getJSONObject("data").getString("id");
    }

    /** Gives the user of this phone job credits at the server, as a purchase would. */
    protected void credits(String phone, int count) {
        tokens.computeIfAbsent(phone, server::signIn);
        server.addCredits(phone, count);
    }

    /** Sends a form to the server as the user of this phone, as another device would; answers the reply. */
    protected String asUser(String phone, String path, String form, String... fields) throws Exception {
        StringBuilder body = new StringBuilder(form);
        for (int i = 0; i < fields.length; i += 2) {
            body.append('&').append(fields[i]).append('=').append(java.net.URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        java.net.HttpURLConnection post = (java.net.HttpURLConnection) new java.net.URL(server.baseUrl() + path).openConnection();
        post.setDoOutput(true);
        post.setRequestProperty("X-Token", tokens.computeIfAbsent(phone, server::signIn));
        post.getOutputStream().write(body.toString().getBytes("UTF-8"));
        return new String(post.getInputStream().readAllBytes(), "UTF-8");
    }

    /** Switches both the mobile and the wifi network on or off. */
    protected void network(boolean on) {
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        for (int type : new int[] { android.net.ConnectivityManager.TYPE_MOBILE, android.net.ConnectivityManager.TYPE_WIFI }) {
            shadowOf(cm).setNetworkInfo(type, on ? org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                    type, 0, true, android.net.NetworkInfo.State.CONNECTED) : null);
        }
    }

    /** Runs the main looper until the condition holds, for up to 10 s of server replies. */
    protected static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent);
        T activity = controller.setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    protected static <T extends Activity> T start(Class<T> screen) {
        return start(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    /** The screen the activity started last, started in turn. */
    protected static Activity follow(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertTrue("no screen started", next != null);
        try {
            return start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    protected static String nextScreen(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        return next == null ? null : next.getComponent().getShortClassName();
    }

    protected String string(int id) {
        return app.getString(id);
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }
}
