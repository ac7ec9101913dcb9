/*
 * Shows a multi-choice dialog of job role names read from the local database and saves the checked
 * names to a preference as one string joined by ':'. getAvailableJobRoles builds the labels: it
 * drops two categories, sorts the rest and puts the 'all' label at index 0. getSelectedJobRoles
 * then checks the labels that match the saved names. The click handler keeps
 * selectedJobRolesIndex, the checked-state array and the on-screen list in step, so 'all' and
 * specific roles are never checked together. The target fragment is told of apply or cancel, and
 * static helpers let other code read the saved names or map them to role IDs.
 */
package com.midedor.jofom;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.util.SparseArray;
import android.widget.ListView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.midedor.database.DatabaseHelper;
import com.midedor.database.JobRoleTable;
import com.midedor.helper.Pref;
import com.midedor.helper.Utility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class SearchMultiJobRolesFilterDialog extends DialogFragment {
    /**
     * Display labels, built once and cached; index 0 is always the 'all' label and the entries
     * after it are sorted.
     */
    private String[] availableJobRoles;
    /**
     * Checked state per entry of availableJobRoles. It is handed to the builder and updated by
     * hand whenever the click handler changes rows other than the one tapped.
     */
    private boolean[] listViewSelectedJobRolesInternalCounter;
    /**
     * Indices into availableJobRoles of the checked entries, in the order they were checked; the
     * positive button saves names in this order.
     */
    private ArrayList<Integer> selectedJobRolesIndex;
    private static String SHARED_PREFERENCE_NAME = "last_searched_job_roles";
    private SearchMultiJobRolesFilterListener mListener;
    /**
     * Set only by the positive button, so onDismiss can tell an apply from every other way of
     * closing.
     */
    private boolean submitted;
    /**
     * Fetched lazily by getDBHelper and given back by releaseDBHelper; non-null means a helper
     * reference is currently held.
     */
    private DatabaseHelper databaseHelper = null;
    AlertDialog builder;
    /**
     * Static so that the static getLastSearchedJobRoleIds can give getDBHelper a context for a
     * throwaway instance that has no activity.
     */
    private static SearchActivity mActivity;

    public interface SearchMultiJobRolesFilterListener {
        void onApplyJobRolesFilter();
        void onCancelJobRolesFilter();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // A back press, a tap outside, the negative button or the dismiss in onPause all arrive
        // here without submitted set, so each reports a cancel.
        if (!submitted) {
            mListener.onCancelJobRolesFilter();
        }
        super.onDismiss(dialog);
    }

    // Dismiss the dialog if it is still showing when the fragment pauses
    @Override
    public void onPause() {
        super.onPause();
        if (builder != null && builder.isShowing()) {
            builder.dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The listener is the target fragment, so the caller must call setTargetFragment with a
        // fragment that implements the listener before the dialog is shown.
        mListener = (SearchMultiJobRolesFilterListener) getTargetFragment();
        // Created here, before onCreateDialog runs, because getSelectedJobRoles adds the saved
        // selections to it.
        selectedJobRolesIndex = new ArrayList<Integer>();

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getJobRoleArray(); // Initialize dbhelper instance
    }

    /**
     * The created dialog is kept in builder so onPause can dismiss it. The checked array comes
     * from getSelectedJobRoles, which also seeds selectedJobRolesIndex from the saved names.
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        return builder = new AlertDialog.Builder(getActivity())
                .setTitle(getActivity().getString(R.string.fragment_job_type_dialog))
                .setMultiChoiceItems(this.getAvailableJobRoles(), this.getSelectedJobRoles(), new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        // The index list is updated first; the branches below then fix up the
                        // 'all' row at index 0.
                        if (isChecked) {
                            selectedJobRolesIndex.add(which);
                        } else if (selectedJobRolesIndex.contains(which)) {
                            // Integer.valueOf makes remove drop the value, not the element at that
                            // position; the same holds for the removal of 0 below.
                            selectedJobRolesIndex.remove(Integer.valueOf(which));
                        }

                        ListView dialogList = ((AlertDialog) dialog).getListView();
                        // Don't allow 'All Role' filter & others filter to be selected together
                        if (which == 0 && isChecked) {
                            // Example: the list holds [2,5] and the user checks row 0, giving
                            // [2,5,0]. Rows 2 and 5 are unchecked in the array and on screen, and
                            // the list becomes [0].
                            for(Integer index: selectedJobRolesIndex) {
                                if(index > 0) {
                                    listViewSelectedJobRolesInternalCounter[index] = false;
                                    dialogList.setItemChecked(index, false);
                                }
                            }
                            selectedJobRolesIndex.clear();
                            selectedJobRolesIndex.add(0);
                        }
                        // If nothing selected, 'All Role' becomes selected by default
                        else if (selectedJobRolesIndex.size() == 0) {
                            // Example: the list holds [4] and the user unchecks row 4, leaving it
                            // empty, so row 0 is checked again. Unchecking row 0 while it is the
                            // only choice ends the same way, so 'all' cannot be left unchecked
                            // with nothing else.
                            selectedJobRolesIndex.add(0);
                            listViewSelectedJobRolesInternalCounter[0] = true;
                            dialogList.setItemChecked(0, true);
                        }
                        // If others filter is selected, 'All Role' is deselected
                        else {
                            // Reached when a specific row changes and others remain checked.
                            // Example: [0], user checks row 3, giving [0,3]; index 0 is removed
                            // and row 0 unchecked, leaving [3].
                            selectedJobRolesIndex.remove(Integer.valueOf(0));
                            listViewSelectedJobRolesInternalCounter[0] = false;
                            dialogList.setItemChecked(0, false);
                        }
                    }
                })
                .setPositiveButton(getActivity().getString(R.string.okay_btn), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ArrayList<String> selectedJobRolesStrings = new ArrayList<String>();

                        StringBuilder preferences = new StringBuilder();

                        // Each checked index is mapped to its label and joined with ':' in
                        // selection order; for example, indices [3,1] are saved as label 3, then
                        // ':', then label 1.
                        for(int i = 0; i < selectedJobRolesIndex.size(); i ++) {
                            selectedJobRolesStrings.add(availableJobRoles[selectedJobRolesIndex.get(i)]);

                            if(preferences.length() > 0) {
                                preferences.append(":");
                            }

                            preferences.append(availableJobRoles[selectedJobRolesIndex.get(i)]);
                        }

                        Pref.setMyStringPref(getActivity(), SHARED_PREFERENCE_NAME, preferences.toString());

                        // Set before notifying the listener so the dismiss that follows the button
                        // does not also report a cancel.
                        submitted = true;
                        mListener.onApplyJobRolesFilter();
                    }
                }).setNegativeButton(getActivity().getString(R.string.confirmation_no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        mListener.onCancelJobRolesFilter();
                    }
                }).create();
    }

    /**
     * Splits the saved string on ':'. When nothing is saved yet, the 'all' label is stored first
     * and returned as the only element.
     */
    public static String[] getLastSearchedJobRoles(Context context) {
        String preferencesJobRoles = Pref.getMyStringPref(context, SHARED_PREFERENCE_NAME);

        if (preferencesJobRoles.equals(Pref.EMPTY_STRING)) {
            Pref.setMyStringPref(context, SHARED_PREFERENCE_NAME, context.getResources().getString(R.string.search_all));
            preferencesJobRoles = context.getResources().getString(R.string.search_all);
        }

        return preferencesJobRoles.split(":");
    }
    
    // keep a context for database access when no activity is attached
    private static void setContext(Context con) {
    	// The cast requires the context to be a SearchActivity; any other context throws
    	// ClassCastException.
    	mActivity=(SearchActivity)con;
    }
    /**
     * Returns one ID per saved role name, in saved order. A throwaway instance is used only to
     * reach the database through the static context; its helper and that context are let go
     * afterwards.
     */
    public static ArrayList<Integer> getLastSearchedJobRoleIds(Context context) {
        String[] jobRoles = getLastSearchedJobRoles(context);
        ArrayList<Integer> jobRoleIds = new ArrayList<Integer>();
        
        setContext(context);

        SearchMultiJobRolesFilterDialog obj = new SearchMultiJobRolesFilterDialog();
        SparseArray<String> job_category_map = obj.getJobRoleArray();

        for(String jobRole: jobRoles) {
            // Each saved name, including the 'all' label when it is saved, is passed with the
            // ID-to-name map to Utility.findJobCategoryID, and the result is converted with
            // Integer.valueOf.
            jobRoleIds.add(Integer.valueOf(Utility.findJobCategoryID(job_category_map, jobRole)));
        }
        obj.releaseDBHelper();
        mActivity = null;

        return jobRoleIds;
    }

    private CharSequence[] getAvailableJobRoles() {
    	
        if(availableJobRoles == null) {

            // The remaining names are collected, sorted, and only then is the 'all' label inserted
            // at index 0.
            String[] catToHide = {"4", "7"}; // Create Array
            SparseArray<String> job_category_map = getJobRoleArray();
            ArrayList<String> job_category_display_value = Utility.getJobCategoryValues(Utility.hideJobCategory(job_category_map, catToHide));

            // Sorting comes before the insert, so the 'all' label stays first however it is
            // spelled.
            Collections.sort(job_category_display_value);
            job_category_display_value.add(0, getResources().getString(R.string.search_all));

            availableJobRoles = job_category_display_value.toArray(new String[job_category_display_value.size()]);
        }

        return availableJobRoles;
    }

    private boolean[] getSelectedJobRoles() {
        // One flag per label, all false at first; only the labels found among the saved names are
        // set to true.
        listViewSelectedJobRolesInternalCounter = new boolean[this.getAvailableJobRoles().length];

        String[] lastSearchedJobRoles = getLastSearchedJobRoles(getActivity());
        List<String> selectedJobRolesList = Arrays.asList(lastSearchedJobRoles);

        // Matching is by exact label text, so a saved name missing from the current list is left
        // unchecked and is not added to selectedJobRolesIndex.
        for(int i = 0; i < getAvailableJobRoles().length; i ++) {
            if(selectedJobRolesList.contains(getAvailableJobRoles()[i])) {
                selectedJobRolesIndex.add(i);
                listViewSelectedJobRolesInternalCounter[i] = true;
            }
        }

        return listViewSelectedJobRolesInternalCounter;
    }
    
    @Override 
   public void onDestroy() {
      super.onDestroy();
      // Gives back the helper reference taken by getDBHelper when the fragment is destroyed.
      releaseDBHelper();
   }

 private void releaseDBHelper() {
      // The null check pairs each getHelper with one releaseHelper; a second call does nothing.
      if (databaseHelper != null) {
          OpenHelperManager.releaseHelper();
          databaseHelper = null;
      }
  }
   private DatabaseHelper getDBHelper() {
      if (databaseHelper == null) {
          // When no activity is attached, as with the throwaway instance in
          // getLastSearchedJobRoleIds, the static mActivity supplies the context.
          if(getActivity() == null){
            databaseHelper = OpenHelperManager.getHelper(mActivity, DatabaseHelper.class);
          }else {
              databaseHelper = OpenHelperManager.getHelper(getActivity(), DatabaseHelper.class);
          }
      }
      return databaseHelper;
  }
      // method to retrieve the available job roles from the local db
    public SparseArray<String> getJobRoleArray(){
    	// Makes sure databaseHelper is set; the dao is then read from the field, not from the
    	// return value.
    	getDBHelper();
        RuntimeExceptionDao<JobRoleTable, Integer> dao = databaseHelper.getJobRoleTableDao();

        int totalCategory = (int) dao.countOf();
        List<String> roleArrayList = new ArrayList<String>();
        SparseArray<String> outputArray = new SparseArray<String>(totalCategory);
        List<JobRoleTable> listOfRole = dao.queryForAll();

        // An empty table yields an empty map.
        if(listOfRole.size() != 0) {
            for(int i=0; i<totalCategory; i++) {
            	// Each role is keyed by its ID, parsed from getroleID, and its name is passed
            	// through Utility.firstUpperAndTrim.
            	int roleID = Integer.valueOf(listOfRole.get(i).getroleID());
                String roleName = listOfRole.get(i).getRoleName();
                outputArray.put(roleID, Utility.firstUpperAndTrim(roleName));
            }
        }

        return  outputArray;
    }
}
