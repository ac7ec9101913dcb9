/*
 * Shows a fixed list of job search results, passed in the fragment arguments under 'filtered_job',
 * with no paging. onCreateView finds the views and binds the adapter to result_list.
 * onActivityCreated then copies the arguments into that list and sets the click handler. Tapping a
 * row opens ViewJobActivity with that job's ID and 'SearchActivity' as its origin.
 */
package com.midedor.jofom;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.midedor.adapter.JobAdEndlessAdapter;
import com.midedor.helper.Utility;
import com.midedor.model.JobAdModel;

import java.util.ArrayList;

public class SearchResultsFragment extends Fragment {

	ListView list;
    ProgressBar loading;
    RelativeLayout empty_message_layout;
    JobAdEndlessAdapter adapter;
    /**
     * Backing list for the adapter, only changed in place so the adapter keeps the same reference.
     */
    ArrayList<JobAdModel> result_list = new ArrayList<JobAdModel>();
    private SearchActivity mActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_search_result_filter, container, false);
        setup_view(rootView);
        return rootView;
    }



    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
        setup_bundle();
        setup_listener();
    }

    public void setup_view(View rootView){
		list = (ListView)rootView.findViewById(R.id.result_list);
		loading = (ProgressBar)rootView.findViewById(R.id.loading_progress);
		adapter = new JobAdEndlessAdapter(getActivity(), result_list);
    	list.setAdapter(adapter);
    	// The spinner stays visible until setup_bundle finds the arguments; with no 'filtered_job'
    	// list it is not hidden.
    	loading.setVisibility(View.VISIBLE);
    	empty_message_layout=(RelativeLayout)rootView.findViewById(R.id.empty_message_layout);
    }

    public void setup_bundle(){
    	loading.setVisibility(View.VISIBLE);
    	Bundle args = getArguments();
    	result_list.clear();
    	if (args != null && args.<JobAdModel>getParcelableArrayList("filtered_job") != null) {
            ArrayList<JobAdModel> temp = args.getParcelableArrayList("filtered_job");
            // A non-empty list fills the results and hides the spinner; an empty one hides the
            // spinner and shows the empty message instead.
            if(temp.size() > 0) {
                for(JobAdModel data : temp){
                    result_list.add(data);
                }
                loading.setVisibility(View.GONE);
            } else if(temp.size() <= 0){
            	loading.setVisibility(View.GONE);
                empty_message_layout.setVisibility(View.VISIBLE);
            }
            adapter.notifyDataSetChanged();
        }
    }

    public void setup_listener(){
    	list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override

            public void onItemClick ( AdapterView < ? > parent, View arg1, int position, long arg3)  {
                try {   // Must have try-catch to catch out-of-bound exception

                    Intent intent = new Intent(getActivity(), ViewJobActivity.class);
                    intent.putExtra("from", "SearchActivity");
                    // The ID is sent as a String. An out-of-range position shows a toast through
                    // mActivity instead of opening the job.
                    intent.putExtra("jobID", String.valueOf(result_list.get(position).getJobID()));
                    startActivity(intent);

                } catch (IndexOutOfBoundsException e) {

                    Utility.showToast(mActivity, mActivity.getString(R.string.sorry_problem_with_results), Toast.LENGTH_SHORT);
                }
            }
        });
    }


    @Override
    public void onAttach(Activity activity) {
        // mActivity stays null for other hosts, and the error toast in the click handler needs it.
        if (activity instanceof SearchActivity) {
			mActivity = (SearchActivity) activity;
		}

        super.onAttach(activity);
    }
}
