/*
 * Shows one job ad and the actions a user can take on it. The activity hosts a single fragment.
 * That fragment loads the job by ID from the local job cache or, failing that, from the server,
 * fills the detail views and sets the action bar title. Where the screen was opened from is kept
 * in the static fromActivity, read from the "from" extra. It decides which buttons show, whether
 * the options menu is empty and where Up navigation goes. The fragment also handles calling the
 * contact number, walk-in interview RSVP, reposting and reporting the job. Asynchronous server
 * callbacks write fragment fields such as the RSVP arrays and the claim state, which later dialogs
 * read. onPause and onDetach ask JofomRestClient to cancel pending requests.
 */
package com.midedor.jofom;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBarActivity;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.midedor.application.GlobalState;
import com.midedor.database.CallLogTable;
import com.midedor.database.DatabaseHelper;
import com.midedor.database.JobDataTable;
import com.midedor.database.JobHistoryTable;
import com.midedor.helper.Pref;
import com.midedor.helper.Utility;
import com.midedor.model.JobModel;
import com.midedor.restManager.JofomRestClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Thin activity shell: it sets up tracking, picks the options menu, handles Up navigation and
 * reporting, and exposes setActivityTitle and load_no_menu_option for the fragment to call back
 * into.
 */
public class ViewJobActivity extends ActionBarActivity {

	private final static String TAG = "ViewJobActivity";

	/**
	 * Static, so it is shared with the nested fragment and outlives this activity instance.
	 * setup_extra only overwrites it when the intent carries a "from" extra, so a screen opened
	 * without one keeps the value left by an earlier viewing.
	 */
	static String fromActivity; // to determine which activity to go back to
								// when button is clicked on

	static Tracker trackMe = null;

