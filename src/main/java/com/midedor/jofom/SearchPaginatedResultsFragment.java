/*
 * Shows job search results in a list that can ask for more pages as the user scrolls. The first
 * results come from the 'filtered_job' parcelable list in the fragment arguments. Later pages
 * arrive through update_list, which replaces or appends to result_list, the list behind the
 * adapter. When the list asks for more, the host activity, which must implement
 * OnMoreDataListener, is asked for data only if the network is online. Tapping a row opens
 * ViewJobActivity with that job's ID.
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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.costum.android.widget.LoadMoreListView;
import com.midedor.adapter.JobAdEndlessAdapter;
import com.midedor.helper.Utility;
import com.midedor.interfaces.OnMoreDataListener;
import com.midedor.model.JobAdModel;

import java.util.ArrayList;

public class SearchPaginatedResultsFragment extends Fragment {

    private static final String FRAGMENT_NAME = "PaginateResultFragment";
    LoadMoreListView list;
    ProgressBar loading;
    RelativeLayout empty_message_layout;
    JobAdEndlessAdapter adapter;
    /**
     * Backing list shared with the adapter. In this class it is only changed in place and the
     * adapter notified, never replaced, so the adapter keeps seeing the current data.
     */
    ArrayList<JobAdModel> result_list = new ArrayList<JobAdModel>();
    OnMoreDataListener mCallback;
    private SearchActivity mActivity;

    @Override  
    public View onCreateView(LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) { 
        View rootView = inflater.inflate(R.layout.fragment_paginate_search_result_filter, container, false);
        setup_view(rootView);
        return rootView;
    }
    
    /**
     * true shows the spinner and hides the empty message; false only hides the spinner and leaves
     * the empty message as it is.
     */
    public void load_animation(Boolean toShow){
		/* Change listview state */
    	if(toShow){
    		empty_message_layout.setVisibility(View.GONE);
    		loading.setVisibility(View.VISIBLE);

    	}else{
    		loading.setVisibility(View.GONE);
    	}
	}
    public void close_load_more() {
    	// list is null until onCreateView has run, so both methods do nothing before the view
    	// exists.
    	if(list != null){
    		list.onLoadMoreComplete();
    	}
    }
    public void no_result(){
    	if(list != null){
			// The list is emptied and redrawn before the empty message is shown, so stale rows do
			// not show behind it.
			result_list.clear();
    		adapter.notifyDataSetChanged();// update the view
    		loading.setVisibility(View.GONE);// hide the loading indicator
    		empty_message_layout.setVisibility(View.VISIBLE);// show the empty message
    		
    	}
    }
	/**
	 * clear_list true replaces every current result with the new page; false appends the page.
	 * Either way the load-more footer is closed. It has no null check, so it needs the view from
	 * onCreateView.
	 */
	public void update_list(ArrayList<JobAdModel> paginated_result, Boolean clear_list){
		loading.setVisibility(View.GONE);
		empty_message_layout.setVisibility(View.GONE);
		
		if(clear_list){
			result_list.clear();// clear the result
			result_list.addAll(paginated_result);// populate the list
			adapter.notifyDataSetChanged();//update the view
		}else{

			result_list.addAll(paginated_result);// populate the list
			adapter.notifyDataSetChanged();
		}
		list.onLoadMoreComplete();
    }
    
    @Override 
    public void onActivityCreated(Bundle savedInstanceState) {  
    	super.onActivityCreated(savedInstanceState);
        // Both steps use the views found in onCreateView, which runs before onActivityCreated.
        setup_bundle();
        setup_listener();
    }

    public void setup_view(View rootView){
		list = (LoadMoreListView)rootView.findViewById(R.id.result_list);	
		loading = (ProgressBar)rootView.findViewById(R.id.loading_progress);
    	// The adapter is built on result_list itself, so later edits show after
    	// notifyDataSetChanged.
    	adapter = new JobAdEndlessAdapter(getActivity(), result_list);
    	list.setAdapter(adapter);
    	// The spinner starts visible and stays visible until setup_bundle, update_list or
    	// no_result hides it.
    	loading.setVisibility(View.VISIBLE);
    	empty_message_layout=(RelativeLayout)rootView.findViewById(R.id.empty_message_layout);
    }
    
    public void setup_bundle(){   
    	loading.setVisibility(View.VISIBLE);
    	Bundle args = getArguments();
    	// Earlier contents are dropped so that running this again does not duplicate results.
    	result_list.clear();
    	// Without a 'filtered_job' list the spinner stays visible until update_list or no_result
    	// is called.
    	if (args != null && args.<JobAdModel>getParcelableArrayList("filtered_job") != null) {
            ArrayList<JobAdModel> temp = args.getParcelableArrayList("filtered_job");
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
                    // The position indexes result_list directly; if it is out of range, the catch
                    // shows a toast through mActivity instead of opening the job.
                    intent.putExtra("jobID", String.valueOf(result_list.get(position).getJobID()));
                    startActivity(intent);
                    
                } catch (IndexOutOfBoundsException e) {

                    Utility.showToast(mActivity, mActivity.getString(R.string.sorry_problem_with_results), Toast.LENGTH_SHORT);
                }
            }
        });
    	list.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
			
			@Override
			public void onLoadMore() {
				// request the next page only when online, otherwise stop the load-more indicator
                if(Utility.isNetworkOnline(getActivity())){
                	mCallback.onRequestNewData();
                }else{
                	list.onLoadMoreComplete();
                }
                
			}
		});
    }
    


    @Override
    public void onAttach(Activity activity) {  
        // mActivity is set only when the host is a SearchActivity; the error toast uses it.
        if (activity instanceof SearchActivity) {
			mActivity = (SearchActivity) activity;
		}
        
        // Fails at attach time with a clearer message when the host does not implement
        // OnMoreDataListener, which onLoadMore needs.
        try {
            mCallback = (OnMoreDataListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnMoreDataListener");
        }
        super.onAttach(activity);
    }
}
