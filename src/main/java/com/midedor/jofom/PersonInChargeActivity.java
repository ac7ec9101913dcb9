/*
 * Runs the person-in-charge step of a job posting: a four-row list of company name, contact
 * number, interview address and walk-in interview, where each row opens its own editing screen
 * that sends back an updated job. The job being built lives in the static new_job, which the
 * activity and its fragment share. It arrives through intent extras or saved state, is pre-filled
 * from stored preferences when its three contact fields are empty, and is passed on to submit, to
 * preview or, on back, to the posting screen. Each returned result replaces new_job, updates that
 * row's title and done flag, saves the value to preferences and re-checks whether the submit
 * button can be enabled, which needs the first three rows done.
 */
package com.midedor.jofom;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.midedor.adapter.JobPostingAdapter;
import com.midedor.application.GlobalState;
import com.midedor.helper.Pref;
import com.midedor.helper.Utility;
import com.midedor.model.JobModel;
import com.midedor.restManager.JofomRestClient;

public class PersonInChargeActivity extends ActionBarActivity {
    /**
     * Static, so the fragment's handlers and the activity's onBackPressed read and replace the
     * same job; result handlers reassign it rather than edit it in place.
     */
    static JobModel new_job;
    /**
     * Set by setup_google_analytic during onCreate and read by the fragment's next-button handler.
     */
    static Tracker trackMe = null;
    protected static final String TAG = "PersonInChargeActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_in_charge);
        setup_google_analytic();
        // Only a fresh start adds the fragment; on recreation the fragment manager restores the
        // existing one, and adding it again would stack a second copy in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, new PlaceholderFragment()).commit();
        }
    }

    public void setup_google_analytic() {
        // The cast requires the application object to be a GlobalState; the tracker comes from it.
        GlobalState application = ((GlobalState) getApplication());
        trackMe = application.getTracker(GlobalState.TrackerName.APP_TRACKER);

    }

    public void onStart() {
        super.onStart();
        // The start report here and the stop report in onStop let Google Analytics time this
        // screen as an activity view.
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
    public void onBackPressed() {
        // Back does not call super, so this activity is not finished here; instead it reopens
        // PostJobActivity with the current new_job, so the edits made on this step travel with it.
        Intent i = new Intent(PersonInChargeActivity.this, PostJobActivity.class);
        i.putExtra("job_data", new_job);
        startActivity(i);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.no_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // if this wasn't handled, just pass it to the superclass
        if (id == R.id.action_settings) {
            // Returning true marks the settings item as consumed, with no further action.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Calling super lets the support library forward results to the fragment that started the
        // request; without it the fragment's onActivityResult would not run.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment {
        /**
         * The three arrays hold one entry per row: 0 company name, 1 contact number, 2 interview
         * address, 3 walk-in interview. The adapter is built from them, and the code edits them in
         * place and then calls notifyDataSetChanged to redraw.
         */
        int[] icon = new int[4];
        String[] title = new String[4];
        Boolean[] doneTask = new Boolean[4];
        ListView personInCharge_list_view;
        JobPostingAdapter adapter;
        Button next_btn;
        Button preview_btn;
        /**
         * Starts as the activity's intent extras and is replaced by the saved-state bundle on
         * recreation; load_extra reads job_data from whichever it holds.
         */
        Bundle extras;

        public PlaceholderFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(
                    R.layout.fragment_person_in_charge, container, false);
            setup_views(rootView);
            // A recreated view loads the job saved with its state, edits included, instead of
            // the intent's.
            if (savedInstanceState != null) {
                extras = savedInstanceState;
            }
            // Order matters here. setup_views assigns the buttons and the adapter that every later
            // step uses. setup_model resets new_job and the rows, and load_extra then restores a
            // passed-in job over that reset. load_default fills from preferences only if the
            // contact fields are still empty, and setup_temp_default sets country and currency
            // last.
            disable_btn();
            setup_model();
            setup_listener();
            load_extra();
            load_default();
            setup_temp_default();
            return rootView;
        }

        @Override
        public void onDetach() {
            super.onDetach();
            // The activity is still set while onDetach runs.
            if (getActivity() != null) {
                //Cancel any request that is running using this specific Fragment
                JofomRestClient.cancelRequest(getActivity());
            }
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            // Saves the static job under the same job_data key the intent uses, so load_extra
            // handles both sources alike.
            outState.putParcelable("job_data", new_job);
        }

        public void setup_temp_default() {
            // Country and currency are overwritten on every view creation, even on a job restored
            // from extras. The selection is matched case-insensitively: "ph" gives PH with Php,
            // and "id" gives ID with Rp.
            if (getActivity() != null) {
                String country = Utility.getUserSelectedCountry(getActivity());
                String countryISO;
                String currencyType;
                if (country.toUpperCase().equals("ID")) {
                    countryISO = "ID";
                    currencyType = "Rp";
                } else if (country.toUpperCase().equals("PH")) {
                    countryISO = "PH";
                    currencyType = "Php";
                } else {//by default Indonesia is used
                    countryISO = "ID";
                    currencyType = "Rp";
                }
                new_job.setCountry(countryISO);
                new_job.setCurrencyType(currencyType);
            } else {
                // With no activity there is no context to read the selection from, so the problem
                // is logged and ID/Rp is applied.
                Log.e(TAG, "Cannot set proper country and currency - Context is null");
                new_job.setCountry("ID");
                new_job.setCurrencyType("Rp");
            }
        }

        public void disable_btn() {
            // Runs once during view creation; after that only unlock_submit_button and
            // checkIfJobDone touch the button's state.
            next_btn.setEnabled(false);
            next_btn.setTextColor(Color.parseColor("#9a0b1c"));
        }

        public void load_extra() {
            if (extras != null) {
                if (extras.getParcelable("job_data") != null) {
                    // Replaces the fresh job from setup_model, then setListItemBack rebuilds the
                    // row titles and done flags from it.
                    new_job = new JobModel();
                    new_job = extras.getParcelable("job_data");
                    setListItemBack();
                }
            }
        }

        public void load_default() {
            // Preferences are used only when all three contact fields are null, so a job that
            // arrived with any of them set is left alone. A stored value of "default" is treated
            // as nothing saved for that key; any other value fills the field and marks its row
            // done.
            if (new_job.getCompanyName() == null && new_job.getContactNumber() == null && new_job.getInterviewAddress() == null) {

                if (!Pref.getMyStringPref(getActivity(), "company_name").equals("default")) {
                    new_job.setCompanyName(Pref.getMyStringPref(getActivity(), "company_name"));
                    doneTask[0] = true;
                    // Company titles are cut to their first 30 characters with no ellipsis, so a
                    // 42-character name shows only its first 30.
                    if (new_job.getCompanyName().length() >= 30) {
                        title[0] = new_job.getCompanyName().substring(0, 30);
                    } else {
                        title[0] = new_job.getCompanyName();
                    }
                    checkIfJobDone();
                    check_none_optional_field_filled();
                    adapter.notifyDataSetChanged();
                }

                if (!Pref.getMyStringPref(getActivity(), "contact_number").equals("default")) {
                    new_job.setContactNumber(Pref.getMyStringPref(getActivity(), "contact_number"));
                    doneTask[1] = true;
                    title[1] = new_job.getContactNumber();
                    checkIfJobDone();
                    check_none_optional_field_filled();
                    adapter.notifyDataSetChanged();
                }

                if (!Pref.getMyStringPref(getActivity(), "interview_address").equals("default")) {
                    new_job.setInterviewAddress(Pref.getMyStringPref(getActivity(), "interview_address"));
                    doneTask[2] = true;
                    if (new_job.getInterviewAddress().length() >= 30) {
                        // Addresses of 30 characters or more show the first 30 followed by " ...",
                        // so a 50-character address is displayed as 34 characters.
                        title[2] = new_job.getInterviewAddress().substring(0, 30) + " ...";
                    } else {
                        title[2] = new_job.getInterviewAddress();
                    }
                    checkIfJobDone();
                    check_none_optional_field_filled();
                    adapter.notifyDataSetChanged();
                }
            }
        }

        public void setup_views(View rootView) {
            next_btn = (Button) rootView.findViewById(R.id.next_btn);
            preview_btn = (Button) rootView.findViewById(R.id.preview_btn);
            personInCharge_list_view = (ListView) rootView.findViewById(R.id.person_in_charge_listView);
            // Built on the row arrays while they are still empty; createRowItem fills them right
            // after, inside setup_model.
            adapter = new JobPostingAdapter(getActivity(), icon, title, doneTask);
            personInCharge_list_view.setAdapter(adapter);
            // The calling screen's intent extras become the default source of the job for
            // load_extra.
            extras = getActivity().getIntent().getExtras();
        }

        public void setup_model() {
            // Always starts from a new job and blank rows; load_extra replaces the job if one was
            // passed in.
            new_job = new JobModel();
            createRowItem();
        }

        //	pass signal to current fragment(use startActivityForResult)
//	so the status can be update
        public void setup_listener() {
            personInCharge_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int pos, long id) {

                    // Each row opens its own editor with the current job and its own request code:
                    // 9000 company name, 7000 contact number, 8000 interview location, 10000
                    // walk-in interview. onActivityResult dispatches on these codes, and the
                    // "from" extra names this screen to the editor.
                    switch (pos) {
                        case 0: {
                            Intent myIntent = new Intent(getActivity(), PICCompanyNameActivity.class);
                            myIntent.putExtra("job_data", new_job);
                            myIntent.putExtra("from", "PersonInChargeActivity");
                            // Starting from the fragment delivers the result to this fragment's
                            // onActivityResult.
                            startActivityForResult(myIntent, 9000);
                            break;
                        }
                        case 1: {
                            Intent myIntent = new Intent(getActivity(), PICContactNumberActivity.class);
                            myIntent.putExtra("job_data", new_job);
                            myIntent.putExtra("from", "PersonInChargeActivity");
                            startActivityForResult(myIntent, 7000);
                            break;
                        }
                        case 2: {
                            Intent myIntent = new Intent(getActivity(), PICInterviewLocActivity.class);
                            myIntent.putExtra("job_data", new_job);
                            myIntent.putExtra("from", "PersonInChargeActivity");
                            startActivityForResult(myIntent, 8000);
                            break;
                        }
                        case 3: {
                            Intent myIntent = new Intent(getActivity(), PICWalkInInterviewActivity.class);
                            myIntent.putExtra("job_data", new_job);
                            myIntent.putExtra("from", "PersonInChargeActivity");
                            startActivityForResult(myIntent, 10000);
                            break;
                        }
                        default:
                            break;
                    }
                }
            });

            //next button listener
            next_btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Google Analytics
                    trackMe.send(new HitBuilders.EventBuilder().setCategory(
                            getActivity().getString(R.string.track_button)).setAction(
                            getActivity().getString(R.string.track_action_click)).setLabel(
                            getActivity().getString(R.string.track_job_submission_button_label)).build());
                    Intent i = new Intent(PersonInChargeActivity.PlaceholderFragment.this.getActivity(), SubmitJobActivity.class);
                    i.putExtra("job_data", new_job);
                    startActivity(i);
                }
            });

            //preview button listener
            preview_btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent i = new Intent(PersonInChargeActivity.PlaceholderFragment.this
                            .getActivity(), PreviewActivity.class);
                    i.putExtra("job_data", new_job);
                    // Preview uses request code 11, which has no case in onActivityResult, so a
                    // preview's result leaves the job unchanged.
                    PersonInChargeActivity.PlaceholderFragment.this.startActivityForResult(i, 11);
                }
            });
        }

        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            switch (requestCode) {
                // Every case follows the same rule: only RESULT_OK with a non-null job_data extra
                // replaces new_job. A cancelled editor or missing data leaves the current job and
                // rows as they were.
                case 7000: {
                    if (resultCode == RESULT_OK) {
                        if (data != null) {
                            if (data.getParcelableExtra("job_data") != null) {
                                new_job = null;
                                new_job = data.getParcelableExtra("job_data");
                                doneTask[1] = true;
                                title[1] = new_job.getContactNumber();
                                // Storing the value in preferences lets load_default pre-fill it
                                // the next time the form opens with empty contact fields.
                                Pref.setMyStringPref(getActivity(), "contact_number", new_job.getContactNumber());
                                adapter.notifyDataSetChanged();
                                checkIfJobDone();
                                check_none_optional_field_filled();
                            }
                        }
                    }
                    break;
                }
                case 8000: {
                    if (resultCode == RESULT_OK) {
                        if (data != null) {
                            if (data.getParcelableExtra("job_data") != null) {
                                new_job = null;
                                new_job = data.getParcelableExtra("job_data");
                                doneTask[2] = true;
                                if (new_job.getInterviewAddress().length() >= 30) {
                                    title[2] = new_job.getInterviewAddress().substring(0, 30) + " ...";
                                } else {
                                    title[2] = new_job.getInterviewAddress();
                                }
                                Pref.setMyStringPref(getActivity(), "interview_address", new_job.getInterviewAddress());
                                adapter.notifyDataSetChanged();
                                checkIfJobDone();
                                check_none_optional_field_filled();
                            }
                        }
                    }
                    break;
                }
                case 9000: {
                    if (resultCode == RESULT_OK) {
                        if (data != null) {
                            if (data.getParcelableExtra("job_data") != null) {
                                new_job = null;
                                new_job = data.getParcelableExtra("job_data");
                                doneTask[0] = true;
                                if (new_job.getCompanyName().length() >= 30) {
                                    // Uses the same 30-character cut as load_default, again with
                                    // no ellipsis for company names.
                                    title[0] = new_job.getCompanyName().substring(0, 30);
                                } else {
                                    title[0] = new_job.getCompanyName();
                                }
                                Pref.setMyStringPref(getActivity(), "company_name", new_job.getCompanyName());
                                adapter.notifyDataSetChanged();
                                checkIfJobDone();
                                check_none_optional_field_filled();
                            }
                        }
                    }
                    break;
                }
                case 10000: {
                    if (resultCode == RESULT_OK) {
                        if (data != null) {
                            if (data.getParcelableExtra("job_data") != null) {
                                new_job = null;
                                new_job = data.getParcelableExtra("job_data");
                                Log.e(TAG, "new_job.getWalkIninterviewDates() = " + new_job.getWalkIninterviewDates());
                                // Walk-in counts as done only when both dates and session are set,
                                // and it can turn back to not done. Only
                                // check_none_optional_field_filled runs afterwards, and it ignores
                                // this row.
                                if (new_job.getWalkIninterviewDates() != null
                                        && new_job.getWalkInInterviewSession() != null) {
                                    doneTask[3] = true;
                                } else {
                                    doneTask[3] = false;
                                }
                                adapter.notifyDataSetChanged();
                                check_none_optional_field_filled();
                            }
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }

        public void unlock_submit_button(Boolean toUnlock) {
            // Enables the button, clears any color filter on its background and turns the text
            // white, undoing the red text from disable_btn.
            if (next_btn != null) {
                next_btn.setEnabled(true);
                next_btn.getBackground().setColorFilter(null);
                next_btn.setTextColor(Color.parseColor("#ffffff"));
            }
        }

        public void check_none_optional_field_filled() {
            // Only the three required rows gate submission; the walk-in row at index 3 is
            // optional. Nothing here disables the button again once it is enabled.
            if (doneTask[0] && doneTask[1] && doneTask[2]) {
                unlock_submit_button(true);
            }
        }

        public void createRowItem() {
            // Resets each row to its icon, its default label and not-done. The labels come from
            // resources, so getResources needs the fragment attached.
            icon[0] = R.drawable.ic_action_building;
            icon[1] = R.drawable.ic_action_phone_normal;
            icon[2] = R.drawable.ic_action_location_pin;
            icon[3] = R.drawable.ic_walk_in;

            title[0] = getResources().getString(R.string.var_company);
            title[1] = getResources().getString(R.string.var_contact_no);
            title[2] = getResources().getString(R.string.var_interview_address);
            title[3] = getResources().getString(R.string.var_walk_in_interview);

            doneTask[0] = false;
            doneTask[1] = false;
            doneTask[2] = false;
            doneTask[3] = false;
        }

        public void setListItemBack() {
            if (new_job.getCompanyName() != null) {
                title[0] = new_job.getCompanyName();
                doneTask[0] = true;
            }
            if (new_job.getContactNumber() != null) {
                title[1] = new_job.getContactNumber();
                doneTask[1] = true;
            }
            if (new_job.getInterviewAddress() != null) {
                // Here long addresses are cut at 25 characters, not 30: a 40-character address
                // shows its first 25 plus " ...".
                if (new_job.getInterviewAddress().length() >= 25) {
                    title[2] = new_job.getInterviewAddress().substring(0, 25) + " ...";
                } else {
                    title[2] = new_job.getInterviewAddress();
                }
                doneTask[2] = true;
            }
            // Walk-in is marked done from the session alone, whereas the result handler also
            // requires dates.
            if (new_job.getWalkInInterviewSession() != null) {
                doneTask[3] = true;
            }
            // In the onCreateView flow the adapter is already set by setup_views before this runs.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            checkIfJobDone();
            check_none_optional_field_filled();
        }

        // unlocks the next button once every task, optional ones included, is done
        public Boolean checkIfJobDone() {
            // Each flag is unboxed, so every entry must be set; createRowItem sets all four before
            // any check. Returns false at the first unfinished row. For example, with rows 0 to 2
            // done and walk-in not, it returns false and leaves the button alone, while
            // check_none_optional_field_filled still enables it.
            for (Boolean b : doneTask) {
                if (!b) {
                    return false;
                }
            }
            if (next_btn != null) {
                next_btn.setEnabled(true);
                next_btn.getBackground().setColorFilter(null);
                next_btn.setTextColor(Color.parseColor("#ffffff"));
            }
            return true;
        }
    }

}
