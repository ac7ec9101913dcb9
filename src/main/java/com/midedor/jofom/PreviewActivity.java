/*
 * Read-only preview of the job passed as "job_data". The activity titles its action bar with the
 * job position. The fragment fills the view-job layout with the salary, expectation, benefit,
 * working hours, company and interview address, and hides the call button.
 */
package com.midedor.jofom;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.midedor.helper.Utility;
import com.midedor.model.JobModel;

/**
 * Shows the "job_data" job the way its ad will show, on the view-job layout with its buttons
 * hidden.
 */
public class PreviewActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_job);
        JobModel job = getIntent().getParcelableExtra("job_data");
        // Without a job or a position, the action bar keeps its default title.
        if (job != null && job.getJobPosition() != null) {
            getSupportActionBar().setTitle(job.getJobPosition());
        }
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
     * A placeholder fragment containing the job's ad.
     */
    public static class PlaceholderFragment extends Fragment {

        View rootView;

        public PlaceholderFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            rootView = inflater.inflate(R.layout.fragment_view_job, container, false);
            rootView.findViewById(R.id.call_btn).setVisibility(View.GONE);
            JobModel job = getActivity().getIntent().getParcelableExtra("job_data");
            // With no extra, an empty JobModel is used, so the reads below still have an object to
            // work on.
            if (job == null) {
                job = new JobModel();
            }

            String salary = null;
            // Salary shows only when both the amount and the payment type exist. The bare amount
            // is parsed as a double and formatted for the locale, then " / " is added with month
            // for type "1" or day otherwise. The currency icon after this follows the selected
            // country: "PH" in any case gives the peso icon, anything else the rupiah one.
            if (job.getBareSalary() != null && job.getPaymentType() != null) {
                salary = Utility.formatCurrencyInLocale(getActivity(), Double.parseDouble(job.getBareSalary()))
                        + " / " + getString(job.getPaymentType().equals("1") ? R.string.payment_type_month : R.string.payment_type_day);
            }
            ((ImageView) rootView.findViewById(R.id.currency_icon)).setImageResource(
                    "PH".equalsIgnoreCase(Utility.getUserSelectedCountry(getActivity()))
                            ? R.drawable.ic_action_philippines_peso : R.drawable.ic_action_indonesia_rupee);
            show(R.id.salary_display, salary);
            show(R.id.expectation_display, job.getExpectation());
            show(R.id.benefit_display, job.getBenefit());
            show(R.id.workingHour_display, job.getWorkingHour());
            show(R.id.company_name_display, job.getCompanyName());
            show(R.id.interview_add_display, job.getInterviewAddress());
            return rootView;
        }

        private void show(int id, String value) {
            // A value counts as empty when it is null, blank, or just "-" after trimming. For
            // example, "  -  " shows the not-specified text, while "  9-5 " shows as "9-5".
            boolean empty = value == null || value.trim().length() == 0 || value.trim().equals("-");
            ((TextView) rootView.findViewById(id)).setText(empty ? getString(R.string.not_specify) : value.trim());
        }
    }
}
