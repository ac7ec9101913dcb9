/*
 * Entry screen that first routes by verification state. With no SMS request sent, the user goes to
 * number entry; with a request sent but no verified number, the user goes to the code confirmation
 * screen; only a verified user stays here. For that user the device registers for push, using the
 * app's preference file, the sender id and the version code. The fragment's three buttons and the
 * menu's four items all go through open, which tags each Intent with this screen's name.
 */
package com.midedor.jofom;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.midedor.config.configuration;
import com.midedor.gcm.GcmRegistrar;
import com.midedor.helper.Pref;

/**
 * The main screen. A user who has not verified a phone number is sent on to the verification
 * screens; a verified user gets the three entries: find a job, post a job and my job ads. On the
 * way the device registers for push.
 */
public class MainActivity extends ActionBarActivity {

    private static final String TAG = "MainActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The checks run in this order because sms_request_sent is set when a number is submitted,
        // which comes before verification. finish and return keep this screen off the back stack
        // and skip push registration and the fragment.
        if (!Pref.getMyBooleanPref(this, "sms_request_sent")) {
            open(VerifyContactNoActivity.class);
            finish();
            return;
        } else if (!Pref.getMyBooleanPref(this, "number_verified")) {
            open(HandleUnconfirmedContactNoActivity.class);
            finish();
            return;
        }

        try {
            // Only the package-info lookup for this app's own package can throw here. On that
            // exception registration is skipped and the trace is just printed.
            GcmRegistrar.register(this, getSharedPreferences(Pref.PREF_NAME, MODE_PRIVATE), configuration.GCM_SENDER_ID,
                    getPackageManager().getPackageInfo(getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new PlaceholderFragment()).commit();
        }
    }

    public void open(Class<?> screen) {
        Intent i = new Intent(this, screen);
        // Every screen opened from here receives the extra "from" set to TAG.
        i.putExtra("from", TAG);
        startActivity(i);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_search_job) {
            open(ActionSearch.class);
            return true;
        }
        if (id == R.id.action_matched_job) {
            open(MatchedJobActivity.class);
            return true;
        }
        if (id == R.id.action_announcement_list) {
            open(AnnouncementListingActivity.class);
            return true;
        }
        if (id == R.id.action_contact_us) {
            open(ContactUsActivity.class);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A placeholder fragment containing the three entries.
     */
    public static class PlaceholderFragment extends Fragment {

        public PlaceholderFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_main, container, false);
            entry(rootView, R.id.find_job_btn, SearchActivity.class);
            entry(rootView, R.id.post_job_btn, PostJobActivity.class);
            entry(rootView, R.id.my_job_ads_btn, JobHistoryActivity.class);
            return rootView;
        }

        /**
         * The cast ties this fragment to MainActivity as its host. Clicks go through open, so the
         * "from" extra is added there too.
         */
        private void entry(View rootView, int id, final Class<?> screen) {
            rootView.findViewById(id).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainActivity) getActivity()).open(screen);
                }
            });
        }
    }
}
