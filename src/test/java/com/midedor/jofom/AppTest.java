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
import com.midedor.standin.JofomServer;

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

    protected JofomServer server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        server = new JofomServer();
        String base = server.baseUrl();
        configuration.API_URL = base + "api/";
        configuration.SMS_URL = base + "sms/";
        configuration.PUBLIC_URL = base + "public/";
        configuration.PLACES_URL = base + "maps/api/place/";
        configuration.APP_RUN_MODE = configuration.RELEASE_MODE;
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Signs the phone in at the server and stores what a verification stores. */
    protected String verifiedUser(String phone) {
        String token = server.signIn(phone);
        Pref.setMyStringPref(app, "token", token);
        Pref.setMyStringPref(app, "confirmed_phone_number", phone);
        Pref.setMyBooleanPref(app, "sms_request_sent", true);
        Pref.setMyBooleanPref(app, "number_verified", true);
        return token;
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
