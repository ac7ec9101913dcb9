/*
 * Drives the launch screen and the main screen through the app's preferences and checks which
 * screen each opens next. New users go on to number entry, and users who requested a code go to
 * code entry. Verified users go to search, job history or main, depending on the session count and
 * how old the last session is. Other cases check that the session counter moves only for verified
 * users, that a Philippine country brings a branded splash held for one second, and that a
 * blacklisted employer loses the employer flag.
 */
package com.midedor.jofom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;

import com.midedor.helper.Pref;
import com.midedor.helper.Utility;

import org.junit.Test;

import java.time.Duration;

/** The launcher's routing and the main screen's gate to verification. */
public class StartTest extends AppTest {

    @Test
    public void newUserGoesFromSplashToMainAndOnToVerification() {
        SplashScreenActivity splash = start(SplashScreenActivity.class);
        assertEquals(".MainActivity", nextScreen(splash));
        assertEquals(".VerifyContactNoActivity", nextScreen(start(MainActivity.class)));
    }

    @Test
    public void mainSendsARequestedButUnverifiedUserToTheCodeEntry() {
        Pref.setMyBooleanPref(app, "sms_request_sent", true);
        assertEquals(".HandleUnconfirmedContactNoActivity", nextScreen(start(MainActivity.class)));
    }

    @Test
    public void returningVerifiedUsersGoToSearchOrJobHistoryAndSessionsAdvance() {
        verifiedUser("6281234567890");
        Pref.setMyIntPref(app, "session_count", 10);
        // 29 days back in ms (29 × 86,400,000); with 10 sessions this still counts as a returning
        // user, while 30 days back in the next test sends the user to main.
        Pref.setMyStringPref(app, "session_date", Long.toString(System.currentTimeMillis() - 29L * 86400000));
        assertEquals(".SearchActivity", nextScreen(start(SplashScreenActivity.class)));
        // Each verified launch adds one to the counter: 10 becomes 11 here and 12 after the
        // employer launch below.
        assertEquals(11, Pref.getMyIntPref(app, "session_count"));

        // The same user, now flagged as an employer, is routed to job history instead of search.
        Pref.setMyBooleanPref(app, "is_employer", true);
        assertEquals(".JobHistoryActivity", nextScreen(start(SplashScreenActivity.class)));
        assertEquals(12, Pref.getMyIntPref(app, "session_count"));
    }

    @Test
    public void fewSessionsOrAnOldSessionGoToMain() {
        verifiedUser("6281234567890");
        // Nine sessions with the last one now is too few for search, so main opens.
        Pref.setMyIntPref(app, "session_count", 9);
        Pref.setMyStringPref(app, "session_date", Long.toString(System.currentTimeMillis()));
        assertEquals(".MainActivity", nextScreen(start(SplashScreenActivity.class)));

        Pref.setMyIntPref(app, "session_count", 20);
        // Twenty sessions but the last one 30 days old also gives main, and the counter still
        // advances, to 21.
        Pref.setMyStringPref(app, "session_date", Long.toString(System.currentTimeMillis() - 30L * 86400000));
        assertEquals(".MainActivity", nextScreen(start(SplashScreenActivity.class)));
        assertEquals(21, Pref.getMyIntPref(app, "session_count"));
    }

    @Test
    public void unverifiedUsersDoNotAdvanceSessions() {
        Pref.setMyBooleanPref(app, "sms_request_sent", true);
        start(SplashScreenActivity.class);
        // Both values stay at their defaults, 0 and empty, when only an SMS was requested.
        assertEquals(0, Pref.getMyIntPref(app, "session_count"));
        assertEquals(Pref.EMPTY_STRING, Pref.getMyStringPref(app, "session_date"));
    }

    @Test
    public void philippineSimShowsTheBrandedSplashForASecond() {
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // The TelephonyManager shadow reports this SIM country, which Utility.getUserCountry
        // returns as given.
        shadowOf(tm).setSimCountryIso("ph");
        assertEquals("ph", Utility.getUserCountry(app));

        SplashScreenActivity splash = start(SplashScreenActivity.class);
        View image = splash.findViewById(R.id.splashIMG);
        assertEquals(View.VISIBLE, image.getVisibility());
        // The branded background colour that goes with the image.
        assertEquals(0xFFFB2942, ((ColorDrawable) splash.findViewById(R.id.splash_relative_layout).getBackground()).getColor());
        // No next screen yet: the launch is held back on the main looper.
        assertEquals(null, nextScreen(splash));

        // Moving the main looper's clock on by 1000 ms runs the delayed launch.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(".MainActivity", nextScreen(splash));
    }

    @Test
    public void savedCountryDecidesTheBrandingBeforeTheSim() {
        // A country the user chose earlier outweighs the Philippine SIM set below, so the image
        // stays hidden and the launch is not delayed.
        Utility.setUserSelectedCountry(app, "id");
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSimCountryIso("ph");
        SplashScreenActivity splash = start(SplashScreenActivity.class);
        assertEquals(View.GONE, splash.findViewById(R.id.splashIMG).getVisibility());
        assertEquals(".MainActivity", nextScreen(splash));

        // Changing only the saved country to ph turns the image on, with the SIM unchanged.
        Utility.setUserSelectedCountry(app, "ph");
        assertEquals(View.VISIBLE, start(SplashScreenActivity.class).findViewById(R.id.splashIMG).getVisibility());
    }

    @Test
    public void blacklistStatusIsRefreshedWithAStoredToken() {
        verifiedUser("6281234567890");
        server.blacklist("6281234567890");
        Pref.setMyBooleanPref(app, "is_employer", true);
        start(SplashScreenActivity.class);
        // The status request runs off the main thread, so the test waits until the answer is
        // saved.
        await(() -> Pref.getMyBooleanPref(app, "blacklisted"));
        // The blacklisted answer also clears the employer flag set above.
        assertFalse(Pref.getMyBooleanPref(app, "is_employer"));
    }
}
