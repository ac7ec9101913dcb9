/*
 * Shows the saved job role filter as comma-separated text in a field. Tapping the field opens the
 * multi-choice role dialog, with this fragment as its target and listener, and disables the field
 * while it is open. On apply it logs an analytics event. When the device was online at the last
 * onResume, it clears the saved salary and location and refetches jobs through the host activity;
 * when offline, it filters the data already loaded.
 */
package com.midedor.jofom;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.android.gms.analytics.HitBuilders;
import com.midedor.helper.Utility;

public class SearchSingleFilterFragment extends Fragment implements SearchMultiJobRolesFilterDialog.SearchMultiJobRolesFilterListener {
    private EditText jobRolesEditText;

    private DialogFragment multiJobRolesFilterDialog;
    private SearchActivity mActivity;
    /**
     * Read in onResume only and false until the first resume, so apply uses the connectivity state
     * from that moment.
     */
    private Boolean is_currently_online = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_search_single_filter, container, false);
        jobRolesEditText = ((EditText) rootView.findViewById(R.id.filter_search_job_category));

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupJobRolesText();

        setup_listener();
    }

    @Override
    public void onResume() {
        super.onResume();
        // mActivity comes from onAttach, which runs before onResume.
        is_currently_online = Utility.isNetworkOnline(mActivity);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof SearchActivity) {
			mActivity = (SearchActivity) activity;
		}
    }

    private void setup_listener() {
        jobRolesEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field stays disabled while the dialog is open so a second tap cannot show it
                // again. onCancelJobRolesFilter and onApplyJobRolesFilter re-enable it.
                disableFilter();
                // The same dialog instance is reused on later taps; getJobRolesFilterDialog
                // creates it only once.
                getJobRolesFilterDialog().show(getFragmentManager(), "MultipleJobRolesFilterDialog");

            }
        });
    }

    @Override
    public void onApplyJobRolesFilter() {
        // Set Tracker
        SearchActivity.trackMe.send(new HitBuilders.EventBuilder()
                .setCategory(getActivity().getString(R.string.track_button))
                .setAction(getActivity().getString(R.string.track_action_click))
                .setLabel(getActivity().getString(R.string.track_search_job_select_job_category)).build());

        // Online: clear the saved salary and location, refresh the label, and fetch again in RSVP
        // mode. Offline: filter the data already loaded. Either way the field, locked while the
        // dialog was open, is usable again.
        enableFilter();
        // Uses is_currently_online from the last onResume, not the state at the time of the tap.
        if(is_currently_online) {
            // Reset last searched other values when user changes job roles
            SearchMultiFilterFragment.resetLastSearchedSalary(getActivity());
            SearchMultiJobLocationsFilterDialog.resetLastSearchedLocation(getActivity());
            // Refreshes the field with the names the dialog has just saved.
            setupJobRolesText();

            // The static search mode is set before fetch_job(true) is called.
            SearchActivity.SEARCH_MODE = SearchActivity.SEARCH_MODE_RSVP;
            mActivity.fetch_job(true);
        }else{
            mActivity.filter_data();
        }
    }

    private DialogFragment getJobRolesFilterDialog() {
        if(multiJobRolesFilterDialog == null) {
            // The target must be set before show, because the dialog casts getTargetFragment to
            // its listener in onCreate.
            multiJobRolesFilterDialog = new SearchMultiJobRolesFilterDialog();
            multiJobRolesFilterDialog.setTargetFragment(this, 0);
        }

        return multiJobRolesFilterDialog;
    }

    private void setupJobRolesText() {
        if (jobRolesEditText != null) {
            // The null check covers calls made before onCreateView. The names are read straight
            // from the preference, so on a first run the field shows the 'all' label.
            jobRolesEditText.setText(TextUtils.join(", ", SearchMultiJobRolesFilterDialog.getLastSearchedJobRoles(getActivity())));
        }
    }

    private void disableFilter() {
        jobRolesEditText.setEnabled(false);
    }

    private void enableFilter() {
        jobRolesEditText.setEnabled(true);
    }

    @Override
    public void onCancelJobRolesFilter() {
        // The dialog's onDismiss calls this whenever it closes without apply, so the field is
        // enabled again after a back press, an outside tap or the negative button.
        enableFilter();
    }
}
