/*
 * Lets the user pick a job's working address from autocomplete suggestions, then returns the
 * updated JobModel to the caller as the activity result. The hosting activity records the caller's
 * name from the "from" extra and uses it to route the Up button. Its fragment reads the job from
 * the "job_data" extra, prefills the field, and on Next looks up the typed text among the last
 * suggestions. Suggestions come from the adapter's background filter calling autocomplete(), which
 * also fills two static lists of addresses and references at matching indexes. A match starts a
 * PlacesDetail task, and its onTaskCompleted callback stores the short address and coordinates and
 * finishes the activity.
 */
package com.midedor.jofom;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.midedor.application.GlobalState;
import com.midedor.config.configuration;
import com.midedor.helper.Pref;
import com.midedor.helper.Utility;
import com.midedor.interfaces.OnTaskCompleted;
import com.midedor.model.JobModel;
import com.midedor.task.PlacesDetail;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shell activity that hosts the fragment; fromActivity and trackMe are static, so every instance
 * shares them and they keep the last value set.
 */
public class NearbyLocationActivity extends ActionBarActivity {
	
	private static final String TAG = "NearbyLocationActivity";
	Bundle extras;
	/**
	 * Set only when the intent carries a "from" extra; otherwise it keeps its earlier value, which
	 * is null before any launch sets it.
	 */
	static String fromActivity;
	static Tracker trackMe = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nearby_location);
		setup_extra();
		setup_google_analytic();
		
		// Adds the fragment only on a fresh start; after recreation the fragment manager restores
		// the existing one, and adding again would stack a second copy in the container.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, new PlaceholderFragment()).commit();
		}
	}

	public void setup_extra(){
		extras = getIntent().getExtras();
		
		if(extras != null && extras.getString("from")!=null){
			fromActivity = extras.getString("from");
		}
	}
	
	public void setup_google_analytic() {
		GlobalState gs = ((GlobalState)this.getApplication());
		trackMe = gs.getTracker(GlobalState.TrackerName.APP_TRACKER);
	}
	
	@Override
	  public void onStart() {
	    super.onStart();
	    // Analytics start and stop are reported in onStart and onStop so the screen's visible time
	    // is tracked as a pair.
	    GoogleAnalytics.getInstance(this).reportActivityStart(this);
	  }

	  @Override
	  public void onStop() {
	    super.onStop();
	    GoogleAnalytics.getInstance(this).reportActivityStop(this);
	  }
	
	@Override
	public void onResume(){
		super.onResume();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.no_menu, menu);
		
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		// Up goes back through Utility.activityRoute to whichever of the two known callers started
		// this screen; any other caller value makes Up do nothing, yet the event is still consumed
		// because result stays true.
		if (item.getItemId() == android.R.id.home) {
			if(fromActivity.equals("RepostJobActivity")){
				Utility.activityRoute(fromActivity, "RepostJobActivity", NearbyLocationActivity.this);
			}
			else if(fromActivity.equals(PostJobActivity.TAG)){
				Utility.activityRoute(fromActivity, PostJobActivity.TAG, NearbyLocationActivity.this);
			}
		}else {
			result = super.onOptionsItemSelected(item);
		}
				
		return result;
	}

	/**
	 * A placeholder fragment containing a simple view.
	 */
	public static class PlaceholderFragment extends Fragment implements OnTaskCompleted {

		/**
		 * The job being edited, taken from the "job_data" extra or created empty; it is the object
		 * that sent_back returns.
		 */
		JobModel new_job;
		Button next_btn;
		AutoCompleteTextView autocomplete_add;
		AlertDialog.Builder builder;
		/**
		 * Upper-case country code set in setup_default and read by the static autocomplete(),
		 * which has no fragment instance and runs on the filter's worker thread.
		 */
		static String countryISO = "";
		
		/**
		 * Both lists are filled by autocomplete() from the same predictions array, so index i of
		 * one pairs with index i of the other, and the Next handler relies on that. Being static,
		 * they hold the last parsed response across fragment instances.
		 */
		static ArrayList<String> places_address_list;
		static ArrayList<String> places_reference_list;
		PlacesDetail places_detail = null;
		
		ProgressDialog progressDialog;
		
		/**
		 * Set in onAttach, which runs before onCreateView, so the setup methods can use it as
		 * their Context.
		 */
		Activity mActivity = null;

		public PlaceholderFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			// Order matters: views must exist before the listener and adapter attach, the job must
			// be loaded before setup_default and filled_variable read its address, and
			// filled_variable runs last so a saved job address overrides the preference default.
			View rootView = inflater.inflate(R.layout.fragment_nearby_location,
					container, false);
			
			setup_view(rootView);
			setup_extras();
			setup_listener();
			setup_adapter();
			setup_default();
			filled_variable();
			
			return rootView;
		}

		@Override
		public void onAttach(Activity activity) {
			super.onAttach(activity);
			mActivity = activity;
		}
		
		@Override
		public void onResume() {
			super.onResume();
			// Re-enables Next, which the click handler disables while a detail lookup runs.
			if(next_btn!=null){
				next_btn.setEnabled(true);
			}
		}
		
		@Override
		public void onPause (){
			super.onPause();
			
			// Dismisses the loading dialog so it is not left showing over a paused screen.
			if (progressDialog!=null){
				progressDialog.dismiss();
			}
		}
		
		public void setup_default() {
			// Runs only when the job has no address. A saved "nearby_address" preference fills the
			// field, but the value "default" clears it and shows the hint instead; a missing
			// preference leaves the field untouched.
			if(new_job.getWorkingAddress() == null){
				String nearby_address = Pref.getMyStringPref(mActivity, "nearby_address");
				if(nearby_address != null){
					if(!nearby_address.equals("default")){
						autocomplete_add.setText(nearby_address);
					} else {
						autocomplete_add.setText("");
						autocomplete_add.setHint(mActivity.getString(R.string.location_hint));
					}
				}
			}
			
			// Runs every time, so autocomplete queries use the user's current country for both the
			// component filter and the language.
			countryISO = Utility.getUserSelectedCountry(mActivity).toUpperCase();
		}
		
		/**
		 * Hands the job back through the activity result under "job_data" and closes the screen.
		 */
		public void sent_back() {
				Intent returnIntent = new Intent();
				returnIntent.putExtra("job_data", new_job);
				mActivity.setResult(RESULT_OK, returnIntent);
				mActivity.finish();
		}

		public void setup_adapter(){
			autocomplete_add.setAdapter(new PlacesAutoCompleteAdapter(mActivity, R.layout.adapter_autocomplete_location));
	    }
	    
		public void setup_view(View rootView) {
			autocomplete_add = (AutoCompleteTextView)rootView.findViewById(R.id.autocomplete_address);
			next_btn = (Button) rootView.findViewById(R.id.next_btn);
			builder = new AlertDialog.Builder(mActivity);
			
			progressDialog = new ProgressDialog(mActivity);
		}
		
		public void setup_extras() {
			Bundle extras = mActivity.getIntent().getExtras();

			// A passed-in job replaces the field; otherwise an empty JobModel is used, so later
			// getters and setters always have an object.
			if (extras != null && extras.getParcelable("job_data") != null){
				new_job = null;
				new_job = (JobModel) extras.getParcelable("job_data");
			} else {
				new_job = new JobModel();
			}

		}
		
		/**
		 * Starts the detail lookup asynchronously with this fragment as the callback; the result
		 * arrives in onTaskCompleted.
		 */
		public void get_places_coordinates(String reference_id){
			if(reference_id!=null){
				places_detail = new PlacesDetail(this);
				places_detail.execute(reference_id);
			}
		}
		
		/**
		 * Non-cancelable spinner, so the user cannot dismiss it mid-lookup; onTaskCompleted or
		 * onPause closes it.
		 */
		public void open_loading_dialog(){
			progressDialog.setTitle(mActivity.getResources().getString(R.string.nearby_location_activity_getting_location));
			progressDialog.setCancelable(false);
			progressDialog.setIndeterminate(false);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			
			progressDialog.show();
		}
		
		public void close_loading_dialog(){
			progressDialog.dismiss();
		}

		public void setup_listener() {
			
			next_btn.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					// The typed text is stored on the job before validation, so the job holds it
					// even when an alert stops the flow.
					new_job.setWorkingAddress(autocomplete_add.getText().toString());
					
					// Rejects empty text, then text of one or two characters: for example "ab"
					// (length 2) gets the "write more" alert, while "abc" goes on to matching.
					if(autocomplete_add.getText().toString().length()==0){
						builder.setTitle(getResources().getString(R.string.header_alert));
						builder.setMessage(getResources().getString(R.string.cannot_be_empty));
						builder.setPositiveButton(getResources().getString(R.string.confirmation_ok), null);
						builder.create().show();
					}
					else if(autocomplete_add.getText().toString().length()<=2){
						builder.setTitle(getResources().getString(R.string.header_alert));
						builder.setMessage(getResources().getString(R.string.please_write_more));
						builder.setPositiveButton(getResources().getString(R.string.confirmation_ok), null);
						builder.create().show();
					}
					else{
						Boolean match = false;
						// Matching is exact after both sides are trimmed and lower-cased, so "
						// Main St " matches "main st" but a partial address does not.
						String selected_address = autocomplete_add.getText().toString().trim().toLowerCase();
						if(places_address_list!=null){
							// The loop does not stop at the first hit, so each entry equal to the
							// text starts its own lookup with the reference at the same index.
							for(int i=0;i<places_address_list.size();i++){
								if(places_address_list.get(i).trim().toLowerCase().equals(selected_address)){
									Log.e(TAG, "match");
									match = true;
									next_btn.setEnabled(false);
									if(progressDialog!=null){
										open_loading_dialog();
									}
									get_places_coordinates(places_reference_list.get(i));
								}
							}
						}
						else {
							// No suggestions have been parsed yet, so there is nothing to match
							// against.
							builder.setTitle(getResources().getString(R.string.header_alert));
							builder.setMessage(getResources().getString(R.string.item_not_found));
							builder.setPositiveButton(getResources().getString(R.string.confirmation_ok), null);
							builder.create().show();
						}
						
						// With no suggestions loaded the dialog above says so, and no second one shows.
						if(!match && places_address_list!=null){
							Log.e(TAG, "not match");
							builder.setTitle(getResources().getString(R.string.header_alert));
							builder.setMessage(getResources().getString(R.string.proper_address));
							builder.setPositiveButton(getResources().getString(R.string.confirmation_ok), null);
							builder.create().show();
						}
					}
					
				}
				
			});

		}
		
		public void filled_variable() {
			// Prefills the field with the job's saved address, overriding whatever setup_default
			// placed there.
			if (new_job.getWorkingAddress() != null) {
				autocomplete_add.setText(new_job.getWorkingAddress());
			}
		}
		
		/**
		 * Its data lives in resultList, which the filter replaces on each query instead of using
		 * ArrayAdapter's own list; this is why getCount and getItem are overridden.
		 */
		private static class PlacesAutoCompleteAdapter extends ArrayAdapter<String> implements Filterable {
	        private ArrayList<String> resultList;
	        private Context mContext;
	        
	        public PlacesAutoCompleteAdapter(Context context, int textViewResourceId) {
	            super(context, textViewResourceId);
	            mContext = context;
	        }
	        @Override
	        public int getCount() {
	        	// Before the first query resultList is null; catching the exception keeps the
	        	// count at 0, so the dropdown stays empty.
	        	int count = 0;
	        	
	        	try{
	        		count = resultList.size();
	        	}
	        	catch(NullPointerException e){
	        		e.printStackTrace();
	        	}
	        	
	        	return count;
	        }

	        @Override
	        public String getItem(int index) {
	        	// An index outside the current list shows a toast and yields an empty string
	        	// instead of throwing.
	        	String returnAddress = "";
	        	
	        	try{
	            	returnAddress = resultList.get(index);
	            } catch(IndexOutOfBoundsException e){
	    			Utility.showToast(mContext, mContext.getString(R.string.something_went_wrong_pls_report), Toast.LENGTH_SHORT);
	            }
	        	
	            return returnAddress;
	        }

	        @Override
	        public Filter getFilter() {
	            // performFiltering runs on a worker thread, so the blocking network call in
	            // autocomplete() stays off the UI thread; publishResults then runs on the UI
	            // thread.
	            Filter filter = new Filter() {
	                @Override
	                protected FilterResults performFiltering(CharSequence constraint) {
	                    FilterResults filterResults = new FilterResults();
	                    // A null constraint returns empty results with count 0, which
	                    // publishResults treats as invalid data.
	                    if (constraint != null) {
	                        // Retrieve the autocomplete results and store them into the arraylist
	                        resultList = autocomplete(constraint.toString());
	                        
	                        //checks for results if nothing found
	                        if(resultList.size()==0){
	                        	// An empty prediction list becomes one "no address found" row, so
	                        	// the dropdown shows the message. That row was added after
	                        	// autocomplete copied places_address_list, so choosing it does not
	                        	// match on Next.
	                        	resultList.add(mContext.getResources().getString(R.string.no_address_found));
	                        }

	                        // Saves the returned set of results into filterResults
	                        filterResults.values = resultList;
	                        filterResults.count = resultList.size();
	                    }
	                    return filterResults;
	                }

	                @Override
	                protected void publishResults(CharSequence constraint, FilterResults results) {
	                    // A positive count redraws the dropdown with the new list; otherwise the
	                    // adapter reports its data as invalid.
	                    if (results != null && results.count > 0) {
	                        notifyDataSetChanged();
	                    }
	                    else {
	                        notifyDataSetInvalidated();
	                    }
	                }};
	            return filter;
	        }
	    }

		/**
		 * Blocking query to the Places autocomplete endpoint that returns each prediction's
		 * description in response order. It returns null on a malformed URL or connection failure,
		 * and null or a partly built list if the JSON cannot be parsed. A full parse also replaces
		 * places_address_list and places_reference_list.
		 */
		private static ArrayList<String> autocomplete(String input) {
	        ArrayList<String> resultList = null;
	        HttpURLConnection conn = null;
	        StringBuilder jsonResults = new StringBuilder();
	        try {
	        	// For example, with countryISO "US" the query gains
	        	// "&components=country:US&language=us".
	        	String components = "&components=country:"+countryISO;
	        	String language = "&language="+countryISO.toLowerCase();
	        	// URL-encodes the typed text so spaces and symbols survive in the query string.
	        	String encoded_input = "&input=" + URLEncoder.encode(input,"utf8");
	            URL url = new URL(configuration.PLACES_URL + "autocomplete/json?sensor=false&key=YOUR_PLACES_API_KEY"
	            		+ components + language + encoded_input);
	            conn = (HttpURLConnection) url.openConnection();
	            InputStreamReader in = new InputStreamReader(conn.getInputStream());
	            // Load the results into a StringBuilder
	            int read;
	            // Reads the response in 1024-character chunks until read returns -1 at end of
	            // stream.
	            char[] buff = new char[1024];
	            while ((read = in.read(buff)) != -1) {
	                jsonResults.append(buff, 0, read);
	            }
	        } catch (MalformedURLException e) {
	            Log.e(TAG, "Error processing Places API URL", e);
	            return resultList;
	        } catch (IOException e) {
	            Log.e(TAG, "Error connecting to Places API", e);
	            return resultList;
	        } finally {
	            // The finally block disconnects on every path, including the early returns in the
	            // catch blocks.
	            if (conn != null) {
	                conn.disconnect();
	            }
	        }

	        try {
	            // Create a JSON object hierarchy from the results
	            JSONObject jsonObj = new JSONObject(jsonResults.toString());
	            
	            JSONArray predsJsonArray = jsonObj.getJSONArray("predictions");
	            // Extract the Place descriptions from the results
	            resultList = new ArrayList<String>(predsJsonArray.length());
	            for (int i = 0; i < predsJsonArray.length(); i++) {
	                resultList.add(predsJsonArray.getJSONObject(i).getString("description"));
	            }
	            
	            // Copied into its own list, so later changes to resultList, such as the filter's
	            // "no address found" row, never reach the list used for matching.
	            places_address_list = new ArrayList<String>(resultList);
	            
	            // References are read in the same index order as the descriptions, which keeps the
	            // two lists aligned.
	            places_reference_list = new ArrayList<String>();
	            for(int i=0;i< predsJsonArray.length();i ++){
	            	places_reference_list.add(predsJsonArray.getJSONObject(i).getString("reference"));
	            }
	            
	            
	        } catch (JSONException e) {
	            Log.e(TAG, "Cannot process JSON results", e);
	        }

	        return resultList;
	    }

		/**
		 * A null result closes the dialog and makes Next usable again, so the lookup can be
		 * retried. On success, indexes 1, 2 and 3 hold the short address, latitude and longitude;
		 * index 0 is not read here.
		 */
		@Override
		public void onTaskCompleted(ArrayList<String> results) {
			
			// The dialog closes on both success and failure, before the result is inspected.
			if(progressDialog!=null){
				close_loading_dialog();
			}
			
			if (results!=null){
				//success get places detail
				
				new_job.setWorkingAddress(autocomplete_add.getText().toString());
				new_job.setShortAddress(results.get(1));
				new_job.setLatitude(results.get(2));
				new_job.setLongitude(results.get(3));
				next_btn.setEnabled(true);
				// sent_back finishes the activity, so Next is re-enabled first and nothing runs
				// after it.
				sent_back();
			} else {
				next_btn.setEnabled(true);
			}
			
		}
	}

}
