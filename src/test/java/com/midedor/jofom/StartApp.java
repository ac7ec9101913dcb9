package com.midedor.jofom;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

import java.time.Duration;

/**
 * The start: runs the server stand-ins, launches the manifest's launcher activity under
 * Robolectric and follows each screen the app starts in turn, printing its name and visible
 * text. Kept out of the default test run; run it with mvn test -Dtest=StartApp.
 */
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().queryIntentActivities(launch, 0).get(0);
        launch.setClassName(app, launcher.activityInfo.name);
        Activity screen = start(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), launch);
        while (screen != null) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            StringBuilder text = new StringBuilder();
            visibleText(screen.getWindow().getDecorView(), text);
            System.out.println("== " + screen.getClass().getName() + "\n" + text);
            screen = shadowOf(screen).peekNextStartedActivity() == null ? null : follow(screen);
        }
    }

    private static void visibleText(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append("   ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                visibleText(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
