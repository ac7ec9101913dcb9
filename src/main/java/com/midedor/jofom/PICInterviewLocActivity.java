/*
 * Collects the interview address for a JobModel and returns the updated model to the screen that
 * started this one. The activity stores the caller's name from the "from" extra in a static field
 * for routing the Up button, and it hosts the fragment. The fragment loads the model from the
 * "job_data" parcelable and prefills any saved address. On Next it stores the trimmed text,
 * rejects input that is empty or one character long after trimming, and otherwise sets RESULT_OK
 * with the model and finishes.
 */
package com.midedor.jofom;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.midedor.application.GlobalState;
import com.midedor.helper.Utility;
import com.midedor.model.JobModel;

public class PICInterviewLocActivity extends ActionBarActivity {
    Bundle extras;
    private static final String TAG = "PICInterviewLocActivity";
    /**
     * Static and shared across instances; it is replaced only when a "from" extra is present,
     * otherwise the previous launch's value remains.
     */
    static String fromActivity;
    static Tracker trackMe = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picinterview_loc);
        setup_extra();
        setup_google_analytic();

        // Skipped on recreation because the fragment manager restores the fragment that is already
        // there.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new PlaceholderFragment())
                    .commit();
        }
    }

    public void setup_extra()
    {
        extras = getIntent().getExtras();
        if (extras != null )
        {
            if (extras.getString("from")!=null)
            {
                fromActivity = extras.getString("from");
            }
        }
    }

    public void setup_google_analytic()
    {
        // Requires the application class to be GlobalState, or the cast throws.
        trackMe = ((GlobalState)getApplication()).getTracker(GlobalState.TrackerName.APP_TRACKER);
    }

    /**
     * Start and stop reports are paired so Google Analytics can measure time spent on this screen.
     */
    public void onStart() {
        super.onStart();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    public void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    public void onResume() {
        super.onResume();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.no_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean status = false;
        // The Home/Up button routes back to the activity that opened this one.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {

            // Only these two callers are routed; for any other value the Up event is still
            // reported as handled, with no navigation.
            if (fromActivity.equals("RepostJobActivity"))
            {
                Utility.activityRoute(fromActivity,"RepostJobActivity",this);
            }
            else if (fromActivity.equals("PersonInChargeActivity"))
            {
                Utility.activityRoute(fromActivity,"PersonInChargeActivity",this);
            }


            status = true;
        }
        else
        {
            status = super.onOptionsItemSelected(item);
        }

        return status;
    }



    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment {


        EditText interview_add_input;
        Button next_btn;

        JobModel new_job;
        AlertDialog.Builder builder;

        public PlaceholderFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_picinterview_loc, container, false);

            // Views must be bound before anything else, and new_job must be loaded before
            // filled_variable reads it.
            setup_view(rootView);
            setup_extras();
            setup_listener();
            filled_variable();

            return rootView;
        }

        @Override
        public void onActivityCreated(Bundle saved)
        {
            super.onActivityCreated(saved);

            // Selecting all lets typing replace a prefilled address in one step.
            interview_add_input.requestFocus();
            interview_add_input.selectAll();
        }

        public void setup_view(View rootView)
        {
            interview_add_input = (EditText) rootView.findViewById(R.id.interview_add_input);
            next_btn = (Button) rootView.findViewById(R.id.next_btn);
            // A single builder is reused, and each alert sets its title, message and button again
            // before being shown.
            builder  = new AlertDialog.Builder(getActivity());
        }

        public void setup_extras()
        {
            // new_job is taken from the "job_data" parcelable; without one a blank JobModel is
            // used.
            Bundle extras = getActivity().getIntent().getExtras();
            if (extras != null && extras.getParcelable("job_data") != null)
            {
                new_job = null;
                new_job = (JobModel)extras.getParcelable("job_data");
            }
            else
            {
                new_job = new JobModel();
            }
        }

        public void setup_listener()
        {
            next_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String interview_location = interview_add_input.getText().toString().trim();
                    // The address is stored before the checks, but the model is only returned on
                    // the success branch, so a rejected value never reaches the caller.
                    new_job.setInterviewAddress(interview_location);

                    // Trimmed length is used, so whitespace-only input counts as empty; the field
                    // is then cleared to drop the leftover spaces.
                    if (interview_add_input.getText().toString().trim().length()==0)
                    {
                        builder.setTitle(getResources().getString(R.string.header_alert));
                        builder.setMessage(getResources().getString(R.string.cannot_be_empty));
                        builder.setPositiveButton(getResources().getString(R.string.confirmation_ok),null);
                        builder.create().show();
                        interview_add_input.setText("");
                    }
                    else if (interview_add_input.getText().toString().trim().length()==1)
                    {
                        builder.setTitle(getResources().getString(R.string.header_alert));
                        builder.setMessage(getResources().getString(R.string.cannot_be_empty));
                        builder.setPositiveButton(getResources().getString(R.string.confirmation_ok),null);
                        builder.create().show();
                    }
                    else {
                        // The caller reads the updated model from "job_data" in its
                        // onActivityResult.
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("job_data", new_job);
                        getActivity().setResult(Activity.RESULT_OK, returnIntent);
                        getActivity().finish();
                    }



                }
            });
        }

        public void filled_variable() {
            // Only an existing address is prefilled; a new job keeps the layout's default text.
            if (new_job.getInterviewAddress()!=null)
            {
                interview_add_input.setText(new_job.getInterviewAddress());
            }
        }

    }
}