	/**
	 * Read by onCreateOptionsMenu; nothing sets it back to false, so once the fragment switches to
	 * the empty menu it stays that way for this activity instance.
	 */
	Boolean no_menu_option = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_job);
		// Runs before the fragment is added, so trackMe is already set when the fragment wires its
		// button listeners.
		setup_google_analytic();

		// The fragment is only added on a fresh start; after a configuration change the fragment
		// manager restores the existing one, and adding another here would stack a second copy in
		// the container.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, new PlaceholderFragment()).commit();
		}
	}

	/**
	 * Fetches the app-wide tracker from the application object, which must be a GlobalState.
	 */
	public void setup_google_analytic() {
		GlobalState global_state = ((GlobalState) getApplication());
		trackMe = global_state.getTracker(GlobalState.TrackerName.APP_TRACKER);
	}

	// To determine layout
	public void load_no_menu_option() {
		// Setting the flag alone changes nothing on screen; invalidating the menu makes
		// onCreateOptionsMenu run again and inflate the empty menu resource instead of the report
		// menu.
		no_menu_option = true;
		supportInvalidateOptionsMenu(); // to show / not show the options menu
	}

	@Override
	public void onStart() {
		super.onStart();
		// Start and stop reports are paired in onStart and onStop so the analytics library can
		// measure how long this screen was visible.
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
	}

	public void setActivityTitle(String newTitle) {
		// The title is the job position passed through Utility.firstUpperAndTrim; the fragment
		// calls this at the end of load_data_to_view once the job is known.
		getSupportActionBar().setTitle(Utility.firstUpperAndTrim(newTitle));
	}

	/**
	 * Chooses between the empty menu and the report menu from no_menu_option; returning true makes
	 * whichever was inflated visible.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {

		if (no_menu_option) {
			getMenuInflater().inflate(R.menu.no_menu, menu);

		} else {
			getMenuInflater().inflate(R.menu.view_job, menu);
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle presses on the action bar items
		int id = item.getItemId();
		// Up navigation maps the screen this one was opened from to its parent. CLEAR_TOP with
		// SINGLE_TOP brings an existing instance forward instead of stacking a new one. Both
		// "JobHistoryActivity" and "JobHistoryAdapter" lead to JobHistoryActivity, and
		// "SubmitJobActivity" leads to MainActivity rather than back to the submit screen. A value
		// matching none of the seven names navigates nowhere but still returns true, so the press
		// is consumed.
		if (id == android.R.id.home) {
			if (fromActivity.equals("MainActivity")) {
				Intent intent = new Intent(this, MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				NavUtils.navigateUpTo(this, intent);
			} else if (fromActivity.equals("SearchActivity")) {
				Intent intent = new Intent(this, SearchActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				NavUtils.navigateUpTo(this, intent);
			} else if (fromActivity.equals("ActionSearch")) {
				Intent intent = new Intent(this, ActionSearch.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				NavUtils.navigateUpTo(this, intent);
			} else if (fromActivity.equals("JobHistoryActivity")) {
				Intent intent = new Intent(this, JobHistoryActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				NavUtils.navigateUpTo(this, intent);
			} else if (fromActivity.equals("JobHistoryAdapter")) {
				Intent intent = new Intent(this, JobHistoryActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				NavUtils.navigateUpTo(this, intent);
			} else if (fromActivity.equals("SubmitJobActivity")) {
				Intent intent = new Intent(this, MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				NavUtils.navigateUpTo(this, intent);
			} else if (fromActivity.equals("MatchedJobActivity")) {
				Intent intent = new Intent(this, MatchedJobActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				NavUtils.navigateUpTo(this, intent);
			}
			return true;

		} else if (id == R.id.action_report) {

			// Report flow: a confirm dialog with a custom view; the positive button sends the
			// report for the job currently on screen.
			AlertDialog.Builder builder = new AlertDialog.Builder(ViewJobActivity.this);
			LayoutInflater inflater = getLayoutInflater();
			View dialog_bind;

			// check to see if running OS below honeycomb
			if (Build.VERSION.SDK_INT == Build.VERSION_CODES.GINGERBREAD_MR1) {
				// Only API level 10 exactly gets this layout; every other level, higher or lower,
				// gets the white variant.
				dialog_bind = inflater.inflate(R.layout.view_job_report, null);
			} else {
				dialog_bind = inflater.inflate(R.layout.view_job_report_white,
						null);
			}

			builder.setView(dialog_bind);

					builder.setPositiveButton(getResources().getString(
							R.string.report_title),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {

									// The job ID comes from the "job_id_current_viewing"
									// preference that setup_extra writes, because the activity
									// itself keeps no job field; a job ID of 7 stored there sends
									// a PUT to "job/report/7".
									int job_id = Pref.getMyIntPref(
											getApplicationContext(),
											"job_id_current_viewing");
									report_job(job_id);
								}
							});

			builder.setNegativeButton(getResources().getString(
					R.string.confirmation_no),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {
							// Nothing to do; the dialog dismisses itself when a button is pressed.
							return;
						}
					});

			builder.show();
			return true;

		} else {
			// If we got here, the user's action was not recognized.
			// Invoke the superclass to handle it.
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Sends a PUT with no parameters to "job/report/" plus the ID and maps the returned "status"
	 * string to a toast. The four known values "success", "failed", "reported_before" and
	 * "own_job" each have their own message. Any other status shows nothing, and an empty JSON
	 * object shows a plain "Failed" toast.
	 */
	public void report_job(final int job_id) {

		JofomRestClient.put("job/report/" + job_id, null, ViewJobActivity.this,
				new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {

						if (response != null) {
							if (response.length() > 0) {
								String status = null;

								try {
									status = response.getString("status");
								} catch (JSONException e) {
									e.printStackTrace();
								}

								if (status.equals("success")) {
									Utility.showToast(
											getApplicationContext(),
											getApplicationContext().getResources().getString(R.string.report_success),
											Toast.LENGTH_LONG);

								} else if (status.equals("failed")) {
									Utility.showToast(getApplicationContext(),
											getApplicationContext().getResources().getString(R.string.report_failed),
											Toast.LENGTH_LONG);
								} else if (status.equals("reported_before")) {
									Utility.showToast(
											getApplicationContext(),
											getApplicationContext().getResources().getString(R.string.report_you_have_already_reported_this),
											Toast.LENGTH_LONG);
								} else if (status.equals("own_job")) {
									Utility.showToast(getApplicationContext(),
											getApplicationContext().getResources().getString(R.string.report_own_job),
											Toast.LENGTH_LONG);
								}

							} else {
								Utility.showToast(getApplicationContext(), "Failed",
										Toast.LENGTH_LONG);
							}

						}
					}

					// A JSON array body is not an expected answer for a report and is ignored.
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONArray response) {

						return;

					}

					// Network or server failures are only printed; the user gets no toast for
					// them.
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject response) {

						throwable.printStackTrace();
						return;
					}

					@Override
					public void onFinish() {

					}

				});

	}

	/**
	 * A placeholder fragment containing a simple view.
	 */
	public static class PlaceholderFragment extends Fragment {

		/**
		 * These views are bound in setup_view from fragment_view_job. determine_activity and
		 * setup_listener use them directly, so every ID must exist in that layout.
		 */
		Button call_btn, walk_in_btn;
		TextView interview_add_display, expectation_display,
				benefit_display, working_hour_display, company_name_display,
				salary_display;
		/**
		 * The hosting activity's intent extras, captured in setup_view and read in setup_extra for
		 * "jobID" and "from".
		 */
		Bundle extras;
		/**
		 * builder is created once in setup_view and reused by every call-button press, which sets
		 * its view and buttons anew each time; walk_in_builder is rebuilt from scratch in every
		 * rsvp_alert_builder call.
		 */
		AlertDialog.Builder builder, walk_in_builder;
		ImageView walk_in, currency_icon;
		View walk_in_divider;
		Button edit_btn, post_btn, back_btn;
		/**
		 * The job ID exactly as received in the extra. It is put into request paths and parameters
		 * as-is, and parsed to an int for the preference and the offline call log row.
		 */
		String jobID;
		/**
		 * Created in setup_view and shared by the cache load, get_job, repost and RSVP loading
		 * paths; the null checks around its use cover calls that could run before setup_view.
		 */
		ProgressDialog progressDialog;
		/**
		 * Set only in onAttach and only when the host is a ViewJobActivity; almost every method
		 * here goes through it for context, strings and callbacks.
		 */
		private ViewJobActivity mActivity;
		/**
		 * Acquired lazily by getHelper and released in onDestroy; each fragment holds at most one
		 * acquisition.
		 */
		private DatabaseHelper databaseHelper = null;
		private PhoneStateListener phoneListener;

		/**
		 * The job shown on screen. check_cache or get_job fill it, load_data_to_view renders it,
		 * and the call and walk-in handlers read its contact number and ownership flag.
		 */
		JobModel job = new JobModel();

		/**
		 * Raw walk-in dates and sessions from get_rsvp_dates. Null means no data has arrived yet;
		 * an empty list from the server also leaves them null, because only non-empty arrays are
		 * stored. Dates are kept in the server's "yyyy-MM-d" form and sessions as "am"/"pm"
		 * tokens.
		 */
		String[] job_rsvp_dates_array = null;
		String[] job_rsvp_session_array = null;

		/**
		 * Set when the RSVP dialog was requested before any dates or sessions had arrived, so
		 * get_rsvp_dates rebuilds the dialog once they do; cleared when the pick dialog is finally
		 * shown.
		 */
		Boolean is_rsvp_retry = false;
		/**
		 * Filled from the server by check_user_claimed_rsvp or set locally after a pick. It
		 * decides whether rsvp_alert_builder shows the claimed notice or the date and session
		 * spinners.
		 */
		Boolean have_user_claimed_rsvp = false;
		/**
		 * Keeps the walk-in button from stacking a second RSVP dialog; every button of the dialog
		 * and its cancel listener reset it to false.
		 */
		Boolean is_rsvp_dialog_showing = false;

		/**
		 * Date and session of the user's claimed slot, in "yyyy-MM-d" and "am"/"pm" form; read
		 * only by the claimed branch of rsvp_alert_builder.
		 */
		String scheduled_date = "";
		String scheduled_session = "";

		/**
		 * True from onAttach to onDetach; the RSVP log callback checks it before building a dialog
		 * on a context that may no longer be showing.
		 */
		private Boolean isFragmentAlive = false;

		public PlaceholderFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_view_job,
					container, false);

			// The order matters. The helper exists before setup_extra reaches check_cache. Views
			// and the progress dialog are bound before a cached job may be rendered synchronously.
			// Listeners are attached to bound buttons. determine_activity runs last, because
			// fromActivity is only set inside setup_extra.
			getHelper();
			setup_view(rootView);
			change_currency_icon(); // check country and last_used_country
			setup_extra();
			setup_listener();
			setup_phone();
			determine_activity();

			return rootView;
		}

		@Override
		public void onPause() {
			super.onPause();
			// Dismissing the progress dialog here keeps it from outliving the visible window;
			// pending requests started with the activity as context are then handed to
			// JofomRestClient for cancelling.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			if (mActivity != null) {
				JofomRestClient.cancelRequest(mActivity);
			}
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			// The phone listener and the database helper go with the screen.
			if (phoneListener != null) {
				((TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneListener,
						PhoneStateListener.LISTEN_NONE);
			}
			// Balances the single getHelper acquisition; clearing the field lets getHelper acquire
			// a fresh helper if the fragment is ever used again.
			if (databaseHelper != null) {
				OpenHelperManager.releaseHelper();
				databaseHelper = null;
			}
		}

		@Override
		public void onAttach(Activity activity) {

			// Any other host leaves mActivity null and isFragmentAlive false.
			if (activity instanceof ViewJobActivity) {
				mActivity = (ViewJobActivity) activity;
				isFragmentAlive = true;
			}

			super.onAttach(activity);
		}

		@Override
		public void onDetach() {
			super.onDetach();

			// Cleared before cancelling, so RSVP responses that still get delivered skip their
			// dialogs.
			isFragmentAlive = false;

			JofomRestClient.cancelRequest(getActivity());
		}

		// Lazily obtain the database helper
		private DatabaseHelper getHelper() {
			// Repeated getHelper calls return the same instance, which keeps the one releaseHelper
			// in onDestroy balanced no matter how often the helper is asked for.
			if (databaseHelper == null) {
				databaseHelper = OpenHelperManager.getHelper(mActivity,
						DatabaseHelper.class);
			}
			return databaseHelper;
		}

		// PHONE LISTENER CLASS
		private class PhoneCallListener extends PhoneStateListener {

			/**
			 * Records whether an off-hook state was seen, so an IDLE state can be told apart as
			 * the end of a call; the IDLE branch only logs and then resets the flag.
			 */
			private boolean isPhoneCalling = false;

			String LOG_TAG = "View Activity";

			@Override
			public void onCallStateChanged(int state, String incomingNumber) {

				if (TelephonyManager.CALL_STATE_RINGING == state) {
					// phone ringing
					Log.i(LOG_TAG, "RINGING, number: " + incomingNumber);
				}

				if (TelephonyManager.CALL_STATE_OFFHOOK == state) {
					// active
					Log.i(LOG_TAG, "OFFHOOK");

					isPhoneCalling = true;
				}

				if (TelephonyManager.CALL_STATE_IDLE == state) {
					// run when class initial and phone call ended,
					// need detect flag from CALL_STATE_OFFHOOK
					Log.i(LOG_TAG, "IDLE");

					if (isPhoneCalling) {

						Log.i(LOG_TAG, "restart app");

					}
					isPhoneCalling = false;
				}

			}
		}

		// ------------------
		// Log the call for this job,
		// online via RestClient
		// or stored locally when offline
		// ------------------

		public void log_caller(String job_id) {

			// Online, the call is posted to "call_log/log" with the job ID, and the response is
			// only logged. Offline, a CallLogTable row is stored locally with the job ID and a UTC
			// timestamp instead.
			if (Utility.isNetworkOnline(mActivity)) {

				// To store parameter needed
				RequestParams params = new RequestParams();
				params.put("job_id", job_id);

				// Send HTTP request via RestClient
				JofomRestClient.post("call_log/log", params, mActivity,
						new JsonHttpResponseHandler() {

							@Override
							public void onSuccess(int statusCode,
									Header[] headers, JSONObject response) {

								if (response != null) {
									if (response.length() > 0) {
										String status = null;

										try {
											status = response.getString("status");
										} catch (JSONException e) {
											e.printStackTrace();
										}

										if (status.equals("success")) {
											Log.i(TAG, "logged");
										}

									} else {
										Log.i(TAG, "error logging");

									}

								}
							}

							@Override
							public void onSuccess(int statusCode,
									Header[] headers, JSONArray response) {

								return;
							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, Throwable throwable,
									JSONObject errorResponse) {

								throwable.printStackTrace();
								Log.e(TAG, "errorResponse = " + errorResponse);

							}

							@Override
							public void onFinish() {

							}

						});

			} else {
				getHelper();

				RuntimeExceptionDao<CallLogTable, Integer> dao = databaseHelper
						.getCallLogTableDao();

				CallLogTable offline_call = new CallLogTable();

				// The timestamp is formatted in UTC with pattern "yyyy-MM-dd HH:mm:ss", whatever
				// the device time zone.
				SimpleDateFormat sdf = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
				String utcTime = sdf.format(new Date());

				// The offline path takes the ID from the jobID field rather than the argument; the
				// only caller passes jobID, so they agree. Integer.parseInt runs outside the try
				// and throws NumberFormatException for a non-numeric ID.
				offline_call.setjobID(Integer.parseInt(jobID));
				offline_call.setDateTime(utcTime);
				try {
					// A failed insert is only printed, so that call is not recorded.
					dao.create(offline_call);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		}

		/**
		 * Three layouts depend on where the screen was opened from. "JobHistoryAdapter" shows
		 * repost and edit, hides call and empties the menu. "JobHistoryActivity" hides every
		 * action button, shows back and empties the menu. Any other source shows only call. When
		 * fromActivity is null, the layout's default visibility stands.
		 */
		public void determine_activity() {

			Log.e(TAG, "fromActivity = " + fromActivity);

			if (fromActivity != null) {

				if (fromActivity.equals("JobHistoryAdapter")) {

					post_btn.setVisibility(View.VISIBLE);
					edit_btn.setVisibility(View.VISIBLE);
					
					mActivity.load_no_menu_option();
					call_btn.setVisibility(View.GONE);

				} else if (fromActivity.equals("JobHistoryActivity")) {

					post_btn.setVisibility(View.GONE);

					edit_btn.setVisibility(View.GONE);
										
					call_btn.setVisibility(View.GONE);

					walk_in_btn.setVisibility(View.GONE);
					mActivity.load_no_menu_option();
					
					back_btn.setVisibility(View.VISIBLE);

				} else {
					post_btn.setVisibility(View.GONE);

					edit_btn.setVisibility(View.GONE);

					call_btn.setVisibility(View.VISIBLE);

				}

			}
		}

		/**
		 * Configures the shared progress dialog as a cancelable spinner titled with the
		 * fetching-job string and shows it; callers check progressDialog for null first.
		 */
		public void open_loading_dialog() {
			progressDialog
					.setTitle(mActivity
							.getResources()
							.getString(R.string.view_job_activity_getting_job));
			progressDialog.setCancelable(true);
			progressDialog.setIndeterminate(false);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.show();
		}

		public void close_loading_dialog() {
			progressDialog.dismiss();
		}

		/**
		 * After a successful repost the post button is disabled and recoloured, so the same job
		 * cannot be reposted again from this view.
		 */
		public void disable_post_button() {
			if (post_btn != null) {
				post_btn.setEnabled(false);
				post_btn.setTextColor(Color.parseColor("#9a0b1c"));
			}
		}

		/**
		 * true shows the job-is-live toast and disables reposting; false shows the no-credit-slot
		 * toast and leaves the button usable.
		 */
		public void toast_job_status(Boolean status) {

			if (status) {
				Toast.makeText(mActivity,
								mActivity.getResources().getString(R.string.job_is_live),
								Toast.LENGTH_SHORT).show();

				disable_post_button(); // disable it
			} else {

				Toast.makeText(
						mActivity,
						mActivity.getString(R.string.no_more_job_credit_slot),
						Toast.LENGTH_SHORT).show();
			}

		}

		/**
		 * Posts job_id, walk_in_date (digits only, dashes already removed) and session ("am" or
		 * "pm") to "rsvp/log". The context is captured in a final local so the callback uses the
		 * same activity that started the request.
		 */
		public void log_walk_in_rsvp(String walk_in_date, String session) {

			final Context context = mActivity;

			RequestParams params = new RequestParams();
			params.put("job_id", jobID);
			params.put("walk_in_date", walk_in_date);
			params.put("session", session);

			// Send HTTP request via RestClient
			JofomRestClient.post("rsvp/log", params, mActivity,
					new JsonHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {

							String status = "";
							String error = "";
							AlertDialog.Builder builder;

							if (response != null) {
								if (response.length() > 0) {

									try {
										status = response.getString("status");
									} catch (JSONException e) {
										e.printStackTrace();
									}

									// status starts as "" and stays so when the key is missing.
									// "success" shows the congratulation dialog. "fail" shows a
									// dialog only when error is "owner own job"; other fail errors
									// show nothing. Any other status, including a missing one,
									// shows the generic report-this alert. Every dialog here needs
									// isFragmentAlive.
									if (status.equals("success")
											&& isFragmentAlive) {

										builder = new AlertDialog.Builder(context);

										builder.setTitle(context.getResources().getString(R.string.walk_in_interview_congrat));
										builder.setMessage(context.getResources().getString(R.string.walk_in_interview_apply_success));
										builder.setPositiveButton(context.getResources().getString(R.string.confirmation_ok), null);

										final AlertDialog alert = builder.create();
										alert.show();
									} else if (status.equals("fail")
											&& isFragmentAlive) {

										try {
											error = response.getString("error");
										} catch (JSONException e) {
											e.printStackTrace();
										}

										if (error.equals("owner own job")) {

											builder = new AlertDialog.Builder(context);

											builder.setTitle(context.getResources().getString(R.string.header_alert));
											builder.setMessage(context.getResources().getString(R.string.walk_in_interview_owner_own_job));
											builder.setPositiveButton(context.getResources().getString(R.string.confirmation_ok), null);

											final AlertDialog alert = builder
													.create();
											alert.show();

										}
									} else if (isFragmentAlive) {

										builder = new AlertDialog.Builder(context);

										builder.setTitle(context.getResources().getString(R.string.header_alert));
										builder.setMessage(context.getResources().getString(R.string.something_went_wrong_pls_report));
										builder.setPositiveButton(context.getResources().getString(R.string.confirmation_ok),
												null);

										final AlertDialog alert = builder.create();
										alert.show();

									}

								} else {

									Log.i(TAG, "error");
								}

							}
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONArray response) {
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {

							// Any failure, whatever its status code, is reported to the user as a
							// connectivity problem.
							Log.e(TAG, "errorResponse = " + errorResponse);

							Utility.showNoInternetToast(context);

						}

					});
		}

		/**
		 * Reposts the job by a PUT to "job/put/" plus the ID. The status is trimmed and
		 * lower-cased before comparison, so " Success " counts as success. Success shows the live
		 * toast, marks the local history row active and spends one local credit; any other status
		 * shows the no-credit toast. onFinish closes the loading dialog whatever the outcome.
		 */
		public void put_job_online() {

			JofomRestClient.put("job/put/" + jobID, null, mActivity,
					new JsonHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							if (response != null) {
								if (response.length() > 0) {
									
									try {
										if (response.getString("status")
												.trim().toLowerCase()
												.equals("success")) {
											toast_job_status(true);
											update_job_history_status(jobID);
											// reduce the total count of local
											// user's job
											decrease_local_user_credit();

										} else {
											toast_job_status(false);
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
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject response) {

							throwable.printStackTrace();

						}

						@Override
						public void onFinish() {

							if (progressDialog != null) {
								close_loading_dialog();
							}

						}

					});
		}

		/**
		 * Keeps the local credit count from going below zero. For example, 3 becomes 2 and 0 is
		 * written back as 0. A negative stored value is left unchanged.
		 */
		public void decrease_local_user_credit() {
			int current_count = Pref
					.getMyIntPref(mActivity, "job_credit_left");

			int new_count = 0;

			if (current_count == 0) {
				Pref.setMyIntPref(mActivity, "job_credit_left", 0);
			} else {
				if (current_count > 0) {
					new_count = current_count - 1;
					Pref.setMyIntPref(mActivity, "job_credit_left", new_count);
				}
			}
		}

		/**
		 * Marks the history row with this ID as active by setting its status column to true. It
		 * only updates when the query returns exactly one row; zero or several matches leave the
		 * table untouched. SQL errors are printed and ignored.
		 */
		public void update_job_history_status(String job_id) {
			getHelper();
			List<JobHistoryTable> job_history = new ArrayList<JobHistoryTable>();

			RuntimeExceptionDao<JobHistoryTable, Integer> dao = getHelper()
					.getJobHistoryTableDao();
			// query the Job History with a certain job ID
			try {
				job_history = dao.queryBuilder().where().eq("id", job_id)
						.query();

				if (job_history.size() == 1) {
					UpdateBuilder<JobHistoryTable, Integer> updateBuilder = dao
							.updateBuilder();
					updateBuilder.updateColumnValue("status", true);
					updateBuilder.where().eq("id", job_id);
					updateBuilder.update();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Wires the five action buttons; it must run after setup_view, because each listener is
		 * attached to a bound button.
		 */
		public void setup_listener() {
			// Repost asks for confirmation first; only the yes button tracks the click and calls
			// put_job_online.
			post_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

					AlertDialog.Builder builder = new AlertDialog.Builder(
							mActivity);
					builder.setTitle(getResources().getString(
							R.string.confirmation));
					builder.setMessage(getResources().getString(
							R.string.posted_job_edit_post));

					builder.setPositiveButton(getResources().getString(
							R.string.confirmation_yes),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									// GA tracking
									trackMe.send(new HitBuilders.EventBuilder()
											.setCategory(
													mActivity
															.getString(R.string.track_button))
											.setAction(
													mActivity
															.getString(R.string.track_action_click))
											.setLabel(
													mActivity
															.getString(R.string.track_repost_button_label))
											.build());

									// calling put to job
									put_job_online();
								}
							});

					builder.setNegativeButton(getResources().getString(
							R.string.confirmation_no),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									return;
								}
							});
					final AlertDialog alert = builder.create();
					alert.show();

				}

			});

			// Editing hands the job over to RepostJobActivity through the "from" and "jobID"
			// extras instead of changing anything here.
			edit_btn.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// GA tracking
					trackMe.send(new HitBuilders.EventBuilder()
							.setCategory(
									mActivity.getString(R.string.track_button))
							.setAction(
									mActivity
											.getString(R.string.track_action_click))
							.setLabel(
									mActivity
											.getString(R.string.track_edit_before_repost_button_label))
							.build());

					// go to Repost Job Activity
					Intent intent = new Intent(mActivity,
							RepostJobActivity.class);
					intent.putExtra("from", "ViewJobActivity");
					intent.putExtra("jobID", jobID);

					startActivity(intent);
				}

			});
			
			back_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					mActivity.finish();
				}

			});
			

			// The tracking event is sent only while online. A job whose is-own flag is "1" shows
			// an owner toast instead of the RSVP dialog. Otherwise the dialog opens unless one is
			// already showing.
			walk_in_btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {

					// GA tracking, online only, as for a job ad view
					if (Utility.isNetworkOnline(mActivity)) {
						trackMe.send(new HitBuilders.EventBuilder()
								.setCategory(
										mActivity
												.getString(R.string.track_button))
								.setAction(
										mActivity
												.getString(R.string.track_action_click))
								.setLabel(
										mActivity
												.getString(R.string.track_rsvp_button_label))
								.build());
					}

					// if job belongs to user
					if (job != null && job.getIs_own().equals("1")) {
						Utility.showToast(mActivity,mActivity.getString(R.string.walk_in_interview_owner_own_job), Toast.LENGTH_SHORT);
					} else {

						if (is_rsvp_dialog_showing == false) {
							rsvp_alert_builder();
						}
					}

				}
			});

			// The call button first shows a reminder dialog. OK logs the call (online or offline)
			// before trying to dial, so the call is recorded even if no dialer handles the intent.
			// ACTION_CALL places the call directly rather than opening the dialer, which requires
			// the CALL_PHONE permission.
			call_btn.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {

					// GA tracking
					trackMe.send(new HitBuilders.EventBuilder()
							.setCategory(
									mActivity.getString(R.string.track_button))
							.setAction(
									mActivity
											.getString(R.string.track_action_click))
							.setLabel(
									mActivity
											.getString(R.string.track_call_button_label))
							.build());

					// The reminder view is inflated fresh for each press, because the shared
					// builder would otherwise be handed a view that already belongs to an earlier
					// dialog.
					LayoutInflater inflater = mActivity.getLayoutInflater();
					View dialog_bind;

					// check to see if running OS below honeycomb
					if (Build.VERSION.SDK_INT == Build.VERSION_CODES.GINGERBREAD_MR1) {
						// The same API-level-10-only check as the report dialog picks between the
						// two reminder layouts.
						dialog_bind = inflater.inflate(
								R.layout.view_job_reminder_gingerbread, null);
					} else {
						dialog_bind = inflater.inflate(
								R.layout.view_job_reminder_holo, null);
					}

					builder.setView(dialog_bind);
					builder.setPositiveButton(
								getResources()
										.getString(R.string.confirmation_ok),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog,
											int arg1) {
										log_caller(jobID);

										// GA tracking
										trackMe.send(new HitBuilders.EventBuilder()
														.setCategory(
																mActivity.getString(R.string.track_button))
														.setAction(
																mActivity.getString(R.string.track_action_click))
														.setLabel(
																mActivity.getString(R.string.track_call_ok_button_label))
														.build());

										try {
											Intent callIntent = new Intent(
													Intent.ACTION_CALL);
											// The dial URI is "tel:" followed by the stored
											// contact number, so a number of 0123 dials
											// "tel:0123".
											callIntent
													.setData(Uri
															.parse("tel:"
																	+ job.getContactNumber()));
											startActivity(callIntent);

										} catch (ActivityNotFoundException e) {
											e.printStackTrace();
										}

									}
								});
						builder.setNegativeButton(
								getResources()
										.getString(R.string.confirmation_no),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog,
											int arg1) {
										// GA tracking
										trackMe.send(new HitBuilders.EventBuilder()
														.setCategory(
																mActivity.getString(R.string.track_button))
														.setAction(
																mActivity.getString(R.string.track_action_click))
														.setLabel(
																mActivity.getString(R.string.track_call_cancel_button_label))
														.build());
										return;
									}
								});

						final AlertDialog alert = builder.create();
						alert.show();

						return;
					}

				});

		}

		/**
		 * Builds and shows the walk-in dialog from the current state. Offline shows only a
		 * no-internet notice. Online, the spinners are filled from whichever arrays have arrived,
		 * and then: both arrays null shows the loading state and arms a retry; both present shows
		 * either the claimed notice or the pick dialog; exactly one null shows the no-more-RSVP
		 * notice. In the both-null case the dialog itself is not shown; the retry rebuilds it
		 * later.
		 */
		public void rsvp_alert_builder() {
			String session_am = mActivity.getString(R.string.walk_in_interview_am_time_user_format);
			String session_pm = mActivity.getString(R.string.walk_in_interview_pm_time_user_format);

			walk_in_builder = new AlertDialog.Builder(mActivity);

			// On Gingerbread the dialog background is forced to the inverse
			// (dark) background.
			if (Build.VERSION.SDK_INT == Build.VERSION_CODES.GINGERBREAD_MR1) {
				// On API level 10 the dialog is forced onto the inverse background.
				walk_in_builder.setInverseBackgroundForced(true);
			}

			// Stop flag for clicks when dialog is showing
			walk_in_builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

				// Back or an outside tap cancels the dialog without any button, so the showing
				// flag is cleared here as well.
				@Override
				public void onCancel(DialogInterface arg0) {

					is_rsvp_dialog_showing = false;

				}

			});

			LayoutInflater inflater = getLayoutInflater(new Bundle());
			View dialog_bind = inflater
					.inflate(R.layout.walk_in_rsvp_layout, null);

			// a check to see which layout should show
			RelativeLayout no_internet = (RelativeLayout) dialog_bind
					.findViewById(R.id.no_internet_layout);
			RelativeLayout still_loading = (RelativeLayout) dialog_bind
					.findViewById(R.id.loading_layout);
			RelativeLayout rsvp_expire = (RelativeLayout) dialog_bind
					.findViewById(R.id.no_more_rsvp_layout);
			RelativeLayout rsvp_claimed = (RelativeLayout) dialog_bind
					.findViewById(R.id.claimed_rsvp_layout);

			TableLayout walk_in_options = (TableLayout) dialog_bind
					.findViewById(R.id.show_option_layout);
			TextView claimed_rsvp_text = (TextView) dialog_bind
					.findViewById(R.id.claimed_rsvp_notice);

			Spinner date_spinner = (Spinner) dialog_bind
					.findViewById(R.id.walk_in_date_Spinner);
			Spinner session_spinner = (Spinner) dialog_bind
					.findViewById(R.id.walk_in_session_Spinner);

			walk_in_builder.setView(dialog_bind);

			walk_in_builder.setTitle(mActivity.getString(R.string.var_walk_in_interview));

			// Offline is checked before the cached arrays, so even previously fetched dates are
			// not offered without a connection.
			if (!Utility.isNetworkOnline(mActivity)) {

				// SHOW no internet layout with an OK button only
				no_internet.setVisibility(View.VISIBLE);
				walk_in_options.setVisibility(View.GONE);

				walk_in_builder.setPositiveButton(mActivity.getString(R.string.confirmation_ok),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								is_rsvp_dialog_showing = false;
							}
						});

				is_rsvp_dialog_showing = true;
				walk_in_builder.show();

			} else {

				if (job_rsvp_dates_array != null) {

					List<String> date_list = new ArrayList<String>();
					// "d" accepts a one- or two-digit day. The display pattern gives the weekday
					// name, a two-digit day and the short month, in the locale from Utility.
					SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-d");
					SimpleDateFormat targeted_format = new SimpleDateFormat(
							"EEEE, dd MMM", Utility.getDateSensitiveLocaleObject(mActivity));

					// The display list keeps the order of job_rsvp_dates_array, so the spinner
					// position later indexes straight back into the raw array.
					for (int i = 0; i < job_rsvp_dates_array.length; i++) {

						String presentable_date;
						Date temp_date = new Date();

						try {
							temp_date = df.parse(job_rsvp_dates_array[i]);
						} catch (ParseException e) {

							e.printStackTrace();
						}

						// When a date fails to parse, temp_date keeps its initial value of the
						// current time, so that entry shows today's date.
						presentable_date = targeted_format.format(temp_date);

						date_list.add(presentable_date);

					}

					ArrayAdapter<String> date_adapter = new ArrayAdapter<String>(
							mActivity, android.R.layout.simple_spinner_item,
							date_list);
					date_adapter
							.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					date_spinner.setAdapter(date_adapter);

				}

				if (job_rsvp_session_array != null) {

					List<String> session_list = new ArrayList<String>();

					for (int i = 0; i < job_rsvp_session_array.length; i++) {
						String presentable_session;
						// Only "am" (ignoring case and surrounding spaces) maps to the morning
						// label; any other token is shown as the afternoon label.
						if (job_rsvp_session_array[i].trim().toLowerCase()
								.equals("am")) {
							presentable_session = session_am;
						} else {
							presentable_session = session_pm;
						}

						session_list.add(presentable_session);

					}

					ArrayAdapter<String> session_adapter = new ArrayAdapter<String>(
							mActivity, android.R.layout.simple_spinner_item,
							session_list);
					session_adapter
							.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					session_spinner.setAdapter(session_adapter);
				}

				if ((job_rsvp_dates_array == null)
						&& (job_rsvp_session_array == null)) {

					no_internet.setVisibility(View.GONE);
					walk_in_options.setVisibility(View.GONE);
					still_loading.setVisibility(View.VISIBLE);

					// the dates are not here yet; rebuild the dialog once
					// they arrive from the server
					is_rsvp_retry = true;

					// Only the progress dialog appears here; is_rsvp_dialog_showing stays false,
					// so the walk-in button can request the dialog again while loading.
					if (progressDialog != null) {
						open_loading_dialog();
					}

					// show the no internet toast if offline
					if (!Utility.isNetworkOnline(mActivity)) {
						Utility.showNoInternetToast(mActivity);
					}

				} else if ((job_rsvp_dates_array != null)
						&& (job_rsvp_session_array != null)) {

					// Claimed case: the spinners are hidden and the notice reads the scheduled
					// text, then the date in parentheses, then the session label.
					if (have_user_claimed_rsvp == true) {

						if (progressDialog != null) {
							close_loading_dialog();
						}

						rsvp_claimed.setVisibility(View.VISIBLE);
						walk_in_options.setVisibility(View.GONE);

						String presentable_session;
						
						// A claimed session other than "am", in any case, is presented as the
						// afternoon label.
						if (scheduled_session.toLowerCase().equals("am")) {
							presentable_session = session_am;
						} else {
							presentable_session = session_pm;
						}

						SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-d");

						// converting ugly date to pretty readable
						SimpleDateFormat targeted_format = new SimpleDateFormat(
								"EEEE, dd MMM",
								Utility.getDateSensitiveLocaleObject(mActivity));

						Date new_date = null;
						try {
							new_date = df.parse(scheduled_date);
						} catch (ParseException e) {
							e.printStackTrace();
						}

						String presentable_date = targeted_format
								.format(new_date);

						String rsvp_reserved_text = mActivity
								.getString(R.string.walk_in_interview_user_scheduled_rsvp);

						claimed_rsvp_text
								.setText(rsvp_reserved_text + " ("
										+ presentable_date + ")" + " "
										+ presentable_session);
						walk_in_builder
								.setPositiveButton(
										mActivity
												.getString(R.string.confirmation_ok),
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												is_rsvp_dialog_showing = false;
											}
										});

						is_rsvp_dialog_showing = true;
						walk_in_builder.show();

					} else if (job_rsvp_dates_array != null || job_rsvp_session_array != null
							&& have_user_claimed_rsvp == false) {

						// USER havent claimed rsvp

						if (progressDialog != null) {
							// Java binds && tighter than ||, so this condition is dates != null ||
							// (sessions != null && not claimed); inside the enclosing branch both
							// arrays are non-null, so it holds whenever the user has not claimed.
							close_loading_dialog();
						}

						// Cleared so later arrivals of RSVP data do not reopen the dialog by
						// themselves.
						is_rsvp_retry = false;

						// show dialog has date dialog
						walk_in_builder
								.setPositiveButton(
										mActivity.getString(R.string.confirmation_ok),
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {

												is_rsvp_dialog_showing = false;


												trackMe.send(new HitBuilders.EventBuilder()
																.setCategory(
																		mActivity.getString(R.string.track_button))
																.setAction(
																		mActivity.getString(R.string.track_action_click))
																.setLabel(
																		mActivity.getString(R.string.track_rsvp_ok_button_label))
																.build());

												String selected_date = "";
												String selected_session = "";
												
												
												// The date sent is the raw array entry at the
												// selected position, not the display text, so the
												// server gets back its own format.
												if (date_spinner.getSelectedItem() != null) {
													selected_date = job_rsvp_dates_array[date_spinner
															.getSelectedItemPosition()];
												}

												if (session_spinner
														.getSelectedItem() != null) {
													selected_session = session_spinner
															.getSelectedItem()
															.toString();
												}

												// Dashes are stripped, which turns "yyyy-MM-d" into
												// the "yyyyMMd" digits that log_walk_in_rsvp sends
												// and insert_claimed_rsvp_locally parses.
												selected_date = selected_date
														.replace("-", "")
														.trim();

												// The session label is mapped back by comparing it
												// with the morning label; anything else, including
												// an empty selection, becomes "pm".
												if (selected_session
														.equals(session_am)) {
													selected_session = "am";
												} else {
													selected_session = "pm";
												}

												// After the mapping the session is never empty, so
												// in practice this only checks the date. The local
												// claim is recorded together with the request and
												// does not wait for the server's answer.
												if (!selected_date.equals("")
														&& !selected_session
																.equals("")) {
													log_walk_in_rsvp(
															selected_date,
															selected_session);
													insert_claimed_rsvp_locally(
															selected_date,
															selected_session);

												} else {

													Utility.showToast(mActivity,mActivity.getString(R.string.please_pick_a_date_session),Toast.LENGTH_SHORT);
												}

											}
										});

						walk_in_builder
								.setNegativeButton(
										mActivity.getString(R.string.confirmation_no),
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {

												// GA tracking
												trackMe.send(new HitBuilders.EventBuilder()
																.setCategory(
																		mActivity.getString(R.string.track_button))
																.setAction(
																		mActivity.getString(R.string.track_action_click))
																.setLabel(
																		mActivity.getString(R.string.track_rsvp_cancel_button_label))
																.build());

												is_rsvp_dialog_showing = false;
											}
										});
						is_rsvp_dialog_showing = true;
						walk_in_builder.show();
					}

					// one of the 2 is still null
				} else {

					// Reached only when exactly one of the two arrays arrived, which is treated as
					// no RSVP slots being left.
					if (progressDialog != null) {
						close_loading_dialog();
					}

					// SHOW the no more rsvp layout with an OK button only
					rsvp_expire.setVisibility(View.VISIBLE);
					walk_in_options.setVisibility(View.GONE);
					no_internet.setVisibility(View.GONE);

					walk_in_builder
							.setPositiveButton(
									mActivity.getString(R.string.confirmation_ok),
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											is_rsvp_dialog_showing = false;
										}
									});

					is_rsvp_dialog_showing = true;
					walk_in_builder.show();

				}

			}

		}

		/**
		 * The listener only logs call state changes. Nothing is restarted from it; onDestroy
		 * removes it.
		 */
		public void setup_phone() {
			// PHONE LISTENER
			phoneListener = new PhoneCallListener();
			// The listener is registered for call state only and stays registered until onDestroy
			// passes LISTEN_NONE.
			TelephonyManager telephonyManager = (TelephonyManager) mActivity
					.getSystemService(Context.TELEPHONY_SERVICE);
			telephonyManager.listen(phoneListener,
					PhoneStateListener.LISTEN_CALL_STATE);

		}

		/**
		 * Binds every view and creates the shared dialog objects; onCreateView runs it before
		 * anything that touches them.
		 */
		public void setup_view(View rootView) {

			// find function reqquired a view because this fragment have
			// multiple layout
			call_btn = (Button) rootView.findViewById(R.id.call_btn);
			edit_btn = (Button) rootView.findViewById(R.id.edit_btn);
			post_btn = (Button) rootView.findViewById(R.id.post_btn);
			back_btn = (Button) rootView.findViewById(R.id.back_btn);
			
			walk_in_btn = (Button) rootView.findViewById(R.id.walk_in_btn);

			expectation_display = (TextView) rootView
					.findViewById(R.id.expectation_display);

			benefit_display = (TextView) rootView
					.findViewById(R.id.benefit_display);
			working_hour_display = (TextView) rootView
					.findViewById(R.id.workingHour_display);

			company_name_display = (TextView) rootView
					.findViewById(R.id.company_name_display);

			salary_display = (TextView) rootView
					.findViewById(R.id.salary_display);
			interview_add_display = (TextView) rootView
					.findViewById(R.id.interview_add_display);
			walk_in = (ImageView) rootView.findViewById(R.id.walk_in_indicator);
			walk_in_divider = rootView.findViewById(R.id.walk_in_divider);

			currency_icon = (ImageView) rootView
					.findViewById(R.id.currency_icon);

			// The extras come from the host activity's intent, so they are read again on every
			// view creation.
			extras = mActivity.getIntent().getExtras();
			builder = new AlertDialog.Builder(mActivity);
			progressDialog = new ProgressDialog(mActivity);

		}

		/**
		 * When a job ID is present it is stored in the "job_id_current_viewing" preference for the
		 * report menu, and the claim check request starts. Then "from" is read and check_cache
		 * loads the job. Integer.parseInt throws for a non-numeric ID, before fromActivity is set.
		 */
		public void setup_extra() {
			if (extras != null) {

				if (extras.getString("jobID") != null) {
					jobID = extras.getString("jobID");
					Pref.setMyIntPref(mActivity, "job_id_current_viewing",
							Integer.parseInt(jobID));
					check_user_claimed_rsvp();
				}

				if (extras.getString("from") != null) {
					fromActivity = extras.getString("from");
				}

				// check_cache runs even when no jobID was passed; the query then looks for a null
				// id.
				check_cache(); // follow by online

			}
		}

		public void change_currency_icon() {

			String countryISO = Utility.getUserSelectedCountry(mActivity);

			if (currency_icon != null) {
				// The country code is compared case-insensitively; only "PH" gets the peso
				// drawable, and every other code gets the same drawable as "ID".
				if (countryISO.toUpperCase().equals("ID")) {
					currency_icon
							.setImageResource(R.drawable.ic_action_indonesia_rupee);
				} else if (countryISO.toUpperCase().equals("PH")) {
					currency_icon
							.setImageResource(R.drawable.ic_action_philippines_peso);
				} else {
					currency_icon
							.setImageResource(R.drawable.ic_action_indonesia_rupee);
				}
			}

		}

		/**
		 * Exactly one cached row fills the job model and renders it synchronously. Zero rows,
		 * several rows or a query error fall through to get_job, which fetches the job from the
		 * server.
		 */
		public void check_cache() {

			getHelper();

			RuntimeExceptionDao<JobDataTable, Integer> dao = databaseHelper
					.getJobDataTableDao();

			// query all job data with a certain id
			List<JobDataTable> results = new ArrayList<JobDataTable>();
			results.clear();

			try {
				results = dao.queryBuilder().where().eq("id", jobID).query();
			} catch (SQLException e) {
				e.printStackTrace();
			}

			if (results.size() == 1) {

				if (progressDialog != null) {
					open_loading_dialog();
				}
				Log.e(TAG, "load from cache");

				job.setJobPosition(results.get(0).getJob_position());

				job.setCompanyName(results.get(0).getCompany_name());

				job.setWorkingAddress(results.get(0).getWork_location());

				// The cached salary is numeric and is stored as text, because load_data_to_view
				// parses it back with Double.parseDouble.
				job.setBareSalary(String.valueOf(results.get(0)
						.getBare_salary()));

				job.setExpectation(results.get(0).getExpectation());

				job.setBenefit(results.get(0).getBenefit());

				job.setWorkingHour(results.get(0).getWorking_hour());

				job.setContactNumber(results.get(0).getContact_number());

				job.setPaymentType(results.get(0).getPayment_type());

				job.setJobRoleID(results.get(0).getJob_role_id());

				job.setInterviewAddress(results.get(0).getInterview_address());

				job.setShortAddress(results.get(0).getShort_address());

				job.setLatitude(results.get(0).getLatitude());

				job.setLongitude(results.get(0).getLongitude());

				job.setCurrencyType(results.get(0).getCurrency_type());

				// Both flags are turned into strings such as "1" or "0", matching the server path
				// that turns optInt values into strings, so the later equals("1") checks behave
				// the same for either source.
				job.setWalkInFlag(String.valueOf(results.get(0).getWalk_in()));

				job.setIs_own(String.valueOf(results.get(0).getIs_own()));

				load_data_to_view();

			} else {
				Log.e(TAG, "load from online");
				get_job();
			}

		}

		/**
		 * Replaces null fields with the not-specified text. Empty or "-" values are left for
		 * load_data_to_view to handle.
		 */
		public void check_job_details() {

			if (job.getExpectation() == null) {
				job.setExpectation(getResources().getString(R.string.not_specify));
			}
			if (job.getBenefit() == null) {
				job.setBenefit(getResources().getString(R.string.not_specify));
			}

			if (job.getCompanyName() == null) {
				job.setCompanyName(getResources().getString(R.string.not_specify));
			}

			if (job.getWorkingHour() == null) {
				job.setWorkingHour(getResources().getString(R.string.not_specify));
			}

		}

		/**
		 * Reports one view of this job ad to the server, but only with a non-null ID and a
		 * connection; the response is only logged.
		 */
		public void trackJobViewed(String jobId) {

			Context m = getActivity();
			if (jobId == null || !Utility.isNetworkOnline(m)) {
				return;
			}

			try {
				// Track the job ad view in the background
				// To store parameter needed
				RequestParams params = new RequestParams();
				params.put("job_id", jobId);

				// Send HTTP request via RestClient
				JofomRestClient.post("job/track/job_ad_view", params, m,
						new JsonHttpResponseHandler() {

							@Override
							public void onSuccess(int statusCode,
									Header[] headers, JSONObject response) {
								Log.i(TAG, "Return Object = " + response);
							}

							@Override
							public void onSuccess(int statusCode,
									Header[] headers, JSONArray response) {
								Log.i(TAG, "Return Array = " + response);
							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, Throwable throwable,
									JSONObject errorResponse) {

								throwable.printStackTrace();
							}
						});

			} catch (Exception e) {
				Log.e(TAG, "Exception Occured - trackJobViewed " + e);
			}
		}

		/**
		 * Renders the job into the views. Every text field falls back to the not-specified string
		 * when it is null or empty, and for expectation, benefit and working hour also when it is
		 * "-". The salary gets a per-month or per-day suffix. The RSVP elements depend on the
		 * walk-in flag and on where the screen was opened from.
		 */
		public void load_data_to_view() {

			if (progressDialog != null) {
				close_loading_dialog();
			}

			// Track the job ad view in the background
			trackJobViewed(jobID);

			check_job_details();

			if (job.getInterviewAddress() != null) {
				// Double quotes are removed from the interview address before trimming.
				if (!job.getInterviewAddress().equals("")) {
					String address = job.getInterviewAddress()
							.replace("\"", "").trim();
					interview_add_display.setText(address);
				} else {
					interview_add_display
							.setText(mActivity.getResources().getString(R.string.not_specify));
				}

			} else {
				interview_add_display.setText(mActivity.getResources().getString(R.string.not_specify));
			}

			// Payment type "1" means monthly and anything else daily. For example, a bare salary
			// of "1500" with type "1" shows the locale-formatted amount followed by " / " and the
			// month string.
			if (job.getPaymentType().equals("1")) {

				String payment = " / " + mActivity.getString(R.string.payment_type_month);

				job.setFormattedSalary(Utility.formatCurrencyInLocale(
						mActivity, Double.parseDouble(job.getBareSalary())));

				salary_display.setText(job.getFormattedSalary() + payment);
			} else {

				String payment = " / " + mActivity.getString(R.string.payment_type_day);

				job.setFormattedSalary(Utility.formatCurrencyInLocale(
						mActivity, Double.parseDouble(job.getBareSalary())));
				salary_display.setText(job.getFormattedSalary() + payment);
			}

			if (job.getExpectation() != null) {
				if (!job.getExpectation().equals("")) {
					// A value that trims to "-" or to nothing is treated as not specified.
					if ((job.getExpectation().trim().equals("-"))
							|| (job.getExpectation().trim().equals(""))) {
						expectation_display.setText(mActivity.getResources()
								.getString(R.string.not_specify));
					} else {
						expectation_display.setText(job.getExpectation()
								.trim());
					}

				} else {
					expectation_display.setText(mActivity.getResources().getString(R.string.not_specify));
				}

			} else {
				expectation_display.setText(mActivity.getResources().getString(R.string.not_specify));
			}

			if (job.getBenefit() != null) {
				if (!job.getBenefit().equals("")) {
					if ((job.getBenefit().trim().equals("-"))
							|| (job.getBenefit().trim().equals(""))) {
						benefit_display
								.setText(mActivity.getResources().getString(R.string.not_specify));
					} else {
						benefit_display.setText(job.getBenefit().trim());
					}

				} else {
					benefit_display.setText(mActivity.getResources().getString(R.string.not_specify));
				}

			} else {
				benefit_display.setText(mActivity.getResources().getString(R.string.not_specify));
			}

			if (job.getCompanyName() != null) {
				if (!job.getCompanyName().equals("")) {
					company_name_display.setText(job.getCompanyName().trim());
				} else {
					company_name_display.setText(mActivity.getResources().getString(R.string.not_specify));
				}
			} else {
				company_name_display.setText(mActivity.getResources().getString(R.string.not_specify));
			}

			if (job.getWorkingHour() != null) {
				if (!job.getWorkingHour().equals("")) {
					if ((job.getWorkingHour().trim().equals("-"))
							|| (job.getWorkingHour().trim().equals(""))) {
						working_hour_display
								.setText(mActivity.getResources().getString(R.string.not_specify));
					} else {
						working_hour_display.setText(job.getWorkingHour()
								.trim());
					}

				} else {
					working_hour_display.setText(mActivity.getResources().getString(R.string.not_specify));
				}

			} else {
				working_hour_display.setText(mActivity.getResources().getString(R.string.not_specify));
			}

			// if clicking from job history activity, let it show the icon, else
			// dont bother

			// check if this job is rsvp

			if (job.getWalkInFlag().equals("1")) {
				// check if came from history

				if (!fromActivity.equals("JobHistoryActivity")
						&& !fromActivity.equals("JobHistoryAdapter")) {
					// is walk in, show rsvp button
					show_rsvp_elements_on_screen(true);

				}

			}

			// From the history list only the walk-in indicator and divider appear, without the
			// RSVP button; the same flag on other sources shows the full RSVP elements and fetches
			// dates, while "JobHistoryAdapter" gets neither.
			if (job.getWalkInFlag().equals("1")
					&& fromActivity.equals("JobHistoryActivity")) {

				walk_in.setVisibility(View.VISIBLE);
				walk_in_divider.setVisibility(View.VISIBLE);

			}

			// refering a method in the parent class
			mActivity.setActivityTitle(job.getJobPosition());

		}

		public void show_rsvp_elements_on_screen(Boolean toShow) {

			// true also starts get_rsvp_dates. When hiding, the indicator and divider become
			// INVISIBLE, keeping their space, while the button becomes GONE and frees its space.
			if (toShow == true) {
				walk_in.setVisibility(View.VISIBLE);
				walk_in_btn.setVisibility(View.VISIBLE);
				walk_in_divider.setVisibility(View.VISIBLE);

				get_rsvp_dates();
			} else {

				walk_in.setVisibility(View.INVISIBLE);
				walk_in_btn.setVisibility(View.GONE);
				walk_in_divider.setVisibility(View.INVISIBLE);

			}

		}

		// ------------------
		// Fetch the walk in dates and sessions
		// of the job from RestClient
		// ------------------

		public void get_rsvp_dates() {

			// Send HTTP request via RestClient method GET
			JofomRestClient
					.get("rsvp/rsvp_listing/?job_id=" + jobID + "&a="
							+ System.currentTimeMillis(), null, mActivity,
							new JsonHttpResponseHandler() {

								// Handles the listing fetched with a GET to "rsvp/rsvp_listing/"
								// with the job ID and the current time as parameter "a", so each
								// request URL differs. For example,
								// {"date":[{"walk_in_date":...}],"session":"am,pm"} gives one date
								// and the sessions ["am","pm"].
								@Override
								public void onSuccess(int statusCode,
										Header[] headers, JSONObject response) {

									if (response != null) {

										try {

											// getJSONArray throws when "date" is missing. The
											// catch below then skips the session parse and the
											// retry as well.
											if (response.getJSONArray("date") != null) {

												JSONArray dates = response
														.getJSONArray("date");

												String[] rsvp_dates_array = new String[dates
														.length()];

												for (int i = 0; i < dates
														.length(); i++) {
													rsvp_dates_array[i] = dates
															.getJSONObject(i)
															.getString(
																	"walk_in_date");
												}

												// An empty list does not replace the field, so a job
												// with no dates keeps the array null.
												if (rsvp_dates_array.length != 0) {
													job_rsvp_dates_array = rsvp_dates_array;
												}

											}

											// Sessions arrive as one comma-separated string rather
											// than an array; split gives one token per session.
											if (response.getString("session") != null) {

												String[] rsvp_session_array = response
														.getString("session")
														.split(",");

												if (rsvp_session_array.length != 0) {
													job_rsvp_session_array = rsvp_session_array;
												}

											}

											// Reopens the dialog that was waiting in the loading
											// state, now that data is available.
											if (is_rsvp_retry) {
												rsvp_alert_builder();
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
								public void onFailure(int statusCode,
										Header[] headers, Throwable throwable,
										JSONObject errorResponse) {

									throwable.printStackTrace();

									if (errorResponse != null) {

										Log.e(TAG, "errorResponse = "
												+ errorResponse);
										String status;

										try {
											status = errorResponse
													.getString("status");
										} catch (JSONException e) {

											e.printStackTrace();
											status = "";
										}

										// A "failed" status in the error body hides the RSVP
										// elements for this job; other failures leave them on
										// screen.
										if ((status.equals("failed"))) {

											show_rsvp_elements_on_screen(false);

										}

									}

									// show the no internet toast if offline
									if (!Utility.isNetworkOnline(mActivity)) {
										Utility.showNoInternetToast(mActivity);
									}

								}

							});

		}

		/**
		 * Converts a picked date from "yyyyMMd" back to "yyyy-MM-d", the same form the server
		 * uses, so the claimed branch of rsvp_alert_builder can parse either source with one
		 * pattern.
		 */
		public void insert_claimed_rsvp_locally(String selected_date,
				String selected_session) {

			SimpleDateFormat original = new SimpleDateFormat("yyyyMMd");

			SimpleDateFormat targeted = new SimpleDateFormat("yyyy-MM-d");

			Date tempDate = null;

			try {
				tempDate = original.parse(selected_date);
			} catch (ParseException e) {
				e.printStackTrace();
			}

			this.scheduled_date = targeted.format(tempDate);
			this.scheduled_session = selected_session;

			have_user_claimed_rsvp = true;

		}

		/**
		 * Asks the server whether the user already holds an RSVP slot for this job. The message
		 * "not claimed" clears the flag. Any other message reads the date and session of the first
		 * element of "data" and sets the flag. A missing key throws JSONException, which is
		 * printed and leaves the previous state.
		 */
		public void check_user_claimed_rsvp() {

			// Send HTTP request via RestClient method GET
			JofomRestClient
					.get("rsvp/rsvp_user_claimed/?job_id=" + jobID + "&a="
							+ System.currentTimeMillis(), null, mActivity,
							new JsonHttpResponseHandler() {

								@Override
								public void onSuccess(int statusCode,
										Header[] headers, JSONObject response) {

									if (response != null) {

										Log.e(TAG, "response = " + response);

										try {

											if (response.getString("message")
													.equals("not claimed")) {

												have_user_claimed_rsvp = false;

											} else {

												JSONObject claimed_rsvp = response
														.getJSONArray("data")
														.getJSONObject(0);

												String claimed_time = claimed_rsvp
														.getString("walk_in_date");
												String claimed_session = claimed_rsvp
														.getString("session");

												have_user_claimed_rsvp = true;
												scheduled_date = claimed_time;
												scheduled_session = claimed_session;

											}

										} catch (JSONException e) {
											e.printStackTrace();
										}

									}

								}

								@Override
								public void onFailure(int statusCode,
										Header[] headers, Throwable throwable,
										JSONObject errorResponse) {

									throwable.printStackTrace();
									Log.e(TAG, "errorResponse = "
											+ errorResponse);

								}
							});

		}

		// ------------------
		// Fetch the job details
		// from RestClient and show them
		// ------------------

		public void get_job() {

			// The loading dialog opens before the request; onFailure and onFinish both close it,
			// and load_data_to_view also closes it on success.
			if (progressDialog != null) {
				open_loading_dialog();
			}

			// Send HTTP request via RestClient method GET
			JofomRestClient.get("job/display/" + jobID, null, mActivity,
					new JsonHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							if (response != null) {
								if (response.length() > 0) {

									// getString throws for any missing key, which is caught below.
									// The job is then partly filled and never rendered.
									try {
										job.setJobPosition(response.getString(
												"job_position").trim());
										job.setCompanyName(response.getString(
												"company_name").trim());
										job.setWorkingAddress(response
												.getString(
														"work_location_nearby")
												.trim());
										job.setBareSalary(response.getString(
												"salary_amount").trim());
										job.setExpectation(response.getString(
												"expectation").trim());
										job.setBenefit(response.getString(
												"benefit").trim());
										job.setWorkingHour(response.getString(
												"working_hour").trim());
										job.setContactNumber(response.getString(
												"contact_person_number").trim());
										job.setPaymentType(response.getString(
												"payment_type").trim());
										job.setJobRoleID(response.getString(
												"job_role_id").trim());
										job.setInterviewAddress(response
												.getString("interview_address")
												.trim());
										job.setShortAddress(response.getString(
												"short_address").trim());
										job.setLatitude(response.getString(
												"latitude").trim());
										job.setLongitude(response
												.getString("longitude")
												.trim());
										job.setCurrencyType(response.getString(
												"currency_type").trim());
										// optInt falls back to 0, so a response without "is_rsvp"
										// or "is_own" is treated as neither a walk-in job nor the
										// user's own.
										job.setWalkInFlag(String.valueOf(response
												.optInt("is_rsvp", 0)));
										job.setIs_own(String.valueOf(response
												.optInt("is_own", 0)));
										load_data_to_view();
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

								} else {
									// An empty JSON object means the server found no job for this
									// ID.
									Utility.showToast(mActivity, "no result",
											Toast.LENGTH_LONG);
								}

							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {

							throwable.printStackTrace();

							Log.e(TAG, "HTTP status code onFail = " + statusCode);

							Utility.showNoInternetToast(mActivity);

							if (progressDialog != null) {
								close_loading_dialog();
							}

						}

						@Override
						public void onFinish() {

							if (progressDialog != null) {
								close_loading_dialog();
							}

						}

					});
		}
	}

}
