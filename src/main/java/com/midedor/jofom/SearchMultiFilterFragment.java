/*
 * Shows three tappable fields (job roles, locations, salary) that open pickers, and turns each
 * applied choice into either a fresh job fetch or a local filter in the host SearchActivity.
 * onAttach keeps the activity, onCreateView binds the fields, and onActivityCreated reads the
 * location list from the arguments, wires the click listeners and fills each field from saved
 * preferences. Opening a picker disables all three fields through a shared lock flag. The flag is
 * cleared by a dialog's cancel callback or by onResume. Online state, sampled in onResume, decides
 * whether an applied filter sets SEARCH_MODE and calls fetch_job(true) or only calls
 * filter_data().
 */
package com.midedor.jofom;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.midedor.helper.Pref;
import com.midedor.helper.Utility;

import java.util.ArrayList;
import java.util.Map;

/**
 * The role and location dialogs get this fragment as their target fragment, and it answers their
 * apply and cancel callbacks and their province, city and area queries.
 */
public class SearchMultiFilterFragment extends Fragment implements SearchMultiJobRolesFilterDialog.SearchMultiJobRolesFilterListener,
                                                                   SearchMultiJobLocationsFilterDialog.SearchMultiJobLocationsFilterListener {
    /**
     * Preference key for the last chosen salary, stored as a plain decimal string with no salary
     * formatting.
     */
    private static String SALARY_SHARED_PREFERENCES_NAME = "last_searched_salary_amout";
    /**
     * Set in onAttach only when the host is a SearchActivity; tracking, dialogs and every apply
     * path go through it.
     */
    private SearchActivity mActivity;
    /**
     * Entries in "Province-City-Area" form, taken from the "location" argument; stays empty when
     * no argument is given.
     */
    private ArrayList<String> availableLocations = new ArrayList<String>();

    private EditText jobRolesEditText;
    private EditText locationsEditText;
    private EditText salaryEditText;
    /**
     * Both dialogs are created on first use and then reused for every later tap.
     */
    private DialogFragment multiJobRolesFilterDialog;
    private DialogFragment multiJobLocationsFilterDialog;
    /**
     * Sampled in onResume, not at apply time, and used to choose between fetch_job and
     * filter_data.
     */
    private Boolean is_currently_online = false;

    private SeekBar salarySeek = null;
    private TextView salarySeekAmount = null;
    /**
     * True from the moment a picker opens or a fetch starts until enableFilters runs.
     */
    private Boolean isFilterLocked = false;

    /**
     * Rounding step for the salary seek bar, reloaded each time the salary dialog opens.
     */
    private int monthly_divide = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The field references are bound here so that onActivityCreated can attach listeners and
        // set text on them.
        View rootView = inflater.inflate(R.layout.fragment_search_multi_filter, container, false);
        setup_view(rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Arguments are read first; the listeners and text setup depend on the views bound in
        // onCreateView.
        setup_bundle();
        setup_listener();
        setupJobRolesText();
        setupJobLocationsText();
        setupSalaryText();
    }

    @Override
    public void onResume() {
        super.onResume();
        is_currently_online = Utility.isNetworkOnline(this.mActivity);
        // Coming back to the screen unlocks fields left disabled by an opened dialog or a started
        // fetch.
        if (this.isFilterLocked) {
            this.enableFilters();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        if (activity instanceof SearchActivity) {
            mActivity = (SearchActivity) activity;
        }

        super.onAttach(activity);
    }

    private void setup_bundle() {
        Bundle args = getArguments();
        if (args != null) {
            // If the argument is missing, the previous list, empty by default, is kept.
            if ((args.getStringArrayList("location") != null)) {
                availableLocations = args.getStringArrayList("location");
            }
        }
    }

    /**
     * This method returns salary string saved
     * 
     * @param context
     *            {@link Context}
     */
    public static String getLastSearchedSalary(Context context) {
        String lastSearchedSalary = Pref.getMyStringPref(context, SALARY_SHARED_PREFERENCES_NAME);
        // An empty preference means nothing was saved yet, so the daily_start default is written
        // and read back; the caller always gets the string of a number.
        if (lastSearchedSalary.equals(Pref.EMPTY_STRING)) {
            resetLastSearchedSalary(context);
            lastSearchedSalary = Pref.getMyStringPref(context, SALARY_SHARED_PREFERENCES_NAME);
        }
        return lastSearchedSalary;
    }

    /**
     * This method resets saved salary to the default start value
     * 
     * @param context
     *            {@link Context}
     */
    public static void resetLastSearchedSalary(Context context) {
        Map<String, Integer> salaryObj = Utility.getSalaryObject(context);
        // The default is stored the same way as a user choice, as a decimal string.
        Pref.setMyStringPref(context, SALARY_SHARED_PREFERENCES_NAME, Integer.toString(salaryObj.get("daily_start")));
    }

    private DialogFragment getJobRolesFilterDialog() {
        // Setting the target fragment lets the dialog find this fragment as its listener.
        if (multiJobRolesFilterDialog == null) {
            multiJobRolesFilterDialog = new SearchMultiJobRolesFilterDialog();
            multiJobRolesFilterDialog.setTargetFragment(this, 0);
        }
        return multiJobRolesFilterDialog;
    }

    private DialogFragment getJobClusterFilterDialog() {
        if (multiJobLocationsFilterDialog == null) {
            multiJobLocationsFilterDialog = new SearchMultiJobLocationsFilterDialog();
            multiJobLocationsFilterDialog.setTargetFragment(this, 0);
        }
        return multiJobLocationsFilterDialog;
    }

    public void setup_listener() {
        jobRolesEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All fields are locked before the dialog shows; cancel or onResume unlocks them.
                SearchMultiFilterFragment.this.disableFilters();
                getJobRolesFilterDialog().show(getFragmentManager(), "SearchMultiJobRolesFilterDialog");
            }
        });

        locationsEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchMultiFilterFragment.this.disableFilters();
                getJobClusterFilterDialog().show(getFragmentManager(), "SearchMultiJobLocationsFilterDialog");
            }
        });

        salaryEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                SearchActivity.trackMe.send(new HitBuilders.EventBuilder()
                        .setCategory(SearchMultiFilterFragment.this.mActivity
                                .getString(R.string.track_button))
                        .setAction(SearchMultiFilterFragment.this.mActivity
                                .getString(R.string.track_action_click))
                        .setLabel(SearchMultiFilterFragment.this.mActivity
                                .getString(R.string.track_search_job_select_job_salary)).build());

                LayoutInflater inflater = getLayoutInflater(new Bundle());
                View inflated;

                // Gingerbread MR1 uses its own picker layout, and every other version uses the
                // white one.
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.GINGERBREAD_MR1) {
                    inflated = inflater.inflate(R.layout.search_job_salary_picker, null);
                } else {
                    inflated = inflater.inflate(R.layout.search_job_salary_picker_white, null);
                }

                salarySeek = (SeekBar) inflated.findViewById(R.id.salary_picker);
                salarySeekAmount = (TextView) inflated.findViewById(R.id.salaryAmountTxt);
                // The field shows formatted text; stripping the formatting gives digits that are
                // parsed as the starting seek position, capped by a maximum of month_max.
                String salary_from_user = salaryEditText.getText().toString();
                String salary_format_remove = Utility.removeSalaryFormat(salary_from_user);
                Map<String, Integer> salaryObj = Utility.getSalaryObject(mActivity);

                salarySeek.setMax(salaryObj.get("month_max"));
                salarySeek.setProgress(Integer.parseInt(salary_format_remove));
                salarySeekAmount.setText(salary_from_user);
                monthly_divide = Utility.salaryAmountToDivide(mActivity, "monthly");

                AlertDialog.Builder builder = new AlertDialog.Builder(SearchMultiFilterFragment.this.mActivity);
                // Only an Ok button exists. The seek listener already writes each value into the
                // field, so Ok saves whatever the field shows at that moment.
                builder.setView(inflated)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The saved value is unformatted so that setupSalaryText and
                                // getLastSearchedSalary can parse it with Integer.parseInt.
                                String salary = Utility.removeSalaryFormat(salaryEditText.getText().toString());
                                Pref.setMyStringPref(mActivity, SALARY_SHARED_PREFERENCES_NAME, salary);
                                
                                // Online, the fields stay locked while the fetch runs; offline,
                                // only a local filter is applied.
                                if (SearchMultiFilterFragment.this.is_currently_online) {
                                    SearchMultiFilterFragment.this.disableFilters();
                                    SearchActivity.SEARCH_MODE = 
                                            SearchActivity.SEARCH_MODE_RSVP;
                                    
                                    mActivity.fetch_job(true);
                                } else {
                                    mActivity.filter_data();
                                }
                            }
                        }).show();

                // The listener is attached after setProgress and show, so the initial position
                // does not rewrite the field.
                salarySeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean arg2) {
                        // Integer division floors to a step: a progress of 12345 with a step of
                        // 500 gives 24 * 500 = 12000. Values at or below daily_min are shown as
                        // daily_min.
                        int roundedSalary = (Math.round(progress / monthly_divide) * monthly_divide);
                        Map<String, Integer> salaryObj = Utility.getSalaryObject(getActivity());
                        String formatted_salary = Utility
                                .formatSalary((roundedSalary <= salaryObj.get("daily_min"))
                                        ? salaryObj.get("daily_min") : roundedSalary);
                        salaryEditText.setText(formatted_salary);
                        salarySeekAmount.setText(formatted_salary);
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });
            }
        });
    }

    private void setup_view(View rootView) {
        jobRolesEditText = (EditText) rootView.findViewById(R.id.filter_search_job_category);
        locationsEditText = (EditText) rootView.findViewById(R.id.filter_search_location);
        salaryEditText = (EditText) rootView.findViewById(R.id.salaryBtn);

        // Both branches apply the same left padding from the same dimension.
        int padding;
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.GINGERBREAD_MR1) {
            padding = getResources().getDimensionPixelOffset(R.dimen.gingerbread_editText_left);
            salaryEditText.setPadding(padding, 0, 0, 0);
        } else {
            padding = getResources().getDimensionPixelOffset(R.dimen.gingerbread_editText_left);
            salaryEditText.setPadding(padding, 0, 0, 0);
        }

    }

    @Override
    public void onApplyJobRolesFilter() {
        SearchActivity.trackMe.send(new HitBuilders.EventBuilder()
                .setCategory(this.mActivity.getString(R.string.track_button))
                .setAction(this.mActivity.getString(R.string.track_action_click))
                .setLabel(this.mActivity.getString(R.string.track_search_job_select_job_category))
                .build());

        // The network state is the one captured in the last onResume.
        if (this.is_currently_online) {
            setupJobRolesText();
            resetLastSearchedSalary(this.getActivity());
            SearchMultiJobLocationsFilterDialog.resetLastSearchedLocation(getActivity());
            this.disableFilters();
            SearchActivity.SEARCH_MODE = 
                    SearchActivity.SEARCH_MODE_RSVP;

            mActivity.fetch_job(true);
        } else {
            mActivity.filter_data();
        }
    }

    @Override
    public void onApplyJobLocationsFilter() {
        SearchActivity.trackMe.send(new HitBuilders.EventBuilder()
                .setCategory(this.mActivity.getString(R.string.track_button))
                .setAction(this.mActivity.getString(R.string.track_action_click))
                .setLabel(this.mActivity.getString(R.string.track_search_job_select_job_cluster))
                .build());

        if (this.is_currently_online) {
            setupJobLocationsText();
            this.disableFilters();
            SearchActivity.SEARCH_MODE = 
                    SearchActivity.SEARCH_MODE_RSVP;
            
            mActivity.fetch_job(true);
        } else {
            mActivity.filter_data();
        }
    }

    // Methods to retrieve data for location filter dialog
    // Interface implementations
    @Override
    public ArrayList<String> getAvailableProvinces() {
        // For example, "A-B-C" contributes "A"; entries that share a province each add their own
        // copy, so duplicates remain.
        ArrayList<String> availableProvinces = new ArrayList<String>();

        for (String s : availableLocations) {
            availableProvinces.add(s.split("-")[0]);
        }
        return availableProvinces;
    }

    @Override
    public ArrayList<String> getAvailableCities(String parentProvince) {
        // Returns the second segment of every entry whose first segment equals the given province.
        ArrayList<String> availableCities = new ArrayList<String>();
        for (String s : availableLocations) {
            String[] split_location = s.split("-");
            if (split_location[0].equals(parentProvince))
                availableCities.add(split_location[1]);
        }
        return availableCities;
    }

    @Override
    public ArrayList<String> getAvailableAreas(String parentCity, String parentProvince) {
        ArrayList<String> availableAreas = new ArrayList<String>();
        for (String s : availableLocations) {
            // Location format: Province-City-Area
            String[] split_location = s.split("-");
            // Both the city and the province must match, because the same city name can sit under
            // different provinces; each entry needs three dash-separated parts.
            if (split_location[1].equals(parentCity)
                    && split_location[0].equals(parentProvince)) {
                availableAreas.add(split_location[2]);
            }
        }
        return availableAreas;
    }

    private void setupJobRolesText() {
        // The null check covers calls made before onCreateView has bound the field.
        if (jobRolesEditText != null) {
            // The saved roles are shown as one comma-separated line.
            jobRolesEditText.setText(TextUtils.join(", ",
                    SearchMultiJobRolesFilterDialog.getLastSearchedJobRoles(getActivity())));
        }
    }

    private void setupJobLocationsText() {
        if (locationsEditText != null) {
            // The display form of the saved locations is joined with ", " the same way as the
            // roles.
            locationsEditText.setText(TextUtils.join(", ",
                    SearchMultiJobLocationsFilterDialog.getLastSearchedJobLocationsForDisplay(
                                                getActivity())));
        }
    }

    private void setupSalaryText() {
        if (salaryEditText != null) {
            // The saved digit string is parsed and reformatted for display; an empty preference is
            // replaced by daily_start first.
            salaryEditText.setText(Utility.formatSalary(
                                    Integer.parseInt(getLastSearchedSalary(getActivity()))));
        }
    }

    private void disableFilters() {
        // The flag lets onResume know that the fields need to be unlocked again.
        this.isFilterLocked = true;
        salaryEditText.setEnabled(false);
        locationsEditText.setEnabled(false);
        jobRolesEditText.setEnabled(false);
    }

    private void enableFilters() {
        this.isFilterLocked = false;
        salaryEditText.setEnabled(true);
        locationsEditText.setEnabled(true);
        jobRolesEditText.setEnabled(true);
    }

    @Override
    public void onCancelJobLocationsFilter() {
        // Closing either dialog without applying releases the lock taken when it opened.
        this.enableFilters();
    }

    @Override
    public void onCancelJobRolesFilter() {
        this.enableFilters();
    }
}
