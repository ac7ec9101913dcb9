/*
 * Collects an email address from the user, checks it against the platform email pattern, and posts
 * it to the server's user/register_email endpoint. The activity only hosts the fragment and
 * reports start and stop to Google Analytics, while the fragment owns the email input, the next
 * button and the home button. A tap on next either shows an alert for empty or malformed input, or
 * locks the input and button and submits the address. When the server replies, the fragment stores
 * the is_email_sent preference, swaps the next button for the home button, and shows a dialog that
 * leads to the job history screen. Back, home and the dialog button all leave with
 * FLAG_ACTIVITY_CLEAR_TOP instead of finishing this activity.
 */
package com.midedor.jofom;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.midedor.application.GlobalState;
import com.midedor.helper.Pref;
import com.midedor.helper.Utility;
import com.midedor.restManager.JofomRestClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class AskEmailVerifyActivity extends ActionBarActivity {
    private final static String TAG = "AskEmailVerifyActivity";

    /**
     * Static, so it is shared by every instance and replaced on each onCreate by the application's
     * APP_TRACKER.
     */
    static Tracker trackMe = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ask_email_verify);
		setup_google_analytic();
		// Adds the fragment only on first creation; after recreation the fragment manager restores
		// the old one, and adding again would put a second fragment in the container.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, new PlaceholderFragment()).commit();
		}
	}

	public void setup_google_analytic(){
        trackMe = ((GlobalState) getApplication()).getTracker( GlobalState.TrackerName.APP_TRACKER);
	}

	/**
	 * Function for tracking.
	 */
	@Override
	public void onStart() {
		super.onStart();
		// Paired with reportActivityStop in onStop, so analytics counts the time this screen is
		// visible.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	/**
	 * Function for stop tracking.
	 */
	@Override
	public void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}
	@Override
	public void onResume() {
		super.onResume();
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
		// The settings item is consumed without any action; every other item goes to the default
		// handling.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
        // Replaces the default back handling: MainActivity is brought forward with CLEAR_TOP,
        // which removes the activities above it in the task, including this one.
        Intent i = new Intent(AskEmailVerifyActivity.this, MainActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }

	/**
	 * A placeholder fragment containing a simple view.
	 */
	public static class PlaceholderFragment extends Fragment {
		/**
		 * Bound in setup_view; setup_listener and the visibility helpers dereference them, so they
		 * must run after it.
		 */
		Button next_btn, home_btn;
		EditText user_email;



		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_ask_email_verify,
					container, false);

			// Views must be bound before listeners are attached, or setup_listener would
			// dereference null buttons.
			setup_view(rootView);
			setup_listener();
			return rootView;
		}

		public void setup_view(View rootView) {
			user_email = (EditText)rootView.findViewById(R.id.email_input);
			next_btn = (Button)rootView.findViewById(R.id.next_btn);
			home_btn = (Button)rootView.findViewById(R.id.home_btn);
			
		}

		public void setup_listener() {
			next_btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String dirty_email = user_email.getText().toString().trim().toLowerCase();
					// Input made only of spaces is empty after trimming and gets the "enter your
					// email" alert; the OK button has no listener, so it only closes the dialog.
					if (dirty_email.length() == 0 ){
						AlertDialog.Builder builder = new AlertDialog.Builder(
							getActivity());
						builder.setTitle(getResources()
							.getString(R.string.header_alert));

						String message = getResources()
							.getString(R.string.pls_enter_your_email);

						builder.setMessage(message);
						builder.setPositiveButton(
							getResources().getString(
								R.string.confirmation_ok),
							null);
						builder.show();
					}else if ( isValidEmail(dirty_email) ){
						
						// Locks the button and the field while the request runs, so the same
						// address can't be submitted twice by repeated taps.
						next_btn.setEnabled(false);
						next_btn.setTextColor(Color.parseColor("#9a0b1c"));
						user_email.setEnabled(false);
						user_email.setFocusable(false);
						Log.e(TAG, "sending email out ");
						submit_user_email(dirty_email.trim());
					}else{
						// A malformed address leaves the field editable, so the user can correct
						// it after closing the alert.
						user_email.setEnabled(true);
						user_email.setFocusable(true);
						AlertDialog.Builder builder = new AlertDialog.Builder(
							getActivity());
						builder.setTitle(getResources().getString(
							R.string.header_alert));
						builder.setMessage(getResources().getString(
							R.string.pls_enter_proper_email));
						builder.setPositiveButton(getResources().getString(
								R.string.confirmation_ok),
							null);
						builder.show();
					}
				}

			});
			home_btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Opens JobHistoryActivity; CLEAR_TOP removes the activities above an existing
					// instance of it.
					Intent i = new Intent(getActivity(), JobHistoryActivity.class);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
					
				}
			});
		}
		
		
		/**
		 * Takes a boxed Boolean, so passing null throws a NullPointerException on unboxing.
		 */
		public void next_btn_visibility(Boolean isVisible) {
			if (isVisible) {
				next_btn.setVisibility(View.VISIBLE);
			} else {
				next_btn.setVisibility(View.GONE);
			}
		}

		public void home_btn_visibility(Boolean isVisible) {
			if (isVisible) {
				home_btn.setVisibility(View.VISIBLE);
			} else {
				home_btn.setVisibility(View.GONE);
			}
		}
		
		/**
		 * Success dialog whose one neutral button opens JobHistoryActivity. The dialog is
		 * cancelable by default, so backing out of it keeps the user on this screen, where the
		 * home button is already shown.
		 */
		public void go_home() {
			Log.e(TAG, "go home");
			AlertDialog.Builder builder = new AlertDialog.Builder(
				getActivity());
			builder.setTitle(getResources().getString(
					R.string.header_alert));
			builder.setMessage(getResources().getString(
					R.string.success_in_submitting_new_email));
			builder.setNeutralButton(getResources().getString(
							R.string.home_btn),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
			                Intent i = new Intent(getActivity(), JobHistoryActivity.class);
			                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			                startActivity(i);
						}
					});
			builder.show();
		}

		/**
		 * Sends the address as the form field "email"; the activity is passed to the client along
		 * with the params.
		 */
		public void submit_user_email(final String email) {
			
			RequestParams params = new RequestParams();
            params.put("email", email);

            // A reply of the server means the email was sent, and email_sent shows it; a failed
            // request says so and changes nothing. onFinish can't tell them apart: it may come
            // before the parsed reply.
            JofomRestClient.post("user/register_email", params, getActivity(), new JsonHttpResponseHandler(){

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    Log.e(TAG, "JSON Object = " + response);
                    email_sent();
                }
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                    Log.e(TAG, "JSON Array = " + response);
                    email_sent();
                }
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    // handle failure response
                    throwable.printStackTrace();
                    // Every failure, whatever its status code, shows the same no-internet toast.
                    Utility.showNoInternetToast(getActivity());
                }

                // Runs inside the network callback. If the fragment is detached by then,
                // getActivity() returns null and the resulting NullPointerException is caught. Any
                // exception skips the remaining steps, so the preference, button swap or dialog
                // may not happen.
                public void email_sent() {
                    try {
                        Utility.showToast(getActivity(),
                            getActivity().getString(R.string.email_is_sent),
                            Toast.LENGTH_LONG);
                        
                        // Stored true only after a server reply, never on failure.
                        Pref.setMyBooleanPref(getActivity(), "is_email_sent", true);
                        Log.e(TAG, "next btn = " + next_btn.isEnabled());
                        Log.e(TAG, "home btn = " + home_btn.isEnabled());

                        // Next is hidden and home shown, so the user can leave even after
                        // dismissing the dialog.
                        next_btn_visibility(false);
                        home_btn_visibility(true);

                        go_home();

                    } catch (NullPointerException e) {
                        Log.e(TAG, "Null pointer exception");
                        e.printStackTrace();
                    } catch (Exception e) {
                        Log.e(TAG, "Catch all exception");
                        e.printStackTrace();
                        
                    }
                }
            });			

		}

		public final static boolean isValidEmail(CharSequence target) {
			if (target == null) {
				return false;
			} else {
				return android.util.Patterns.EMAIL_ADDRESS.matcher(target)
						.matches();
			}
		}
	}

}
