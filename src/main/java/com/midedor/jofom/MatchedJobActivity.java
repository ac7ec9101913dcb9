/*
 * Shows the jobs matched for the user. The activity hosts one fragment that fetches matches from
 * the "job/matched_job" endpoint, turns each JSON item into a JobDataTable and then into a
 * JobAdModel row for the list. The activity owns the action-bar job counter, which the fragment
 * updates through setNotifCount. It also owns the Up button, whose target depends on the static
 * fromActivity that the fragment sets from the launching intent's "from" extra. The fragment must
 * be attached before its views are built, because setup_view and setup_extra read mActivity, and
 * the fetch starts only once the views exist.
 */
package com.midedor.jofom;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.NavUtils;
import android.support.v4.view.MenuItemCompat;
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
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.midedor.adapter.JobAdEndlessAdapter;
import com.midedor.application.GlobalState;
import com.midedor.database.JobDataTable;
import com.midedor.helper.Utility;
import com.midedor.model.JobAdModel;
import com.midedor.restManager.JofomRestClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the badge state and navigation; fromActivity and trackMe are static, so every instance
 * shares their values and they outlive a single activity.
 */
public class MatchedJobActivity extends ActionBarActivity {
	private static final String TAG = "MatchedJobActivity";
	Menu nMenu;
	Button notifCount;
	/**
	 * Read only when the menu is rebuilt, so a new count must go through setNotifCount to reach
	 * the badge.
	 */
	int mNotifCount = 0;
	/**
	 * Written only by PlaceholderFragment.setup_extra and read by Up navigation; a value other
	 * than "MainActivity" or "SearchActivity" gives Up no target.
	 */
	static String fromActivity;
	/**
	 * Set in onCreate by setup_google_analytic, before returnMainScreen can send events through
	 * it.
	 */
	static Tracker trackMe = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_matched_job);
		
		setup_google_analytic();
		
		// The fragment is added only on a fresh start; after recreation the fragment manager
		// restores the one already in R.id.container.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, new PlaceholderFragment()).commit();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if(this!=null){
			// Passes the same context that fetch_matched_job gives to JofomRestClient.get.
			JofomRestClient.cancelRequest(this);
		}
	}
	
	public void setup_google_analytic(){
		// Get tracker.
		trackMe = ((GlobalState) this.getApplication()).getTracker(GlobalState.TrackerName.APP_TRACKER);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.matched_job, menu);
		nMenu = menu;
		
		MenuItem mi = menu.findItem(R.id.action_counter);
		// The counter item's action view becomes the feed_update_count layout, and its root is
		// cast to Button, so that root must be a Button.
		MenuItemCompat.setActionView(mi, R.layout.feed_update_count);
		notifCount = (Button) MenuItemCompat.getActionView(mi);
		
		// For example, a count of 0 gives "0 " plus R.string.job and a count of 3 gives "3 " plus
		// R.string.jobs; a count of 1 also takes the R.string.jobs branch.
		if(mNotifCount == 0)
			notifCount.setText("0 " + getResources().getString(R.string.job));
		else
			notifCount.setText(String.valueOf(mNotifCount) + " " + getResources().getString(R.string.jobs));

		return true;
	}

	public void setNotifCount(int count) {
		mNotifCount = count;
		// Invalidating makes the system call onCreateOptionsMenu again, which is the only place
		// the new count is written to the badge.
		supportInvalidateOptionsMenu();
	}

	/**
	 * Logs a button-click event before opening SearchActivity, so trackMe must already have been
	 * set by onCreate.
	 */
	public void returnMainScreen(View id) {
		// Build and send an Event.
		trackMe.send(new HitBuilders.EventBuilder()
				.setCategory(getString(R.string.track_button))
				.setAction(getString(R.string.track_action_click))
				.setLabel(getString(R.string.track_push_job_back_button_label))
				.build());
		
		Intent myIntent = new Intent(this, SearchActivity.class);
		
		startActivity(myIntent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Up navigation returns to the screen this activity was opened from.
		boolean stop_hide = false;

		switch (item.getItemId()) {
		case android.R.id.home:
			// fromActivity is dereferenced directly, so setup_extra must have run before Up is
			// pressed; CLEAR_TOP with SINGLE_TOP reuses an existing instance of the target in the
			// back stack.
			if (fromActivity.equals("MainActivity")) {
				Intent upIntent = new Intent(this, MainActivity.class);
				upIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
				NavUtils.navigateUpTo(this, upIntent);
			} else if (fromActivity.equals("SearchActivity")) {
				Intent upIntent = new Intent(this, SearchActivity.class);
				upIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
				NavUtils.navigateUpTo(this, upIntent);
			}

			// Home is reported as handled even when neither branch matched and nothing navigated.
			stop_hide = true;
			break;
		}

		if (!stop_hide) {
			return super.onOptionsItemSelected(item);
		} else {
			return true;
		}
	}

	/**
	 * A placeholder fragment containing a simple view.
	 */
	public static class PlaceholderFragment extends Fragment {
		/**
		 * Set in onAttach and cleared in onDetach, so code running outside that span sees null.
		 */
		private MatchedJobActivity mActivity;
		
		RelativeLayout loading_layout;
		ListView matched_job_list;
		RelativeLayout no_match_layout;
		JobAdEndlessAdapter adapter;
		/**
		 * Handed to the adapter and read by position in the click listener; job_records_list holds
		 * the parsed rows of the latest response.
		 */
		List<JobAdModel> job_adapter_list = new ArrayList<JobAdModel>();
		List<JobDataTable> job_records_list = new ArrayList<JobDataTable>();
		Bundle extras;

		public PlaceholderFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
									  Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_matched_job,	container, false);

			setup_view(rootView);

			setup_listener();
			setup_extra();
			
			// Each new view starts with the no-match view hidden; the fetch result decides whether
			// it is shown again.
			nothing_found(false);

			return rootView;
		}
		
		@Override
		public void onPause() {
			super.onPause();
			if(getActivity()!=null){
				JofomRestClient.cancelRequest(getActivity());
			}
		}

		public void setup_extra() {
			// Runs after onAttach, so mActivity is the host activity and its launch intent is read
			// here.
			extras = mActivity.getIntent().getExtras();
			// With no extras at all, fromActivity keeps whatever value it held before, MainActivity
			// at first.
			if (extras != null) {
				if (extras.getString("from") != null) {
					fromActivity = extras.getString("from");
				} else {
					fromActivity = "MainActivity";
				}
			} else if (fromActivity == null) {
				fromActivity = "MainActivity";
			}
		}

		@Override
		public void onAttach(Activity activity) {
			super.onAttach(activity);

			// Throws ClassCastException if the fragment is placed in any other activity.
			mActivity = (MatchedJobActivity) activity;
		}

		@Override
		public void onDetach() {
			if (mActivity != null)
				mActivity = null;

			super.onDetach();
		}
		
		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			
			// The fetch starts here because onCreateView has already bound the views that
			// show_loading, nothing_found and update_list use.
			fetch_matched_job();
		}

		public void setup_listener() {
			matched_job_list
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// For example, a click at position 2 sends the job ID of the third
							// JobAdModel as the string extra "jobID", along with "from" set to
							// "MatchedJobActivity".
							Intent intent = new Intent(mActivity,
									ViewJobActivity.class);
							intent.putExtra("from", "MatchedJobActivity");
							intent.putExtra("jobID", String
									.valueOf(job_adapter_list.get(position)
											.getJobID()));
							startActivity(intent);
						}
					});
		}

		public void setup_view(View rootView) {
			matched_job_list = (ListView) rootView
					.findViewById(R.id.matched_job_list);
			
			loading_layout = (RelativeLayout) rootView
					.findViewById(R.id.activity_loading_progress_layout);
			
			no_match_layout = (RelativeLayout) rootView
					.findViewById(R.id.activity_no_match_layout);

			// mActivity is non-null here because onAttach runs before onCreateView.
			adapter = new JobAdEndlessAdapter(mActivity, job_adapter_list);

			matched_job_list.setAdapter(adapter);
		}
		
		public void show_loading(Boolean showLoading) {
			// Before setup_view has run, the layout is null and the call does nothing.
			if(loading_layout != null)
				if(showLoading)
					loading_layout.setVisibility(View.VISIBLE);
				else
					loading_layout.setVisibility(View.GONE);
		}
		
		/**
		 * Each JobDataTable becomes a JobAdModel added to job_adapter_list, with the salary turned
		 * to text (1500 becomes "1500"); the loading view is hidden even when the lists are null.
		 */
		public void update_list(){
			if(job_records_list != null){
				if(job_adapter_list != null && adapter != null){			
					for (JobDataTable job : job_records_list) {
						job_adapter_list.add(new JobAdModel(
								job.getId(),
								job.getJob_position(),
								job.getJob_role_id(),
								job.getJob_role_name(),
								String.valueOf(job.getBare_salary()),
								"nil",
								job.getShort_address(),
								job.getCurrency_type(),
								job.getPayment_type(),
								job.getWalk_in(),
								job.getLast_updated()));
					}
				}
				
				adapter.notifyDataSetChanged();
			}
			
			show_loading(false);
		}
		
		public void nothing_found(Boolean is_visible){
			if(no_match_layout != null){
				if(is_visible){
					show_loading(false);
					no_match_layout.setVisibility(View.VISIBLE);
				} else
					no_match_layout.setVisibility(View.GONE);
			}
		}
		
		public void fetch_matched_job(){
			// Clearing stops rows from an earlier response from being converted again by
			// update_list.
			show_loading(true);
			job_records_list.clear();
			
			// The activity is passed as the request context, the same one both onPause methods
			// pass to cancelRequest.
			JofomRestClient.get("job/matched_job", null, mActivity, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					// Defaults to "failed", so a body with no "status" key falls into the else
					// branch.
					String status = "failed";
					JSONArray items = null;
					
					if (response != null) {
						try { 													
							status = response.getString("status");
							items = response.getJSONArray("data");
						} catch (JSONException e) {
							Log.e(TAG, "No more response items to load");
						}
							
						// A success without a "data" array takes the no-match branch too.
						if(status.equals("success") && items != null){
							// The badge gets the full length of "data" before parsing, so items
							// the loop below drops are still counted.
							if(mActivity != null)
								mActivity.setNotifCount(items.length());
							
							// Each item is parsed on its own. An item with a missing required key
							// or a salary_amount that Integer.parseInt rejects, such as "1500.50",
							// is logged and skipped while the loop goes on. Absent is_rsvp and
							// is_own default to 0, and an absent updated_at defaults to "".
							for(int i=0; i<items.length(); i++){
								try {
									job_records_list.add(new JobDataTable(
											items.getJSONObject(i).getString("id"),
											items.getJSONObject(i).getString("country"),
											items.getJSONObject(i).getString("company_name"),
											null,
											Integer.parseInt(items.getJSONObject(i).getString("salary_amount")),
											items.getJSONObject(i).getString("currency_type"),
											items.getJSONObject(i).getString("payment_type"),
											items.getJSONObject(i).getString("job_role_id"),
											items.getJSONObject(i).getString("job_role_id"),
											items.getJSONObject(i).getString("job_position"),
											items.getJSONObject(i).getString("expectation"),
											items.getJSONObject(i).getString("benefit"),
											items.getJSONObject(i).getString("working_hour"),
											items.getJSONObject(i).getString("contact_person_name"),
											items.getJSONObject(i).getString("contact_person_number"),
											items.getJSONObject(i).getString("interview_address"),
											items.getJSONObject(i).getString("short_address"),
											null,
											null,
											items.getJSONObject(i).optInt("is_rsvp", 0),
											items.getJSONObject(i).optInt("is_own", 0),
											items.getJSONObject(i).optString("updated_at"),
											items.getJSONObject(i).getString("admin_area_level_1"),
											items.getJSONObject(i).getString("admin_area_level_2"),
											items.getJSONObject(i).getString("admin_area_level_3"),
											items.getJSONObject(i).getString("admin_area_level_4")
											));
								} catch (JSONException e) {
									Log.e(TAG, "Caught JSONException");
									e.printStackTrace();
								} catch (NullPointerException e) {
									Log.e(TAG, "Caught NullPointerException");
									e.printStackTrace();
								} catch (NumberFormatException e) {
									Log.e(TAG, "Caught NumberFormatException");
									e.printStackTrace();
								}
							}						
							// Runs even when every item was skipped, so the loading view is
							// replaced by an empty list rather than the no-match view.
							update_list();
						} else {
							// nothing_found(true) also hides the loading view; if the body has no
							// "error" key, only a stack trace is printed.
							nothing_found(true);

							try {
								Log.e(TAG, "Error = " + response.getString("error"));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					// Only an error body reading "not found" shows the no-match view; any other error
					// says the results could not be loaded, and with no network or no body the user
					// gets the offline toast instead. The loading ends in every case.
					show_loading(false);
					if(Utility.isNetworkOnline(mActivity) && errorResponse != null){
						try {
							// A body without "error" makes getString throw, so neither the
							// no-match view nor the toast appears and only the loading view has
							// been hidden.
							if(errorResponse.getString("error").equals("not found")){
								nothing_found(true);
							} else {
								Utility.showToast(mActivity, mActivity.getString(R.string.sorry_problem_with_results), Toast.LENGTH_SHORT);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (NullPointerException e) {
							e.printStackTrace();
						}
						
						Log.e(TAG, "errorResponse = " + errorResponse);
					} else {
						Utility.showNoInternetToast(mActivity);
					}
				}
			});
		}
	}
}
