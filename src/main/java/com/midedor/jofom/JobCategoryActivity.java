/*
 * Lets the user pick a job role from a spinner filled from the local role table and type a
 * position title, then hands the edited job back to the launching screen. The activity hosts one
 * fragment, remembers which screen opened it for the Up button, and reports start and stop to
 * Google Analytics. The fragment reads an optional parcelable "job_data" job from the launching
 * intent or starts a fresh one. It builds the spinner from the database minus hidden categories,
 * sorted alphabetically, and restores earlier choices. On Next it checks the position length
 * before returning RESULT_OK with the updated job and finishing. Its database helper is taken
 * lazily and released in onDestroy.
 */
package com.midedor.jofom;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.midedor.application.GlobalState;
import com.midedor.database.DatabaseHelper;
import com.midedor.database.JobRoleTable;
import com.midedor.helper.Utility;
import com.midedor.model.JobModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class JobCategoryActivity extends ActionBarActivity {
    /**
     * Static, so a launch whose intent has no "from" string keeps the value left by an earlier
     * launch in the same process.
     */
    static String fromActivity;
    static Tracker trackMe = null;
    Bundle extras;
    private final static String TAG = "JobCategoryActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job_category);
        setup_extra();
        setup_google_analytic();
        // On recreation the fragment manager restores the existing fragment, so adding here again
        // would stack a second copy in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new PlaceholderFragment())
                    .commit();
        }
    }

    public void setup_extra(){
        // get passed extra from intent
        extras = getIntent().getExtras();
        if(extras != null && extras.getString("from")!= null){
            fromActivity = extras.getString("from");
        }
    }

    public void setup_google_analytic(){
        GlobalState application = (GlobalState)getApplication();
        trackMe = application.getTracker(GlobalState.TrackerName.APP_TRACKER);
    }

    @Override
    public void onStart(){
        super.onStart();
        // Paired with reportActivityStop in onStop so analytics sees this screen only while it is
        // visible.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    public void onStop(){
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    @Override
    public void onResume(){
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
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //Defined back button
        if (id == android.R.id.home) {
            // Up is routed back through Utility.activityRoute only for the two known callers; for
            // any other value the item is still consumed and the screen stays open.
            if(fromActivity.equals("RepostJobActivity")){
                Utility.activityRoute(fromActivity, "RepostJobActivity", this);
            }
            else if(fromActivity.equals(PostJobActivity.TAG)){
                Utility.activityRoute(fromActivity, PostJobActivity.TAG, this);
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment {

        Spinner job_role_spinner;
        EditText job_position;
        Button next_btn;
        AlertDialog.Builder builder;
        JobModel new_job;
        String[] job_role_array;
        SparseArray<String> job_category_map;
        ArrayList<String> job_category_display_value;

        public PlaceholderFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_job_category, container, false);
            // Order matters: setup_views builds the spinner adapter that setup_default and
            // filled_variable select into, and setup_extras must set new_job before
            // filled_variable reads it.
            setup_views(rootView);
            setup_default();
            setup_extras();
            setup_listener();
            filled_variable();
            return rootView;
        }

        public SparseArray<String> getJobRoleArray(){
            getDBHelper();
            RuntimeExceptionDao<JobRoleTable, Integer> jobRoleDao = databaseHelper.getJobRoleTableDao();
            // The count and the list come from two separate queries, and the loop is bounded by
            // the count rather than the list size.
            int totalCategory = (int) jobRoleDao.countOf();
            ArrayList<String> sortArray = new ArrayList<String>();
            SparseArray<String> outputArray = new SparseArray<String>(totalCategory);

            List<JobRoleTable> listOfRole = jobRoleDao.queryForAll();
            if (listOfRole.size() != 0){
                for(int i = 0 ; i < totalCategory ; i++){
                    // Role IDs are stored as strings and parsed here, so a non-numeric ID throws
                    // NumberFormatException; a role with ID "3" ends up under key 3.
                    int roleID = Integer.valueOf(listOfRole.get(i).getroleID());
                    String roleName = listOfRole.get(i).getRoleName();
                    outputArray.put(roleID, Utility.firstUpperAndTrim(roleName));
                }
            }
            return outputArray;
        }

        private DatabaseHelper databaseHelper = null;

        /**
         * You'll need this in your class to release the helper when done.
         * Database Helper
         */
        private void releaseDBHelper() {
            if (databaseHelper != null) {
                OpenHelperManager.releaseHelper();
                databaseHelper = null;
            }
        }

        /**
         * You'll need this in your class to get the helper from the manager once per class.
         * Database Helper
         */
        private DatabaseHelper getDBHelper() {
            // Needs an attached fragment, since getActivity supplies the context for the helper.
            if (databaseHelper == null) {
                databaseHelper = OpenHelperManager.getHelper(getActivity(), DatabaseHelper.class);
            }
            return databaseHelper;
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            //DatabaseHelper
            releaseDBHelper();
        }

        public void setup_views(View rootView){
            job_role_spinner = (Spinner)rootView.findViewById(R.id.job_role_spinner);
            job_position = (EditText) rootView.findViewById(R.id.job_role_position_input);
            next_btn = (Button) rootView.findViewById(R.id.next_btn);
            builder = new AlertDialog.Builder(getActivity());
            prepare_job_role_array();
        }

        public void prepare_job_role_array(){
            // Categories with these IDs are dropped by Utility.hideJobCategory before anything is
            // shown.
            String[] catToHide = {"4","7"};
            job_category_map = getJobRoleArray();
            job_category_map = Utility.hideJobCategory(job_category_map, catToHide);
            job_category_display_value = Utility.getJobCategoryValues(job_category_map);
            // Spinner positions follow this sorted order, not role IDs, which is why the listener
            // looks the ID up by name instead of by position.
            Collections.sort(job_category_display_value);
            ArrayAdapter<String> jobRoleAdapter = new ArrayAdapter<String>(getActivity(),
                    android.R.layout.simple_spinner_item, job_category_display_value);
            jobRoleAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            job_role_spinner.setAdapter(jobRoleAdapter);
        }

        public void setup_default(){
            job_role_spinner.setSelection(0);
        }

        public void setup_extras(){
            Bundle extras = getActivity().getIntent().getExtras();
            // A parcelable job from the caller replaces the fresh model, so its earlier role and
            // position can be restored in filled_variable.
            if (extras != null && extras.getParcelable("job_data") != null){
                new_job = null;
                new_job = (JobModel) extras.getParcelable("job_data");
            }
            else{
                // Without a job to edit, editing starts from an empty model.
                new_job = new JobModel();
            }
        }

        public void setup_listener(){
            job_role_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                    Spinner spinner = (Spinner) parent;
                    String category_name = spinner.getItemAtPosition(pos).toString();
                    // Stores the sorted position as a string, the shown name, and the ID found by
                    // reverse lookup of that name in job_category_map.
                    new_job.setJobRoleSelectedIndex(String.valueOf(pos));
                    new_job.setJobRoleName(category_name);
                    new_job.setJobRoleID(Utility.findJobCategoryID(job_category_map,category_name));
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            next_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The trimmed text is saved on the job before validation, so new_job holds it
                    // even when the alert below blocks returning.
                    String position = (job_position.getText().toString().trim());
                    new_job.setJobPosition(position);

                    // The checks use the trimmed length: "   " gives 0 and the empty-field alert,
                    // " a " gives 1 and the write-more alert, and two or more characters return
                    // the job.
                    if (job_position.getText().toString().trim().length() == 0) {
                        // The one builder is reused, so each alert sets its title, message and
                        // button again before create.
                        builder.setTitle(getResources().getString(R.string.header_alert));
                        builder.setMessage(getResources().getString(R.string.cannot_be_empty));
                        builder.setPositiveButton(getResources().getString(R.string.confirmation_ok), null);
                        AlertDialog dialog = builder.create();
                        dialog.show();
                    }
                    else if (job_position.getText().toString().trim().length() == 1) {
                        builder.setTitle(getResources().getString(R.string.header_alert));
                        builder.setMessage(getResources().getString(R.string.please_write_more));
                        builder.setPositiveButton(getResources().getString(R.string.confirmation_ok), null);
                        AlertDialog dialog = builder.create();
                        dialog.show();
                    }
                    else {
                        Intent returnIntent = new Intent();
                        // Uses the same "job_data" key that setup_extras reads, so the caller
                        // receives the edited model under the key it sent.
                        returnIntent.putExtra("job_data", new_job);
                        getActivity().setResult(Activity.RESULT_OK, returnIntent);
                        getActivity().finish();
                    }
                }
            });
        }

        public void filled_variable(){
            // Restoration runs only when the job already names a role; a fresh JobModel leaves the
            // default first entry selected.
            if(new_job.getJobRoleName()!= null){
                if (new_job.getJobRoleSelectedIndex() != null){
                    // A saved index is applied directly as a position in the sorted list.
                    int position = Integer.parseInt(new_job.getJobRoleSelectedIndex());
                    job_role_spinner.setSelection(position, true);
                    Log.e(TAG, "inside getJobRoleSelectedIndex");
                }

                // Without a saved index, the stored name is compared to each shown value
                // lowercased and trimmed, so only a lowercase stored name can match. The loop does
                // not stop at a match, so the last match sets both the selection and the saved
                // index.
                if (new_job.getJobRoleSelectedIndex() == null){
                    for(int i= 0; i< job_category_display_value.size(); i++){
                        String toCheck = job_category_display_value.get(i).toLowerCase().trim();
                        if (new_job.getJobRoleName().equals(toCheck)) {
                            job_role_spinner.setSelection(i, true);
                            new_job.setJobRoleSelectedIndex(String.valueOf(i));
                        }
                    }
                }

                if (new_job.getJobPosition()!= null){
                    Log.e(TAG, "Position = " + new_job.getJobPosition());
                    job_position.setText(new_job.getJobPosition().trim());
                    // Selecting all the restored text lets the user replace it by simply typing.
                    job_position.selectAll();
                }
            }
        }
    }
}
