/*
 * Shows the employer's job history, but only after the account's email is confirmed. The email and
 * credit flags live in shared preferences, and the analytics tracker sits in a static field that
 * the nested fragment reads. When both flags are set, the activity fetches the remaining credit
 * and adds the list fragment. Otherwise it asks the server for the email status; a "verified"
 * answer sets both flags and restarts the activity, so the next onCreate takes the list branch.
 * The fragment first fills its list from the local job table, then replaces the list and the table
 * with the server's job history.
 */
package com.midedor.jofom;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.NavUtils;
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
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.midedor.adapter.JobHistoryAdapter;
import com.midedor.application.GlobalState;
import com.midedor.database.DatabaseHelper;
import com.midedor.database.JobHistoryTable;
import com.midedor.helper.Pref;
import com.midedor.helper.Utility;
import com.midedor.model.JobHistoryModel;
import com.midedor.restManager.JofomRestClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JobHistoryActivity extends ActionBarActivity {
	private static final String TAG = "JobHistoryActivity";
	/**
	 * Static so the static nested fragment's click listeners can reach it without an outer
	 * instance; it is only set in onCreate, so listeners rely on the activity having been created
	 * first.
	 */
	static Tracker trackMe = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_job_history);

		setup_google_analytic();
		// Three cases: sent and confirmed shows the list; sent but unconfirmed checks the status
		// and opens the notice screen; never sent only checks the status, and the container stays
		// empty unless verification restarts the screen.
		if (Pref.getMyBooleanPref(this, "is_email_sent")) // if email is sent
		{
			if (Pref.getMyBooleanPref(this, "is_email_confirmed")) {
				pullLatestUserCredit();
				// After a configuration change the fragment manager restores the fragment itself,
				// so it is added only when the container holds none (a restart after the email
				// check recreates the screen with a saved state but no list yet).
				if (getSupportFragmentManager().findFragmentById(R.id.container) == null) {
					getSupportFragmentManager().beginTransaction().add(R.id.container, new PlaceholderFragment()).commit();
				}
			} else {
				// check if email is confirmed
				verifyUserEmailStatus();

				// and launch notice page.
				launch_notice();

			}
		} else {
			// check if email is confirmed
			verifyUserEmailStatus();
		}
	}

	public void setup_google_analytic()
	{
		// Get tracker.
		trackMe = ((GlobalState) getApplication()).getTracker(
	            GlobalState.TrackerName.APP_TRACKER);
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
	public void onResume()
	{
		super.onResume();
		

	}
	
	@SuppressLint("NewApi")
	public void restart_activity(){
		// recreate() exists from API 11, so on API 10 the same intent is relaunched after
		// finishing; the lint suppression covers the recreate() call.
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.GINGERBREAD_MR1) {
		    Intent intent = getIntent();
		    finish();
		    startActivity(intent);
		}else {
		    recreate();
		}
	}

	public void launch_notice() {
		Intent i = new Intent(this, EmailNoticeActivity.class);
		// Starting a new Intent
		startActivity(i);
	}

	public void set_email_status(Boolean status) {
		Pref.setMyBooleanPref(this, "is_email_confirmed", status);
	}

	public void set_email_sent_status(Boolean status) {
		Pref.setMyBooleanPref(this, "is_email_sent", status);
	}

	public void verifyUserEmailStatus() {

		// A null or empty JSON object is ignored, so the stored flags stay as they were.
		JofomRestClient.get("user/email_status", null, this, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject jresponse) {
				if (jresponse != null && jresponse.length()!=0) {

					try {

						String status = jresponse.getString("status");

						// The comparison is trimmed and case-insensitive, so " Verified " matches.
						// Both flags are written before the restart, because the recreated
						// onCreate reads them to choose its branch; any other status clears only
						// the confirmed flag and leaves the sent flag alone.
						if (status.trim().toLowerCase().equals("verified")) {
							set_email_status(true);
							set_email_sent_status(true);
							restart_activity();
						} else {
							set_email_status(false);
						}

					} catch (JSONException e) {
						Log.e(TAG,"JSON exception");
						e.printStackTrace();

					} catch (NullPointerException e) {
						Log.e(TAG,"Null pointer exception");
						e.printStackTrace();
					} catch (Exception e) {
						Log.e(TAG,"Catch all exception");
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				// Every failure, including server errors, is reported with the same no-internet
				// toast.
				Utility.showNoInternetToast(getApplicationContext());
			}

		});
	}

	/** Shows the stored credit on the list's credit button, once the list is in place. */
	private void show_credit_balance() {
		// The fragment is added with an asynchronous commit, so the lookup can return nothing yet,
		// or a fragment whose views onCreateView has not created; both cases are skipped to avoid
		// touching a null button.
		Fragment list = getSupportFragmentManager().findFragmentById(R.id.container);
		if (list instanceof PlaceholderFragment && ((PlaceholderFragment) list).credit_btn != null) {
			((PlaceholderFragment) list).setup_credit_balance();
		}
	}

	public void pullLatestUserCredit() {

		JofomRestClient.get("job/slot_left", null, this, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject jresponse) {
				if (jresponse != null && jresponse.length()!=0) {

					try {

						// Example: {"status":"success","left":"3"} stores 3;
						// {"status":"failed","error":"no results"} stores 0; any other failed
						// error leaves the stored credit unchanged. A non-numeric "left" throws
						// NumberFormatException, which the catch-all logs.
						if (jresponse.getString("status").equals("success"))
						{
							int job_slot_left = Integer.parseInt(jresponse.getString("left"));
							if (getApplicationContext()!=null) // if got instance
							{
								Pref.setMyIntPref(getApplicationContext(), "job_credit_left", job_slot_left);
								show_credit_balance();
							}
						}else if (jresponse.getString("status").equals("failed"))
						{
							if (jresponse.getString("error").equals("no results"))
							{
								if (getApplicationContext()!=null)// got instance
								{
									Pref.setMyIntPref(getApplicationContext(), "job_credit_left", 0);
									show_credit_balance();
								}
							}
						}

					} catch (JSONException e) {
						Log.e(TAG,"JSON exception");
						e.printStackTrace();

					} catch (NullPointerException e) {
						Log.e(TAG,"Null pointer exception");
						e.printStackTrace();
					} catch (Exception e) {
						Log.e(TAG,"Catch all exception");
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				// toast only when offline
				if (!Utility.isNetworkOnline(getApplicationContext())) {
					Utility.showNoInternetToast(getApplicationContext());
				}
			}

		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.no_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();

		// The settings item is consumed without action. Home starts the parent activity that
		// NavUtils resolves for this activity.
		if (id == R.id.action_settings) {
			return true;
		} else if (id == android.R.id.home) {
			Intent upIntent = NavUtils.getParentActivityIntent(this);
			startActivity(upIntent);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * A placeholder fragment containing a simple view.
	 */
	public static class PlaceholderFragment extends Fragment {

		ListView job_history_list;
		/**
		 * Built over list_of_jobs itself, so the code mutates that list in place and calls
		 * notifyDataSetChanged instead of replacing it.
		 */
		JobHistoryAdapter adapter;
		Button call_log_btn, job_slot_btn;
		Button add_new_job_btn;
		Button credit_btn;
		AlertDialog.Builder builder;
		ProgressDialog progressDialog;
		TextView empty;
		TextView credit_balance;

		List<JobHistoryModel> list_of_jobs = new ArrayList<JobHistoryModel>();

		/**
		 * Rows from the latest server response, waiting to be written to the job table by
		 * db_run_insert.
		 */
		List<JobHistoryTable> list_of_new_history = new ArrayList<JobHistoryTable>();
		private DatabaseHelper databaseHelper = null;

		public PlaceholderFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

			View rootView = inflater.inflate(R.layout.fragment_job_history, container, false);

			// Order matters: views must exist before the adapter binds to the ListView, and the
			// adapter must exist before the cache load notifies it. The cached rows show at once,
			// while the network refresh replaces them later.
			setup_view(rootView);

			setup_adapter();

			getHelper();
			db_get_cache();

			update_job_history();

			setup_credit_balance();

			return rootView;
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			// Listeners are attached here rather than in onCreateView; the add-job listener reads
			// the static tracker set by the activity.
			setup_listener();
		}

		public void setup_credit_balance() {
			// Shows the cached credit preference; the activity refreshes the button after its
			// credit request stores a new value.
			int slot_left = Pref.getMyIntPref(getActivity(), "job_credit_left");
			credit_btn.setEnabled(true);
			credit_btn.setText(String.valueOf(slot_left));
		}

		@Override
		public void onPause() {
			super.onPause();
			// Leaving the screen closes the spinner and passes this activity to cancelRequest, the
			// same context the requests here were started with, so callbacks do not touch a paused
			// screen.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			if (getActivity() != null) {
				JofomRestClient.cancelRequest(getActivity());
			}

		}

		@Override
		public void onResume() {
			super.onResume();

    		// Reloads the table and credit on every return, so changes made by other screens show
    		// up. On first display this repeats the load already done in onCreateView.
    		db_get_cache();
    		setup_credit_balance();

		}

		/**
		 * Replaces the whole cached table with list_of_new_history. The delete runs before and
		 * outside the batch; inserts run in one batch, and an exception there is only printed. If
		 * the parse loop stopped at the first item, the table ends up empty.
		 */
		public void db_run_insert() {
			getHelper();
			final RuntimeExceptionDao<JobHistoryTable, Integer> dao = databaseHelper.getJobHistoryTableDao();

			List<JobHistoryTable> list = dao.queryForAll();
			dao.delete(list);

			try {
				dao.callBatchTasks(new Callable<Void>() {
					@Override
					public Void call() throws Exception {

						for (JobHistoryTable new_job : list_of_new_history) {
							dao.create(new_job);
						}

						return null;
					}
				});
            } catch (Exception e) {
                    e.printStackTrace();
            }

		}

		private DatabaseHelper getHelper() {
			// The helper is acquired at most once per fragment instance, matching the single
			// releaseHelper call in onDestroy.
			if (databaseHelper == null) {
				databaseHelper = OpenHelperManager.getHelper(getActivity(),
						DatabaseHelper.class);
			}
			return databaseHelper;
		}

		public void db_get_cache() {
			getHelper();
			RuntimeExceptionDao<JobHistoryTable, Integer> dao = getHelper()
					.getJobHistoryTableDao();

			// progressDialog is non-null once setup_view has run, so the spinner wraps the
			// synchronous query; the check avoids a null dialog if this runs earlier.
			if (progressDialog != null) {
				open_loading_dialog();
			}

			List<JobHistoryTable> list = new ArrayList<JobHistoryTable>();

			list = dao.queryForAll();

			int size = list.size();
			// With no rows only the empty label is shown; list_of_jobs and the adapter keep
			// whatever they held.
			if (size != 0) {
				empty.setVisibility(View.GONE);

				list_of_jobs.clear();
				if (size != 0) {
					for (int i = 0; i < size; i++) {
						// Each table row becomes one list model with the same id, title and posted
						// status, in query order.
						String jobID = list.get(i).getId();
						String jobPosition = list.get(i).getJobTitle();
						Boolean posted = list.get(i).getStatus();
						list_of_jobs.add(new JobHistoryModel(jobID, jobPosition, posted));
					}
					
					adapter.notifyDataSetChanged();
				}
			} else {
				empty.setVisibility(View.VISIBLE);
			}

			if (progressDialog != null) {
				close_loading_dialog();
			}
			
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			// Releasing the helper and clearing the field keeps acquire and release paired, even
			// if the fragment were reused.
			if (databaseHelper != null) {
				OpenHelperManager.releaseHelper();
				databaseHelper = null;
			}
		}

		public void setup_view(View rootview) {
			job_history_list = (ListView) rootview.findViewById(R.id.job_history_list);

			add_new_job_btn = (Button) rootview.findViewById(R.id.add_new_button);
			job_slot_btn = (Button) rootview.findViewById(R.id.job_slot_button);
			call_log_btn = (Button) rootview.findViewById(R.id.call_log_button);
			credit_btn = (Button) rootview.findViewById(R.id.credit_available_button);
			empty = (TextView) rootview.findViewById(R.id.empty);
			credit_balance = (TextView) rootview.findViewById(R.id.credit_balance_text);

			// One builder is reused for every no-credit alert; each click sets the same title,
			// message and button again before creating the dialog.
			builder = new AlertDialog.Builder(getActivity());

			progressDialog = new ProgressDialog(getActivity());

		}

		public void setup_adapter() {
			adapter = new JobHistoryAdapter(getActivity(), list_of_jobs);
			job_history_list.setAdapter(adapter);
		}

		public void open_loading_dialog() {
			progressDialog.setTitle(getActivity().getResources().getString(R.string.loading));
			progressDialog.setCancelable(true);
			progressDialog.setIndeterminate(false);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.show();
		}

		public void close_loading_dialog() {
			progressDialog.dismiss();
		}
		
		
		public void setup_listener() {

			add_new_job_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Every click is logged as an analytics event, whether or not credit remains.
					trackMe.send(new HitBuilders.EventBuilder()
		              .setCategory(getActivity().getString(R.string.track_button))
		              .setAction(getActivity().getString(R.string.track_action_click))
		              .setLabel(getActivity().getString(R.string.track_add_new_job_button_label))
		              .build());
					
					
					int slot_left = Pref.getMyIntPref(getActivity(), "job_credit_left");
					// Any non-zero stored credit opens the post-job screen, negative values
					// included. Zero shows an alert whose OK button has no listener, so it only
					// dismisses.
					if (slot_left != 0) {
						Intent i = new Intent(getActivity(), PostJobActivity.class);
						startActivity(i);
					} else {
						builder.setTitle(getResources().getString(R.string.header_alert));
						builder.setMessage(getResources().getString(R.string.no_more_available_credit));
						builder.setPositiveButton(getResources().getString(R.string.confirmation_ok), null);
						AlertDialog alert = builder.create();
						alert.show();
					}
					
					
				}
			});

			call_log_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					trackMe.send(new HitBuilders.EventBuilder()
		              .setCategory(getActivity().getString(R.string.track_button))
		              .setAction(getActivity().getString(R.string.track_action_click))
		              .setLabel(getActivity().getString(R.string.track_call_log_button_label))
		              .build());
					
					
					Intent i = new Intent(getActivity(), PhoneLogActivity.class);
					startActivity(i);
				}
			});

			// view clicked job item
			job_history_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Intent i = new Intent(getActivity(), ViewJobActivity.class);
					i.putExtra("from", "JobHistoryActivity");
					// The position indexes list_of_jobs through the adapter, and the target screen
					// gets the job id together with a marker naming this screen as the caller.
					i.putExtra("jobID", adapter.getItem(position).getId());
					startActivity(i);
				}
			});

			job_slot_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(getActivity(), JobSlotActivity.class));
				}
			});

			// credit button does nothing
			credit_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

				}

			});

		}

		public void update_job_history() {

			// The spinner opens before the request. onFinish closes it after success or failure,
			// and the success path also closes it early.
			if (progressDialog != null) {
				open_loading_dialog();
			}

			JofomRestClient.get("job/history", null, getActivity(), new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONArray jresponse) {
					// A null or empty array clears both lists and shows the empty label, but the
					// job table is not touched.
					if (jresponse != null && jresponse.length()!=0) {

						JSONArray items = jresponse;

						int length = jresponse.length();

						list_of_new_history.clear();
						list_of_jobs.clear();
						for (int i = 0; i < length; i++) {
							try {

								String jobID = items.getJSONObject(i).getString("id");
								String jobPosition = items.getJSONObject(i).getString("job_position");
								String posted = items.getJSONObject(i).getString("posted");

								Boolean status = true;

								// posted is trimmed and compared with "1": " 1 " gives true, while
								// "0", "2" or "" give false.
								if (posted.trim().equals("1")) {
									status = true;
								} else {
									status = false;
								}

								list_of_jobs.add(new JobHistoryModel(jobID, jobPosition, status));
								list_of_new_history.add(new JobHistoryTable(jobID, jobPosition, status));

							} catch (JSONException e) {
								Log.e(TAG,"JSON exception");
								e.printStackTrace();
								// A parse failure stops the loop, so items before the bad one are
								// kept and shown, and they replace the cached table.
								break;

							} catch (NullPointerException e) {
								Log.e(TAG,"Null pointer exception");
								e.printStackTrace();
								break;
							} catch (Exception e) {
								Log.e(TAG,"Catch all exception");
								e.printStackTrace();
								break;
							}
						}

						if (progressDialog != null) {
							progressDialog.dismiss();
						}

						empty.setVisibility(View.GONE);
						adapter.notifyDataSetChanged();
						// Runs on the response callback after the list is updated, so the table
						// rewrite follows the visible refresh.
						db_run_insert();
						
					}else
					{
						
						
	                    list_of_new_history.clear();
	                    list_of_jobs.clear();
	                    
	                    empty.setVisibility(View.VISIBLE);
	                    adapter.notifyDataSetChanged();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					// Failure only prints the stack trace; the cached rows already shown stay on
					// screen.
					throwable.printStackTrace();

				}

				@Override
				public void onFinish() {
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
				}
			});

		}

	}

}
