/*
 * First step of posting a job. The fragment holds one JobModel, taken from the starting Intent's
 * "job_data" extra or created new, and sends it to each row's editor through
 * startActivityForResult. The edited copy that comes back replaces it. load_rows then works out
 * each row's done flag and title from the job. The Next button is enabled only when all four rows
 * are done, and it forwards the job to PersonInChargeActivity.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.midedor.adapter.JobPostingAdapter;
import com.midedor.helper.Pref;
import com.midedor.model.JobModel;

/**
 * Step one of posting a job: work location, job category, job details and salary. Each row opens
 * its editor for a result; Next opens the person-in-charge step once all four are done.
 */
public class PostJobActivity extends ActionBarActivity {

    public static final String TAG = "PostJobActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_job);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new PlaceholderFragment()).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.no_menu, menu);
        return true;
    }

    /**
     * A placeholder fragment containing the four rows. An Up from an editor brings this screen
     * back with no extras, and the job it holds stays.
     */
    public static class PlaceholderFragment extends Fragment {
        /**
         * icon, title and doneTask line up by index with list rows 0 to 3 (location, category,
         * details, salary) and are handed to the adapter. load_rows changes title and doneTask in
         * place and then notifies the adapter.
         */
        int[] icon = { R.drawable.ic_action_location_information, R.drawable.ic_action_roles,
                R.drawable.ic_action_job_detail, R.drawable.ic_action_indonesia_rupee };
        String[] title = new String[4];
        Boolean[] doneTask = { false, false, false, false };
        JobModel new_job;
        JobPostingAdapter adapter;
        Button next_btn;

        public PlaceholderFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_post_job, container, false);
            title[0] = getString(R.string.var_work_location);
            title[1] = getString(R.string.var_job_category);
            title[2] = getString(R.string.var_job_details);
            title[3] = getString(R.string.var_salary);

            Bundle extras = getActivity().getIntent().getExtras();
            // When the starter passes a "job_data" job, its values are kept, and load_rows at the
            // end marks the rows that job already fills.
            if (extras != null && extras.getParcelable("job_data") != null) {
                new_job = extras.getParcelable("job_data");
            } else {
                new_job = new JobModel();
            }

            ListView list = (ListView) rootView.findViewById(R.id.post_job_listView);
            next_btn = (Button) rootView.findViewById(R.id.next_btn);
            adapter = new JobPostingAdapter(getActivity(), icon, title, doneTask);
            list.setAdapter(adapter);
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                    // the same request codes as RepostJobActivity's first four rows
                    switch (pos) {
                        case 0:
                            open(NearbyLocationActivity.class, 1000);
                            break;
                        case 1:
                            open(JobCategoryActivity.class, 2000);
                            break;
                        case 2:
                            // Without a role name the tap only shows an alert and no editor opens,
                            // so a category must be chosen before the details.
                            if (new_job.getJobRoleName() == null) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                builder.setTitle(getResources().getString(R.string.header_alert));
                                builder.setMessage(getResources().getString(R.string.pls_select_job_category));
                                builder.setPositiveButton(getResources().getString(R.string.confirmation_ok), null);
                                builder.create().show();
                            } else {
                                open(JobDetailActivity.class, 4000);
                            }
                            break;
                        case 3:
                            open(SalaryActivity.class, 5000);
                            break;
                        default:
                            break;
                    }
                }
            });
            next_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A disabled button fires no clicks, so the job passed on here already has all
                    // four parts.
                    Intent i = new Intent(getActivity(), PersonInChargeActivity.class);
                    i.putExtra("job_data", new_job);
                    startActivity(i);
                }
            });
            load_rows();
            return rootView;
        }

        /**
         * Each editor gets the current job and "from" set to TAG. The request code tells
         * onActivityResult which row answered.
         */
        public void open(Class<?> editor, int requestCode) {
            Intent myIntent = new Intent(getActivity(), editor);
            myIntent.putExtra("job_data", new_job);
            myIntent.putExtra("from", TAG);
            startActivityForResult(myIntent, requestCode);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Cancelled results, such as pressing Back in an editor, and results without a job
            // leave both the job and the rows unchanged.
            if (resultCode == Activity.RESULT_OK && data != null && data.getParcelableExtra("job_data") != null) {
                new_job = data.getParcelableExtra("job_data");
                // Request 1000 is the location row, so only its result is written to the
                // preference, replacing any earlier address.
                if (requestCode == 1000) {
                    // NearbyLocationActivity offers it for the next job
                    Pref.setMyStringPref(getActivity(), "nearby_address", new_job.getWorkingAddress());
                }
                load_rows();
            }
        }

        /**
         * Marks each row that the job fills as done, with its value as the title.
         */
        public void load_rows() {
            // Flags are only ever set to true here, so a row that was once marked done stays done
            // even if a later job lacks its value.
            if (new_job.getWorkingAddress() != null) {
                doneTask[0] = true;
                // Addresses of 25 characters or more show their first 25 characters followed by "
                // ...". For example, a 40-character address shows 25 characters then the ellipsis,
                // while a 24-character address shows in full.
                if (new_job.getWorkingAddress().length() >= 25) {
                    title[0] = new_job.getWorkingAddress().substring(0, 25) + " ...";
                } else {
                    title[0] = new_job.getWorkingAddress();
                }
            }
            if (new_job.getJobRoleName() != null) {
                doneTask[1] = true;
                title[1] = new_job.getJobRoleName();
            }
            // The details row keeps its fixed title; only its flag follows the expectation text.
            if (new_job.getExpectation() != null) {
                doneTask[2] = true;
            }
            // Both the salary and the payment type must be present. Payment type "1" reads as per
            // month and any other value as per day, so a formatted salary with type "1" shows as
            // that salary, then " / ", then the month text.
            if (new_job.getFormattedSalary() != null && new_job.getPaymentType() != null) {
                doneTask[3] = true;
                title[3] = new_job.getFormattedSalary() + " / " + getString(new_job.getPaymentType().equals("1")
                        ? R.string.payment_type_month : R.string.payment_type_day);
            }
            adapter.notifyDataSetChanged();
            // This is recomputed on every call, so Next turns on as soon as the last row is
            // filled.
            next_btn.setEnabled(doneTask[0] && doneTask[1] && doneTask[2] && doneTask[3]);
        }
    }
}
