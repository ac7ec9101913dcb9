/*
 * Runs a job search screen: a search intent's query is saved as a recent suggestion, trimmed and
 * lower-cased, then fetched page by page from the "search/paginate/" endpoint into a load-more
 * list. The query sent last and the next-page parameter from the response metadata are kept in
 * fields, so each load-more call reuses them. A different query resets both and clears the list.
 * Each response is staged in a temporary list that drops job IDs already shown, then appended and
 * the adapter notified. The action bar shows the total job count, a search view limited to
 * letters, digits and spaces, and share and navigation items.
 */
package com.midedor.jofom;

import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;
import android.support.v4.app.NavUtils;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SearchView;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.costum.android.widget.LoadMoreListView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.midedor.adapter.JobAdEndlessAdapter;
import com.midedor.application.GlobalState;
import com.midedor.helper.Utility;
import com.midedor.model.JobAdModel;
import com.midedor.provider.JobSearchRecentSuggestionsProvider;
import com.midedor.restManager.JofomRestClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActionSearch extends ActionBarActivity {

	private static final String TAG = "ActionSearch";
	/**
	 * This is static, so it is shared by all instances. setup_extra sets it only when the intent
	 * has extras, and Up navigation reads it; MainActivity until then.
	 */
	static String fromActivity;
	private boolean active = false;
	ProgressBar preloader;
	TextView preloader_text;
	TextView noMatchTitle, noMatchDesc;
	ImageView noResultSorry;
	Bundle extras;
	SearchView searchViewHandle;
	LoadMoreListView searchList;
	JobAdEndlessAdapter adapter;
	static Button notifCount;
	/**
	 * Total jobs from the last response; it is static and survives new instances, and
	 * onCreateOptionsMenu renders it each time the menu is rebuilt.
	 */
	static int mNotifCount = 0;
	Menu nMenu;
	/**
	 * List passed to the adapter's constructor and read by position on item click; it only grows
	 * by appends and is emptied by renew_view.
	 */
	List<JobAdModel> job_adapter_list = new ArrayList<JobAdModel>();
	/**
	 * Staging list for one response's records; check_duplicate trims it against job_adapter_list
	 * and prepare_data_for_view empties it after appending.
	 */
	List<JobAdModel> job_records_list_temp = new ArrayList<JobAdModel>();
	static Tracker trackMe = null;
	RelativeLayout notice_do_search;
	private String search_query = "";
	/**
	 * The last query sent to the server; load-more and a repeated identical search both reuse it.
	 */
	private String previous_search_query = "";
	/**
	 * Query-string suffix for the next page, taken from metadata next_url; "" before a first
	 * fetch, "none" once the server reports no further page.
	 */
	private String next_fetch_parameter = "";
	/**
	 * True until doSearch runs; onCreateOptionsMenu expands the search view only while it is true,
	 * so a screen opened by a search intent does not expand it.
	 */
	private boolean from_search = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_action_search);

		// setup_view must run before setup_adapter and setup_listener, which both use searchList,
		// and setup_extra must run before any Up press reads fromActivity.
		setup_google_analytic();
		setup_view();
		setup_adapter();
		setup_listener();
		setup_extra();

		// The notice is shown by default; handleIntent hides it only for a search intent.
		show_search_notice(true);
		
	    handleIntent(getIntent());
	    
	}
	
	public void show_search_notice(Boolean toggle) {
		// findViewById gives null if the layout lacks this view, so the toggle then does nothing.
		if(notice_do_search != null){
			if (toggle){
				notice_do_search.setVisibility(View.VISIBLE);
			} else{
				notice_do_search.setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();

		this.active = false;
		if (this != null) {
			// JofomRestClient.get is given this activity as its context, and the same context is
			// handed to cancelRequest when the screen pauses.
			JofomRestClient.cancelRequest(this);
		}

	}

	public void setup_google_analytic() {
		GlobalState application = (GlobalState) getApplication();
		// Stored in a static field, so every instance shares the last tracker fetched.
		trackMe = application.getTracker(GlobalState.TrackerName.APP_TRACKER);
	}

	public void setup_listener() {

		searchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {

				Intent intent = new Intent(ActionSearch.this, ViewJobActivity.class);
				intent.putExtra("from", "ActionSearch");
				try {
					// Position indexes job_adapter_list directly; a position past its end throws,
					// and the click then does nothing.
					intent.putExtra("jobID", String.valueOf(job_adapter_list.get(position).getJobID()));
					ActionSearch.this.startActivity(intent);
				} catch (IndexOutOfBoundsException e) {

				}

			}
		});
		
		searchList.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
		    @Override
		    public void onLoadMore() {
		    	if (Utility.isNetworkOnline(getApplicationContext())) {
		    		// Load-more always passes previous_search_query with isNewSearch false, so
		    		// do_online_query sends the stored next_url or reports that no more jobs
		    		// exist.
		    		do_online_query(previous_search_query, false);
		    	} else {
		    		// Offline, the footer's loading state is ended without any request.
		    		searchList.onLoadMoreComplete();
		    	}
		    }
		});

	}

	public void setup_view() {
		searchList = (LoadMoreListView) findViewById(R.id.my_list);
		preloader = (ProgressBar) findViewById(R.id.action_search_preloader);
		preloader_text = (TextView) findViewById(R.id.action_search_preloader_text);
		noMatchTitle = (TextView) findViewById(R.id.action_search_preloader_no_match_title);
		noMatchDesc = (TextView) findViewById(R.id.action_search_preloader_no_match_desc);
		noResultSorry = (ImageView) findViewById(R.id.no_result_img);
		notice_do_search = (RelativeLayout) findViewById(R.id.notice_do_search_layout);
	}

	public void setup_adapter() {
		adapter = new JobAdEndlessAdapter(ActionSearch.this, job_adapter_list);
		searchList.setAdapter(adapter);
	}

	@Override
    public void onNewIntent(Intent intent) {
        // Replacing the stored intent makes later getIntent calls, such as setup_extra's, see the
        // new search.
        setIntent(intent);
        
        handleIntent(intent);
    }

	private void handleIntent(Intent intent) {
        // Only ACTION_SEARCH intents run a search; any other intent leaves the notice shown and
        // the list empty.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            
            this.getSupportActionBar().setTitle(getResources().getString(R.string.action_search_activity) + " " + query);
            
            SearchRecentSuggestions suggestions = new SearchRecentSuggestions(this,
    		        JobSearchRecentSuggestionsProvider.AUTHORITY, JobSearchRecentSuggestionsProvider.MODE);
    		// The query is saved as typed, before trimming and lower-casing.
    		suggestions.saveRecentQuery(query, null);
    		
    		show_search_notice(false);
    		// Normalizing makes " Nurse" and "nurse" the same query when doSearch compares it with
    		// previous_search_query.
    		doSearch(query.trim().toLowerCase());
        }
    }

	private void doSearch(String query) {
		Toast.makeText(getApplicationContext(), getResources().getString(R.string.searching_for) + " " + query, Toast.LENGTH_SHORT).show();
		toggleLoaderAnimation(true);
		// Cleared here so a later menu rebuild does not reopen the search view.
		from_search = false;
		if (Utility.isNetworkOnline(getApplicationContext())) {
			// Repeating the last query continues pagination from next_fetch_parameter instead of
			// restarting, so existing rows stay.
			if (query.equals(previous_search_query)) { //check previous just in case
				do_online_query(previous_search_query, false); //fetch using previous search query by default
			} else {
				// A new query drops the next-page parameter and all rows, hides the no-match
				// views, then shows the loader again because remove_all_view hid it.
				next_fetch_parameter = ""; //reset
				adapter.clear();
				remove_all_view(); 
				toggleLoaderAnimation(true); // set animation on start search
				do_online_query(query, true);
			}
		} else {
			Utility.showNoInternetToast(getApplicationContext());
			// Offline, the no-match views are shown and setNoMatches also resets the count to 0.
			setNoMatches(true);
			toggleLoaderAnimation(false);
		}
	}

	private void expand_search_view(Boolean toggle) {

		try {
			// nMenu is null until onCreateOptionsMenu runs; the NullPointerException is caught and
			// logged, so calls made earlier have no effect.
			MenuItem searchItem = nMenu.findItem(R.id.action_search);

			if (toggle) {
				// Below API 14 the compat helper expands the action view instead of the framework
				// method.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					MenuItemCompat.expandActionView(searchItem);
				} else {
					searchItem.expandActionView();
				}

			// collapse
			} else {

				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					MenuItemCompat.collapseActionView(searchItem);
				} else {
					searchItem.collapseActionView();
				}

			}
		} catch (NullPointerException e) {
			Log.e(TAG, "Caught = " + e);
		}

	}

	private void setNotifCount(final int count) {
		mNotifCount = count;
		// Rebuilding the menu makes onCreateOptionsMenu render the new count; the search view is
		// then collapsed.
		supportInvalidateOptionsMenu();
		expand_search_view(false);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.search_2, menu);
		// Kept so expand_search_view can find the search item later.
		nMenu = menu;

		MenuItem item = menu.findItem(R.id.action_counter);
		MenuItemCompat.setActionView(item, R.layout.feed_update_count);
		notifCount = (Button) MenuItemCompat.getActionView(item);
		// Zero uses the singular label, e.g. "0 job"; any other count uses the plural, e.g. 12
		// gives "12 jobs".
		if(mNotifCount == 0){
			notifCount.setText("0 " + getResources().getString(R.string.job));
		} else{
			notifCount.setText(String.valueOf(mNotifCount) + " " + getResources().getString(R.string.jobs));
		}
		

		// Get the SearchView and set the searchable configuration
		final MenuItem searchItem = menu.findItem(R.id.action_search);
		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		final SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
		// Submitted queries use this activity's searchable configuration, so they come back as an
		// ACTION_SEARCH intent to handleIntent.
		searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
		searchView.setIconifiedByDefault(true);
		
		SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextSubmit(String s) {

				// consume short queries so no search is started
				boolean check = true;
				// Length is counted before trimming, so "ab" followed by two spaces has length 4
				// and is submitted.
				if (s.length() < 4) {
					Toast.makeText(getApplicationContext(),
					getApplicationContext().getString(R.string.please_enter_more_than_3_characters), Toast.LENGTH_LONG).show();
				} else {
					check = false;
				}

				return check;
			}

			@Override
			public boolean onQueryTextChange(String s) {
				return true;
			}
		};
		searchView.setOnQueryTextListener(queryTextListener);

		
		searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Losing focus collapses the item and empties the query, so reopening it starts
				// blank.
				if (!hasFocus) {
					MenuItemCompat.collapseActionView(searchItem);
					searchView.setQuery("", false);
					searchView.clearFocus();
					searchView.clearChildFocus(searchView);
					searchView.clearAnimation();
					searchView.clearDisappearingChildren();
				}
			}
		});

		// only letters, digits and spaces are accepted
		InputFilter filter = new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				// Any rejected character drops the whole inserted chunk: pasting "web dev" keeps
				// it all, but "c++ dev" inserts nothing, since '+' is neither letter, digit nor
				// space.
				for (int i = start; i < end; i++) {
					if (!Character.isLetterOrDigit(source.charAt(i)) && !Character.isSpaceChar(source.charAt(i))) {
						return "";
					}
				}
				return null;
			}
		};

		SearchView.SearchAutoComplete searchAutoComplete = (SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text);
		// The filter sits on the SearchView's inner text field, so typed and pasted text both pass
		// through it.
		searchAutoComplete.setFilters(new InputFilter[] { filter });

		searchAutoComplete.setHintTextColor(Color.GRAY);
		searchAutoComplete.setTextColor(Color.BLACK);
		// from_search is still true only if handleIntent has not run a search.
		if(from_search){
			expand_search_view(true); // open search view when start the action search
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		// Handle item selection
		int id = item.getItemId();
		if (id == android.R.id.home) {
			if(fromActivity.equals("MainActivity")) {
				Intent upIntent = new Intent(this, MainActivity.class);
		        // CLEAR_TOP with SINGLE_TOP brings back an existing instance of the target instead
		        // of stacking a new one.
		        upIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		        NavUtils.navigateUpTo(this, upIntent);
		    } else if(fromActivity.equals("SearchActivity")) {
		    	Intent upIntent = new Intent(this, SearchActivity.class);
		        upIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		        NavUtils.navigateUpTo(this, upIntent);
		    }
			
			return true;
			
		} else if (id == R.id.action_matched_job) {
			Intent intent = new Intent(this, MatchedJobActivity.class);
			// Each of these screens is told it came from MainActivity, whichever screen opened
			// this one.
			intent.putExtra("from", "MainActivity");
			startActivity(intent);
		} else if (id == R.id.action_contact_us) {
			Intent intent = new Intent(this, ContactUsActivity.class);
			intent.putExtra("from", "MainActivity");
			startActivity(intent);
		} else if (id == R.id.action_announcement_list) {
			Intent intent = new Intent(this, AnnouncementListingActivity.class);
			intent.putExtra("from", "MainActivity");
			startActivity(intent);
		} else if (id == R.id.action_share_app){
			try {
				build_share_dialog_chooser();
			} catch(Exception e){
				// Any exception while building or starting the share chooser is logged, and the
				// menu click still completes.
				Log.e(TAG, ">> " + e);
			}
			
		}else {
			return super.onOptionsItemSelected(item);
		}

		// Items handled here still defer to super and return its result.
		result = super.onOptionsItemSelected(item);
		
		return result;
	}
	
	private void build_share_dialog_chooser(){
		
		Resources resources = getResources();
		Intent default_intent = new Intent();
		default_intent.setAction(Intent.ACTION_SEND);
		default_intent.putExtra(Intent.EXTRA_TEXT, resources.getString(R.string.tell_a_friend_text));
		default_intent.setType("text/plain");
		
		PackageManager pm = getPackageManager();
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");

        Intent openInChooser = Intent.createChooser(default_intent, resources.getString(R.string.tell_a_friend_chooser_text));
        
        // Lists every installed handler of ACTION_SEND with text/plain; matching below is by
        // substring of the package name.
        List<ResolveInfo> resInfo = pm.queryIntentActivities(sendIntent, 0);
        List<LabeledIntent> intentList = new ArrayList<LabeledIntent>();  
        int found_app = 0;
        
        for (int i = 0; i < resInfo.size(); i++) {
            ResolveInfo ri = resInfo.get(i);
            String packageName = ri.activityInfo.packageName;
            
            // This first pass only counts matches, which decides which of the two loops below
            // runs.
            if(packageName.contains("whatsapp") || packageName.contains("bbm")) {
            	found_app++;
            }
		}
		
		if(found_app > 0) {
			for (int i = 0; i < resInfo.size(); i++) {
	            // Extract the label, append it, and repackage it in a LabeledIntent
	            ResolveInfo ri = resInfo.get(i);
	            String packageName = ri.activityInfo.packageName;
	            
	            if(packageName.contains("whatsapp")) {
	                
	            	// A package containing "whatsapp" becomes the default intent's target; with
	            	// several matches the last one in resInfo is kept.
	            	default_intent.setPackage(packageName);
	            	
	            } else if(packageName.contains("bbm")) {
	            	
	
	                Intent bbmIntent = new Intent();
	                // A package containing "bbm" gets its own explicit-component share intent,
	                // added as an extra chooser entry with that app's label and icon.
	                bbmIntent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
	                bbmIntent.setAction(Intent.ACTION_SEND);
	                bbmIntent.setType("text/plain");
	                bbmIntent.putExtra(Intent.EXTRA_TEXT, resources.getString(R.string.tell_a_friend_text));
	                
	            	intentList.add(new LabeledIntent(bbmIntent, packageName, ri.loadLabel(pm), ri.icon));
	
	            }
			}
		} else if(found_app == 0) {
			for (int i = 0; i < resInfo.size(); i++) {
	            ResolveInfo ri = resInfo.get(i);
	            String packageName = ri.activityInfo.packageName;
	            
	            // With no such package, one containing "mms" is set as the default target; if none
	            // matches, the default intent stays open to every handler.
	            if(packageName.contains("mms")) {
	                
	            	default_intent.setPackage(packageName);

	            }
	        }
		}
		
		// The array is empty when no "bbm" package matched, so the chooser then shows only the
		// default intent's handlers.
		LabeledIntent extraIntents[] = intentList.toArray( new LabeledIntent[ intentList.size() ]);
        openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
        
        startActivity(openInChooser);
	}
	
	public void clearCache(){
		SearchRecentSuggestions suggestions = new SearchRecentSuggestions(ActionSearch.this,
		        JobSearchRecentSuggestionsProvider.AUTHORITY, JobSearchRecentSuggestionsProvider.MODE);
		// Removes every saved recent query from the suggestions provider.
		suggestions.clearHistory();
	}
	
	public void toggleLoaderAnimation(Boolean isToggle) {
		// The loader and the list are never shown together: true hides the list, false shows it.
		if (isToggle) {
			preloader.setVisibility(View.VISIBLE);
			preloader_text.setVisibility(View.VISIBLE);
			searchList.setVisibility(View.GONE);
		} else {
			preloader.setVisibility(View.GONE);
			preloader_text.setVisibility(View.GONE);
			searchList.setVisibility(View.VISIBLE);
		}
	}
	
	public void setNoMatches(Boolean isShow) {
		// The count resets to 0 either way, which also rebuilds the menu and collapses the search
		// view.
		setNotifCount(0);
		if (isShow) {
			noMatchTitle.setVisibility(View.VISIBLE);
			noMatchDesc.setVisibility(View.VISIBLE);
			noResultSorry.setVisibility(View.VISIBLE);
		} else {
			noMatchTitle.setVisibility(View.GONE);
			noMatchDesc.setVisibility(View.GONE);
			noResultSorry.setVisibility(View.GONE);
		}
	}
	
	public void setup_extra(){
		extras = getIntent().getExtras();
		if (extras != null) {
			// An intent with extras but no "from" resets the origin to MainActivity, overriding
			// any earlier value.
			if (extras.getString("from") != null) {
				fromActivity = extras.getString("from");
			} else {
				fromActivity = "MainActivity";
			}
		} else if (fromActivity == null) {
			fromActivity = "MainActivity";
		}
	}
	
	public void do_online_query(String query, Boolean isNewSearch){
	
		// E.g. a new search for "nurse" requests "search/paginate/nurse?count=100&max_id=0".
		String method_url = "search/paginate/" + query;
		String request_latest_param = "?count=100&max_id=0";
		String request_params = "";
		
		// A new search after doSearch's reset uses the first-page parameters; load-more with a
		// stored next_url appends it; load-more with "" or "none" shows a toast, ends loading and
		// sends nothing.
		if(!isNewSearch || next_fetch_parameter != ""){ //not new search and there is param
			
			if(next_fetch_parameter != "" && !next_fetch_parameter.equals("none") && !isNewSearch){ //still has value and not end of page
				request_params = next_fetch_parameter;
			} else { //not first load without any param and the param value end of page
				Utility.showToast(this, getResources().getString(R.string.no_more_jobs), Toast.LENGTH_SHORT);
				searchList.onLoadMoreComplete();
				toggleLoaderAnimation(false);
				return;
			}
		} else { //is new search without any param
			request_params = request_latest_param;
		}
		
		String request_url = method_url +  request_params;
		
		// Recorded before the request, so a load-more while this request is pending reuses this
		// query.
		previous_search_query = query;
		JofomRestClient.get(request_url, null, this, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(final int statusCode, Header[] headers, final JSONObject response) {
				JSONArray items = null;
				int total_return_result = 0;
				int total_available_job = 0;
				// called when response HTTP status is "200 OK"
				if (response != null) {

					try {
						// A missing "data" array leaves items null and the count 0; the branches
						// below treat that as the end or as no match.
						items = response.getJSONArray("data");
						total_return_result = items.length();
					} catch (Exception e) {
						Log.e(TAG, "No more response items to load");
					}

					try {
						JSONObject metadata = response.getJSONObject("metadata");
						total_available_job = metadata.getInt("total_available_job_online");
						
						// next_url is stored as returned; "none" marks the last page for the next
						// do_online_query.
						if(metadata.getString("next_url").equals("none")){
							next_fetch_parameter = "none";
						} else {
							next_fetch_parameter = metadata.getString("next_url");
						}
						
					} catch (JSONException e) {
						Log.e(TAG, "No more metadata");
						Log.e(TAG, "Response: " + response);
					}
					
					// Loading ends before the content is inspected, on every non-null response.
					searchList.onLoadMoreComplete();
					toggleLoaderAnimation(false);

					// No items but jobs available means paging has ended, so only a toast is
					// shown; no items and zero available clears the list and shows the no-match
					// views.
					if (items == null && total_available_job > 0) {
						Utility.showToast(getApplicationContext(), getApplicationContext().getResources().getString(R.string.no_more_jobs), Toast.LENGTH_SHORT);
					} else if (items == null && total_available_job == 0) {
						setNoMatches(true);
						renew_view(true);
						return;
					}
					
					
					// Items with a total of 0, including when the metadata failed to parse, leave
					// the list and count unchanged.
					if (items != null && total_available_job > 0) {

						setNotifCount(total_available_job);

						try {

							for (int i = 0; i < total_return_result; i++) {
								// is_rsvp defaults to 0 and updated_at to empty when absent, but
								// getString on any other missing key throws JSONException, which
								// ends the loop and skips prepare_data_for_view.
								job_records_list_temp.add(new JobAdModel(
										items.getJSONObject(i).getString("id"),
										items.getJSONObject(i).getString("job_position"),
										items.getJSONObject(i).getString("job_role_id"),
										"no job role name",
										items.getJSONObject(i).getString("salary_amount"),
										"formatted",
										items.getJSONObject(i).getString("short_address"),
										items.getJSONObject(i).getString("currency_type"),
										items.getJSONObject(i).getString("payment_type"),
										items.getJSONObject(i).optInt("is_rsvp", 0),
										items.getJSONObject(i).optString("updated_at")));
							}

							prepare_data_for_view();


						} catch (JSONException e) {
							Log.e(TAG, "JSON exception");
							e.printStackTrace();
							
						} catch (NullPointerException e){
							Log.e(TAG, "Null pointer exception");
							e.printStackTrace();
							
						} catch (Exception e) {
							Log.e(TAG, "Catch all exception");
							e.printStackTrace();
						}


					}
				}
			}

			@Override
			public void onFinish() {
			}

			// Any failure, whatever its status, is reported as no internet, and the loading ends.
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				throwable.printStackTrace();
				Log.e(TAG, "HTTP status code onFail = " + statusCode);
				Utility.showNoInternetToast(getApplicationContext());
				searchList.onLoadMoreComplete();
				toggleLoaderAnimation(false);
			}

			
		});
	}
	public void prepare_data_for_view() {

		// Duplicates are removed before appending, so a job returned on two pages appears once.
		check_duplicate();

		if (job_records_list_temp != null && job_adapter_list != null) {
			
			try {
				job_adapter_list.addAll(job_records_list_temp);

			} catch (IndexOutOfBoundsException e) {
				Log.e(TAG, "prepare_data_for_view function - IndexOutOfBoundsException");
			}

			// The staging list is emptied so the next page starts from nothing.
			job_records_list_temp.clear();
			adapter.notifyDataSetChanged();

			Log.e(TAG, "what adapter have >>> " + job_adapter_list);
			searchList.onLoadMoreComplete();
		}

	}
	
	public void renew_view(Boolean toRenew){
		if (toRenew) {
			job_records_list_temp.clear();
			job_adapter_list.clear();
			adapter.notifyDataSetChanged();
		}
	}
	
	public void remove_all_view() {
		// Hides the no-match views and the loader; doSearch shows the loader again right after.
		setNoMatches(false);
		toggleLoaderAnimation(false);
    }
	
	public void check_duplicate(){
		try {
			// Walks backwards, so a removal does not skip the next record.
			for (int i = job_records_list_temp.size() - 1; i >= 0; i--) {
				for (int p = 0; p < job_adapter_list.size(); p++) {
					// Matching is by getJobID equality, and break stops at the first hit because
					// index i is gone. E.g. temp IDs [5,7] against shown [7]: i=1 is removed, i=0
					// kept, leaving [5].
					if (job_records_list_temp.get(i).getJobID().equals(job_adapter_list.get(p).getJobID())) {
						job_records_list_temp.remove(i);
						Log.e(TAG, "got one dup");
						break;
					}
				}
			} 
		} catch (IndexOutOfBoundsException e) {
			Log.e(TAG, "check_duplicate function - IndexOutOfBoundsException");
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Reports this screen's start and stop to Google Analytics for the shared tracker.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	@Override
	public void onResume() {
		super.onResume();

		this.active = true;
	}
	
}
