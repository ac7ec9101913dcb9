/*
 * Shows a launch screen and routes the user to the next activity. onCreate sets up crash reporting
 * and the analytics tracker, hides the action bar, and starts a background blacklist and employer
 * check when a token is stored. It also uploads call logs saved offline when the network is up,
 * then adds PlaceholderFragment. The fragment picks a country and shows a branded image for one
 * second only for listed countries. userSession then reads stored preferences to open the search,
 * job history or main screen.
 */
package com.midedor.jofom;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.loopj.android.http.RequestParams;
import com.midedor.application.GlobalState;
import com.midedor.database.CallLogTable;
import com.midedor.database.DatabaseHelper;
import com.midedor.helper.Pref;
import com.midedor.helper.Utility;
import com.midedor.restManager.JofomRestClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import io.fabric.sdk.android.Fabric;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashScreenActivity extends ActionBarActivity {
	private static final String TAG="SplashScreenActivity";
    static Tracker trackMe = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    Fabric.with(this, new Crashlytics());
		setContentView(R.layout.activity_splash_screen);
        setup_google_analytic();
		getSupportActionBar().hide();
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        
		//if token is not blank need to do API traffic to check for black list status and check if is employer
        check_token();
        // every start passes here, whichever screen comes next
        if (Utility.isNetworkOnline(this)) {
            upload_offline_calls();
        }
		
		// A restored state already holds the fragment, so it is added only on a fresh start;
		// adding it again would create a second fragment and route a second time.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, new PlaceholderFragment()).commit();
		}
	}
	
    public void setup_google_analytic(){
        GlobalState application = (GlobalState) getApplication();
        trackMe = application.getTracker(GlobalState.TrackerName.APP_TRACKER);
    }

    @Override
    public void onStart() {
        super.onStart();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }
    @Override
    public void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.no_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();

		// noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Holds the routing logic; creating its view at once decides the next screen, so the splash
	 * layout stays visible only during the branded delay or until the next activity opens.
	 */
	public static class PlaceholderFragment extends Fragment {
		ImageView splash;
		RelativeLayout splash_relative_layout;
		/**
		 * Static and filled lazily by get_branding_country, so the list is built once per process
		 * and shared by every fragment instance.
		 */
		private static String[] branding_for_country=null;
        ProgressBar progress;
        /**
         * Delay in milliseconds before routing after a branded splash: 1000 ms, one second.
         */
        private static int SPLASH_TIME_OUT = 1000;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			
			View rootView = inflater.inflate(R.layout.fragment_splash_screen,
					container, false);
			
			splash = (ImageView) rootView.findViewById(R.id.splashIMG);
			splash_relative_layout = (RelativeLayout) rootView.findViewById(R.id.splash_relative_layout);
            progress = (ProgressBar) rootView.findViewById(R.id.splash_progress);
			// Must run before determineScreenActivity, which wraps this array with Arrays.asList
			// and would throw on null.
			get_branding_country();
			
	        show_progress(true);
			determineScreenActivity();

			return rootView;
		}

		
		public void get_branding_country() {
			if (branding_for_country == null) {
				// countries that get a branded splash screen
				branding_for_country = new String[] { "PH"};
			}
		
		}
		public void show_progress(Boolean toggle){
        	
         // Catches the NullPointerException raised when progress is null, for example when the
         // layout has no splash_progress view, so a missing bar only prints a trace.
         try{
        	 if (toggle) {
                 progress.setVisibility(View.VISIBLE);
             } else {
                 progress.setVisibility(View.GONE);
             }
         	 
         
         }catch(NullPointerException e){
        	 e.printStackTrace();
         }

        }
		

		public void determineScreenActivity() {
			// check for white listed country,if white listed country , 
			// show splash screen
			// else , go to home / dashboard
			// no screen shown
			String countryISO = Utility.getUserSelectedCountry(getActivity());
			
            if(countryISO.equals(Pref.EMPTY_STRING)){
            	// no country selected, guess it from the device
            	countryISO=Utility.getUserCountry(getActivity());
            	Log.e("SplashScreenActivity","smart guess = "+countryISO);
            }

			// Only listed countries get the splash and its delay. Any other country routes
			// immediately.
			// getUserCountry gives SIM and network codes in lower case, so the list is matched
			// without regard to case.
			if (countryISO != null && Arrays.asList(branding_for_country).contains(countryISO.toUpperCase(Locale.US))) {
				// Example: a device guess of "ph" becomes "PH", matches the list and gets the
				// branded image with its delay; "id" is not in the list and goes straight to
				// userSession.
				showSplash(countryISO.toUpperCase(Locale.US));
			} else {
				userSession();
			}
		}
		/**
		 * Reads stored preferences and starts exactly one activity. Only a user whose SMS was sent
		 * and whose number is verified can reach SearchActivity or JobHistoryActivity; every other
		 * case falls back to MainActivity.
		 */
		public void userSession() {
			Boolean isNumberVerified = Pref.getMyBooleanPref(getActivity(),
					"number_verified");
			Boolean isSMSSent = Pref.getMyBooleanPref(getActivity(),
					"sms_request_sent");
			boolean isCandidate = false;
			boolean isEmployer = false;
			// Read before the increment below, so it counts earlier verified launches only.
			int sessionCount=Pref.getMyIntPref(getActivity(),
					"session_count");
			String preferenceLastAccessTime = Pref.getMyStringPref(getActivity(),"session_date");
			long currentTime = System.currentTimeMillis();
		    
			// session_date is written in this class only on the verified path below, so an empty
			// value means the user is never treated as returning.
			if (!preferenceLastAccessTime.equals(Pref.EMPTY_STRING)) {
				long lastAccessTime = Long.parseLong(preferenceLastAccessTime);
				// convert diff time into days
				// a returning user (last access under 30 days ago and at
				// least 10 sessions) skips the main screen
				long diff = currentTime - lastAccessTime;
				// Integer division truncates to whole days at 86,400,000 ms a day, which fits in
				// an int. So 29.9 days gives 29 and passes, while exactly 2,592,000,000 ms gives
				// 30 and fails the under-30 test.
				long convert = diff / (1000 * 60 * 60 * 24);
				// Example: session_count 12, last access 3 days ago and is_employer false make
				// isCandidate true, which leads to SearchActivity if the number is verified.
				if (convert < 30 && sessionCount>=10) {
					// This reads the value stored earlier; the blacklist request started in
					// onCreate answers asynchronously and may update it only after this read.
					isEmployer = Pref.getMyBooleanPref(getActivity(), "is_employer");
					if(!isEmployer){
						isCandidate=true;
					}
				}
			}

			Intent i = null;
			// A verified launch is recorded: the date is refreshed and session_count grows by one,
			// e.g. 9 becomes 10, so the next launch within 30 days counts as returning.
			if (isSMSSent && isNumberVerified) {
				Pref.setMyStringPref(getActivity(), "session_date",
						Long.toString(currentTime));			
				int newSessionCount= Pref.getMyIntPref(getActivity(),"session_count");
				newSessionCount=newSessionCount+1;
				Pref.setMyIntPref(getActivity(), "session_count", newSessionCount);
								
				if (isCandidate) {//go to search page
					Log.e("SplashScreenActivity","candidate");
					i = new Intent(getActivity(), SearchActivity.class);
				} else if (isEmployer) { // if employer, go to dashboard
					Log.e("SplashScreenActivity","employer");
					i = new Intent(getActivity(), JobHistoryActivity.class);
				}
			}
			// otherwise go to the main screen
			if(i== null){
				i = new Intent(getActivity(), MainActivity.class);
			}
			
			if (i != null) {
				// If the target already runs in the task, CLEAR_TOP closes the activities above
				// it; NEW_TASK is combined with it here.
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
			}
		}
		
		/**
		 * Only "PH" has its own image; any other code reaching here gets splash_screen_id. The red
		 * background and the delayed userSession apply either way.
		 */
		public void showSplash(String country){
			if(splash != null){
				splash.setVisibility(View.VISIBLE);
				if(country.equals("PH")){
					splash.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.splash_screen_ph));
				}else{
					splash.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.splash_screen_id));
					
				}
				
			}
			
			splash_relative_layout.setBackgroundColor(Color.parseColor("#FFFB2942"));
			
			// keep the splash on screen for a moment before moving on
			new Handler().postDelayed(new Runnable() {
	 
		            @Override
		            public void run() {
		                
		                // If the fragment was detached during the delay, for example because the
		                // activity paused and finished, getActivity would be null and userSession
		                // would fail, so routing is skipped.
		                if(isAdded())userSession();
		            }
		        }, SPLASH_TIME_OUT);
		}
		
		@Override
		public void onPause() {
			super.onPause();
			show_progress(false);
			getActivity().finish();
		}

	}

	@Override
	public void onPause(){
		super.onPause();
		// Finishing on every pause keeps the splash out of the back stack, so pressing back on the
		// next screen never returns here.
		JofomRestClient.cancelRequest(this);	
		finish();		
	}
	

	/**
	 * Hands the calls made offline to the server; each row is deleted once the server took it.
	 */
	public void upload_offline_calls() {
		// Each OpenHelperManager.getHelper is paired with one releaseHelper, both here and inside
		// each success callback; the queried rows stay in memory for the loop.
		List<CallLogTable> calls = OpenHelperManager.getHelper(this, DatabaseHelper.class).getCallLogTableDao().queryForAll();
		OpenHelperManager.releaseHelper();
		// Each row gets its own POST. A row is deleted only when its reply has status "success",
		// so rows whose post fails or returns another status remain for a later launch.
		for (final CallLogTable call : calls) {
			RequestParams params = new RequestParams();
			params.put("job_id", String.valueOf(call.getjobID()));
			// Uses the application context, while check_blacklist passes this activity, the
			// context later handed to cancelRequest in onPause.
			JofomRestClient.post("call_log/log", params, getApplicationContext(), new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					// optString yields an empty string when status is missing, so such a reply
					// leaves the row in place.
					if (response.optString("status").equals("success")) {
						OpenHelperManager.getHelper(getApplicationContext(), DatabaseHelper.class).getCallLogTableDao().delete(call);
						OpenHelperManager.releaseHelper();
					}
				}
			});
		}
	}

	/**
	 * The literal "default" and an empty string both mean no token is stored; any other value
	 * triggers the server check.
	 */
	public void check_token() {

		String token = Pref.getMyStringPref(getApplicationContext(), "token");
		if (!token.equals("default") && !token.equals("")) {
			
			
			check_blacklist();
		}
	}

	/**
	 * Status is compared after trimming and lowercasing, so " Clean " counts as clean; any status
	 * other than blacklisted or clean leaves that flag as before. A reply without isEmployer
	 * throws JSONException after blacklisted was already written, leaving is_employer unchanged.
	 */
	private void check_blacklist() {		
		JofomRestClient.get("user/black_list_status", null, this,
				new JsonHttpResponseHandler() {
					@Override				
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						Log.e("black", "black response = " + response);

						if (response != null && response.length() > 0) {
							try {
								String status = response.getString("status");

								if (status.trim()
										.toLowerCase(Locale.ENGLISH)
										.equals("blacklisted")) {

									Pref.setMyBooleanPref(
											getApplicationContext(),
											"blacklisted", true);
								} else if (status.trim()
										.toLowerCase(Locale.ENGLISH)
										.equals("clean")) {
									Pref.setMyBooleanPref(
											getApplicationContext(),
											"blacklisted", false);
								}
								Boolean isEmployer = response
										.getBoolean("isEmployer");
								if (isEmployer) {
									Pref.setMyBooleanPref(
											getApplicationContext(),
											"is_employer", true);
								} else {
									Pref.setMyBooleanPref(
											getApplicationContext(),
											"is_employer", false);
								}

							} catch (JSONException e) {
								Log.e(TAG, "JSON exception");
								e.printStackTrace();
							} catch (NullPointerException e) {
								Log.e(TAG, "Null pointer exception");
								e.printStackTrace();
							} catch (Exception e) {
								Log.e(TAG, "Catch all exception");
								e.printStackTrace();
							}
						}

					}

					@Override
				
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {

						// A failed request only logs; both stored flags keep their previous
						// values.
						Log.e(TAG,
								"Check BlackList failed | Error response :"
										+ errorResponse);

					}
				});

	}

}
