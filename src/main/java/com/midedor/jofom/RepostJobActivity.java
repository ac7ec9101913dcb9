/*
 * Loads one job posting from the server by id, shows its eight editable fields as list rows, lets
 * the user change each field in its own editor screen, and sends the edited job back to the
 * server. The activity adds PlaceholderFragment. The fragment sets up its views, reads the intent
 * extras, fills default rows and wires listeners, then fetches the job. The fetched data fills a
 * JobModel, and load_to_view copies it into three parallel arrays that the adapter reads. Each
 * editor returns a whole JobModel that replaces the current one and refreshes one row. Posting
 * first checks for null fields and asks for confirmation, then sends a PUT; on success it disables
 * the button and marks the local history row.
 */
package com.midedor.jofom;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.midedor.adapter.JobPostingAdapter;
import com.midedor.application.GlobalState;
import com.midedor.database.DatabaseHelper;
import com.midedor.database.JobHistoryTable;
import com.midedor.helper.Pref;
import com.midedor.helper.Utility;
import com.midedor.model.JobModel;
import com.midedor.restManager.JofomRestClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts the editing fragment, owns the analytics tracker, and lets the fragment change the action
 * bar title through setActivityTitle.
 */
public class RepostJobActivity extends ActionBarActivity {
	/**
	 * Because it is static, the nested fragment uses the same tag for its log lines.
	 */
	protected static final String TAG = "RepostJobActivity";

	/**
	 * Written by the fragment's setup_extra from the "from" extra. Being static, it is shared by
	 * every instance and outlives any one activity.
	 */
	static String 	fromActivity;
	/**
	 * Static, so it holds the tracker from the most recent onCreate. The fragment's confirm
	 * handler sends its event through it, so setup_google_analytic must have run before a repost
	 * is confirmed.
	 */
	static Tracker trackMe = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_repost_job);

		// Runs before the fragment is added, so trackMe is set by the time the post button can be
		// pressed.
		setup_google_analytic();

		// The fragment is added only on first creation. On recreation the fragment manager
		// restores the existing one, and adding another would stack a second copy in
		// R.id.container.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
			.add(R.id.container, new PlaceholderFragment()).commit();
		}

	}

	/**
	 * The cast requires the application class to be GlobalState; it hands back the app-wide
	 * tracker for APP_TRACKER.
	 */
	public void setup_google_analytic() {
		/* Google Analytic */
		trackMe = ((GlobalState) getApplication()).getTracker(
				GlobalState.TrackerName.APP_TRACKER);

	}

	public void onStart() {
		super.onStart();
		// Paired with reportActivityStop in onStop, so analytics can measure how long this screen
		// is visible.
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
		getSupportActionBar().setTitle(getResources().getString(R.string.title_activity_posted_job_edit)+": "+newTitle);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.no_menu, menu);
		return true;
	}

	/**
	 * Only action_settings is consumed, and it does nothing. Other items go to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * A placeholder fragment containing a simple view.
	 */
	public static class PlaceholderFragment extends Fragment {

		/**
		 * Set in onAttach only when the host is a RepostJobActivity; otherwise it stays null.
		 * load_to_view uses it to set the title.
		 */
		private RepostJobActivity mActivity;

		ListView job_list_view;
		JobPostingAdapter adapter;
		Button post_btn;
		Bundle extras;
		String job_id;
		/**
		 * The job being edited. Every editor result replaces this object entirely rather than
		 * changing it in place.
		 */
		JobModel new_job;
		ProgressDialog progressDialog;
		Button exit_btn;
		AlertDialog.Builder builder;
		/**
		 * Opened lazily by getHelper and released in onDestroy.
		 */
		private DatabaseHelper databaseHelper = null;
		// for row item
		int icon[] = new int[8];
		/**
		 * Together with icon above and doneTask below, this forms three arrays indexed alike over
		 * rows 0 to 7. The rows are location, category, details, salary, company, contact,
		 * interview address and walk-in. The adapter holds these same array objects, so writes
		 * show after notifyDataSetChanged.
		 */
		String title[] = new String[8];
		/**
		 * The Boolean elements start as null until createRowItem sets each one to false.
		 */
		Boolean doneTask[] = new Boolean[8];

		/* Constructor */
		public PlaceholderFragment() { }


		/**
		 * The order matters. setup_view creates the adapter, dialog and extras. setup_extra reads
		 * those extras. setup_model fills the arrays the adapter already holds. check_cache last
		 * starts the request that needs job_id and the dialog.
		 */
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			// Inflate the layout for this fragment
			View rootView = inflater.inflate(R.layout.fragment_repost_job,
					container, false);

			setup_view(rootView);
			setup_extra();
			setup_model();
			setup_listener();
			check_cache();

			return rootView;
		}


		/**
		 * Needs the progressDialog made in setup_view. Being cancelable, the back key can dismiss
		 * it while the request keeps running.
		 */
		public void open_loading_dialog() {
			progressDialog.setTitle(getActivity().getResources().getString(R.string.view_job_activity_getting_job));
			progressDialog.setCancelable(true);
			progressDialog.setIndeterminate(false);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.show();
		}

		public void close_loading_dialog() {
			progressDialog.dismiss();	
		}

		@Override
		public void onAttach(Activity activity) {
			// With any other host type, mActivity is not assigned.
			if (activity instanceof RepostJobActivity)
				mActivity = (RepostJobActivity) activity;

			super.onAttach(activity);
		}


		/**
		 * Starts from an empty JobModel whose fields stay null until the fetch or an editor fills
		 * them.
		 */
		public void setup_model() {
			new_job = new JobModel();
			createRowItem();
		}

		public void setup_view(View rootView) {
			job_list_view = (ListView) rootView.findViewById(R.id.repost_job_list);
			post_btn = (Button) rootView.findViewById(R.id.post_btn);
			exit_btn = (Button) rootView.findViewById(R.id.exit_btn);
			// The dialog is created here once and reused for every open and close.
			progressDialog = new ProgressDialog(getActivity());
			// Taken from the host activity's intent; this may be null when the activity was
			// started without extras.
			extras = getActivity().getIntent().getExtras();

			// The adapter keeps references to the three arrays, not copies, which is why later
			// array writes only need notifyDataSetChanged.
			adapter = new JobPostingAdapter(getActivity(), icon, title, doneTask);
			job_list_view.setAdapter(adapter);
		}

		/**
		 * Both keys are optional. A missing key leaves job_id or fromActivity unchanged.
		 */
		public void setup_extra() {
			if (extras != null) {
				if (extras.getString("jobID") != null) {
					job_id = extras.getString("jobID");
					Log.e(TAG, "job_id = "+job_id);
				}

				if (extras.getString("from") != null) {
					fromActivity = extras.getString("from");
				}

			}
		}

		/**
		 * These are the rows shown before data arrives: each shows its label as title and false as
		 * its done flag.
		 */
		public void createRowItem() {
			icon[0] = R.drawable.ic_action_location_information;
			icon[1] = R.drawable.ic_action_roles;
			icon[2] = R.drawable.ic_action_job_detail;
			icon[3] = R.drawable.ic_action_indonesia_rupee;
			icon[4] = R.drawable.ic_action_building;
			icon[5] = R.drawable.ic_action_phone_normal;
			icon[6] = R.drawable.ic_action_location_pin;
			icon[7] = R.drawable.ic_walk_in;

			title[0] = getResources().getString(R.string.var_work_location) ;
			title[1] = getResources().getString(R.string.var_job_category);
			title[2] = getResources().getString(R.string.var_job_details);
			title[3] = getResources().getString(R.string.var_salary);
			title[4] = getResources().getString(R.string.var_company);
			title[5] = getResources().getString(R.string.var_contact_no);
			title[6] = getResources().getString(R.string.var_interview_address) ;
			title[7] = getResources().getString(R.string.walk_in_btn);

			doneTask[0] = false;
			doneTask[1] = false;
			doneTask[2] = false;
			doneTask[3] = false;
			doneTask[4] = false;
			doneTask[5] = false;
			doneTask[6] = false;
			doneTask[7] = false;
		}

		/**
		 * For each text field, the rule is the same. A non-null, non-blank value becomes the row
		 * title and marks it done. A blank value shows the no_data string and clears the flag. A
		 * null value leaves the row unchanged. For example, a company name of "  " trims to empty
		 * and shows no_data.
		 */
		public void load_to_view() {
			if (new_job.getWorkingAddress() != null) {
				if (!new_job.getWorkingAddress().trim().equals("")) {
					title[0] = new_job.getWorkingAddress();
					doneTask[0] = true;
				} else {
					title[0] = getActivity().getResources().getString(R.string.no_data);
					doneTask[0] = false;
				}
			}

			if (new_job.getJobPosition() != null) {
				if (!new_job.getJobPosition().trim().equals("")) {
					title[1] = Utility.firstUpperAndTrim(new_job.getJobPosition());
					doneTask[1] = true;
				} else {
					title[1] = getActivity().getResources().getString(R.string.no_data);
					doneTask[1] = false;
				}
			}

			// The details row keeps its label; only its done flag follows whether the expectation
			// is blank.
			if (new_job.getExpectation() != null) {
				if (!new_job.getExpectation().trim().equals("")) {
					doneTask[2] = true;
				} else {
					doneTask[2] = false;	
				}
			}

			// The salary row is always marked done. A payment type of "1" gets the monthly suffix
			// and any other value the daily one: bare salary "1500" with type "1" shows the
			// locale-formatted amount plus " / " and the month string. This runs inside get_job's
			// try block, so a parse failure lands in its catch-all.
			if (new_job.getPaymentType().equals("1")) {
				String payment = " / " + getActivity().getString(R.string.payment_type_month);
				new_job.setFormattedSalary(Utility.formatCurrencyInLocale(getActivity(), Double.parseDouble(new_job.getBareSalary())));
				doneTask[3] = true;
				title[3] = new_job.getFormattedSalary() + payment;

			} else {
				String payment = " / " + getActivity().getString(R.string.payment_type_day);
				new_job.setFormattedSalary(Utility.formatCurrencyInLocale(getActivity(), Double.parseDouble(new_job.getBareSalary())));
				doneTask[3] = true;
				title[3] = new_job.getFormattedSalary() + payment;
			}

			if (new_job.getCompanyName() != null) {
				if (!new_job.getCompanyName().trim().equals("")) {
					Log.e(TAG, "not empty string");
					title[4] = new_job.getCompanyName();
					doneTask[4] = true;
				} else {
					title[4] = getActivity().getResources().getString(R.string.no_data);
					doneTask[4] = false;
				}
			}

			if (new_job.getContactNumber() != null) {
				if (!new_job.getContactNumber().trim().equals("")) {
					title[5] = new_job.getContactNumber();
					doneTask[5] = true;
				} else {
					title[5] = getActivity().getResources().getString(R.string.no_data);
					doneTask[5] = false;
				}
			}

			if (new_job.getInterviewAddress() != null) {
				if (!new_job.getInterviewAddress().trim().equals("")) {
					title[6] = new_job.getInterviewAddress();
					doneTask[6] = true;
				} else {
					title[6] = getActivity().getResources().getString(R.string.no_data);
					doneTask[6] = false;
				}
			}

			// The screen title follows the job position, falling back to no_data when the position
			// is blank.
			if (new_job.getJobPosition() != null) {
				if (!new_job.getJobPosition().trim().equals("")) {
					mActivity.setActivityTitle(new_job.getJobPosition());
				} else {
					mActivity.setActivityTitle(getActivity().getResources().getString(R.string.no_data));
				}
			}
			
			// The walk-in row is marked done whenever dates are present; when they are null the
			// row is left as it was.
			if (new_job.getWalkIninterviewDates() != null ) {
				title[7] = getActivity().getResources().getString(R.string.walk_in_btn);
				if (new_job.getWalkIninterviewDates() != null) {
					doneTask[7] = true;
				} else {
					doneTask[7] = false;
				}
			}

			// Makes the list re-read every row from the arrays updated above.
			adapter.notifyDataSetChanged();
		}


		/**
		 * All database access goes through this method, so the helper is acquired at most once per
		 * fragment until onDestroy releases it.
		 */
		private DatabaseHelper getHelper() {
			if (databaseHelper == null) {
				databaseHelper = OpenHelperManager.getHelper(getActivity(),
						DatabaseHelper.class);
			}
			return databaseHelper;
		}



		@Override
		public void onPause() {
			super.onPause();
			// Dismissing here keeps the dialog window from staying attached while the fragment is
			// no longer in the foreground.
			if (progressDialog != null)
				progressDialog.dismiss();
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			// Balances the one getHelper call that getHelper makes.
			if (databaseHelper != null) {
				OpenHelperManager.releaseHelper();
				// Clearing the field lets a later getHelper call acquire a fresh helper.
				databaseHelper = null;
			}
		}


		/**
		 * It always goes straight to the network; nothing is read from a local store first.
		 */
		public void check_cache() {
			Log.e(TAG, "load from online");
			get_job();
		}

		/**
		 * Called after a successful update so the same job cannot be posted again from this
		 * screen. The null check covers a view that was never inflated.
		 */
		public void disable_post_button() {
			if (post_btn != null) {
				post_btn.setEnabled(false);
				post_btn.setTextColor(Color.parseColor("#9a0b1c"));
			}
		}

		public void get_job() {
			// The list stays disabled until the success path re-enables it after every field
			// parses.
			job_list_view.setEnabled(false); // to prevent being click when loading

			if (progressDialog != null) {
				open_loading_dialog();
			}

			// Sends a GET to job/display/ followed by job_id. The results arrive in the handler
			// callbacks below, after this method has returned.
			JofomRestClient.get("job/display/"+job_id, null, getActivity(), new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
					// called when response HTTP status is "200 OK"
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					// called when response HTTP status is "200 OK"
					Log.e(TAG, "response = " + response);

					// A null response sets nothing. An empty object skips parsing, but the dialog
					// is still closed below.
					if (response != null) {


						if (response.length() > 0) {
							try {

								// getString throws JSONException for a missing key. Setters before
								// that key stay applied, later ones are skipped, and the list
								// stays disabled.
								new_job.setJobPosition(response.getString("job_position").trim());
								new_job.setCompanyName(response.getString("company_name").trim());
								new_job.setCountry(response.getString("country").trim());
								new_job.setWorkingAddress(response.getString("work_location_nearby").trim());
								new_job.setBareSalary(response.getString("salary_amount").trim());
								new_job.setExpectation(response.getString("expectation").trim());
								new_job.setBenefit(response.getString("benefit").trim());
								new_job.setWorkingHour(response.getString("working_hour").trim());
								new_job.setContactNumber(response.getString("contact_person_number").trim());
								new_job.setPaymentType(response.getString("payment_type").trim());
								new_job.setJobRoleID(response.getString("job_role_id").trim());
								new_job.setJobRoleName(response.getString("job_role_name").trim());
								new_job.setInterviewAddress(response.getString("interview_address").trim());
								new_job.setShortAddress(response.getString("short_address").trim());
								new_job.setLatitude(response.getString("latitude").trim());
								new_job.setLongitude(response.getString("longitude").trim());
								new_job.setCurrencyType(response.getString("currency_type").trim());

								// This is reached only when all seventeen fields were read without
								// an exception.
								job_list_view.setEnabled(true); // resume when load

								if (progressDialog != null)
									close_loading_dialog();

								load_to_view();

							} catch (JSONException e) {
								Log.e(TAG, "JSON exception");
								e.printStackTrace();
							} catch (NullPointerException e) {
								Log.e(TAG, "Null pointer exception");
								e.printStackTrace();
							}  catch (Exception e) {
								Log.e(TAG, "Catch all exception");
								e.printStackTrace();
							}

						}



						// Runs for every non-null response, so the dialog also closes when parsing
						// threw or the object was empty.
						if (progressDialog != null)
							close_loading_dialog();
					}
				}

				// Every failure shows the no-internet toast whatever the status. The list stays
				// disabled, so no row can be edited on this screen.
				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable,
						JSONObject errorResponse) {
					// called when response HTTP status is "4XX" (eg. 401, 403, 404)
					throwable.printStackTrace();
					Utility.showNoInternetToast(getActivity());
					job_list_view.setEnabled(false);
					if (progressDialog != null)
						close_loading_dialog();
				}

				@Override
				public void onFinish() {
					// called either when the request succeeded or failed
				}
			});

		}


		/**
		 * Returns true if any of the sixteen checked fields is null. Empty strings pass. The
		 * walk-in dates and session are not checked, so a job without them can still be posted.
		 */
		public Boolean is_job_data_null() {
			Boolean status = false;

			if (new_job.getCountry() == null) 
				status = true;
			if (new_job.getCompanyName() == null) 
				status = true;
			if (new_job.getWorkingAddress() == null) 
				status = true;
			if (new_job.getBareSalary() == null) 
				status = true;
			if (new_job.getCurrencyType() == null) 
				status = true;
			if (new_job.getPaymentType() == null) 
				status = true;
			if (new_job.getJobRoleID() == null) 
				status = true;
			if (new_job.getJobPosition() == null) 
				status = true;
			if (new_job.getExpectation() == null) 
				status = true;
			if (new_job.getBenefit() == null) 
				status = true;
			if (new_job.getWorkingHour() == null) 
				status = true;
			if (new_job.getContactNumber() == null) 
				status = true;
			if (new_job.getInterviewAddress() == null) 
				status = true;
			if (new_job.getShortAddress() == null) 
				status = true;
			if (new_job.getLatitude() == null) 
				status = true;
			if (new_job.getLongitude() == null) 
				status = true;
			return status;

		}

		public void setup_listener() {

			// Each row opens its editor with the current new_job and a request code.
			// onActivityResult switches on that code to know which row to refresh, so the codes
			// here and there must match.
			job_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					Log.e(TAG, "position = "+position);

					switch (position) {

					case 0:
						Intent myIntent = new Intent(getActivity(), NearbyLocationActivity.class);
						myIntent.putExtra("job_data", new_job);
						myIntent.putExtra("from", "RepostJobActivity");
						startActivityForResult(myIntent, 1000);
						break;

					case 1:
						myIntent = new Intent(getActivity(), JobCategoryActivity.class);
						myIntent.putExtra("job_data", new_job);
						myIntent.putExtra("from", "RepostJobActivity");
						startActivityForResult(myIntent, 2000);
						break;

					case 2:
						// The details editor requires a role name, which comes from the fetched
						// job_role_name or from the category editor.
						if (new_job.getJobRoleName() == null) {
							AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
						    builder.setTitle(getResources().getString(R.string.header_alert));
						    builder.setMessage(getResources().getString(R.string.pls_select_job_category));
						    builder.setPositiveButton(getResources().getString(R.string.confirmation_ok), null);
						    AlertDialog dialog = builder.create(); 
						    dialog.show();
						} else {
							myIntent = new Intent(getActivity(), JobDetailActivity.class);
							myIntent.putExtra("job_data", new_job);
							myIntent.putExtra("from", "RepostJobActivity");
							startActivityForResult(myIntent, 4000);
						}
						
						break;

					case 3:
						myIntent = new Intent(getActivity(), SalaryActivity.class);
						myIntent.putExtra("job_data", new_job);
						myIntent.putExtra("from", "RepostJobActivity");
						startActivityForResult(myIntent, 5000);
						break;

					case 4:
						myIntent = new Intent(getActivity(), PICCompanyNameActivity.class);
						myIntent.putExtra("job_data", new_job);
						myIntent.putExtra("from", "RepostJobActivity");
						startActivityForResult(myIntent, 9000);
						break;

					case 5:
						myIntent = new Intent(getActivity(), PICContactNumberActivity.class);
						myIntent.putExtra("job_data", new_job);
						myIntent.putExtra("from", "RepostJobActivity");
						startActivityForResult(myIntent, 7000);
						break;

					case 6:
						myIntent = new Intent(getActivity(), PICInterviewLocActivity.class);
						myIntent.putExtra("job_data", new_job);
						myIntent.putExtra("from", "RepostJobActivity");
						startActivityForResult(myIntent, 8000);
						break;

					case 7:
						myIntent = new Intent(getActivity(), PICWalkInInterviewActivity.class);
						myIntent.putExtra("job_data", new_job);
						myIntent.putExtra("from", "RepostJobActivity");
						startActivityForResult(myIntent, 10000);
						break;

					}

				}
			});

			post_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Only a job with no null field reaches the confirmation dialog; otherwise the
					// user is told to fill in the missing fields.
					if (!is_job_data_null()) {
						AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					    builder.setTitle(getResources().getString(R.string.confirmation));
					    builder.setMessage(getResources().getString(R.string.posted_job_edit_post));
					    // Yes logs the repost event to analytics and then calls update_job. The
					    // negative button does nothing, so the user returns to editing.
					    builder.setPositiveButton(getResources().getString(R.string.confirmation_yes), new DialogInterface.OnClickListener() {

					        public void onClick(DialogInterface dialog, int which) {
					        	
					        	// tracking button for Google Analytic
								trackMe.send(new HitBuilders.EventBuilder()
								.setCategory(getActivity().getString(R.string.track_button))
								.setAction(getActivity().getString(R.string.track_action_click))
								.setLabel(getActivity().getString(R.string.track_repost_button_label))
						        .build());
								
								update_job();
								
					        }
					    });
					    builder.setNegativeButton(getResources().getString(R.string.edit), new DialogInterface.OnClickListener() {

					        public void onClick(DialogInterface dialog, int which) {
					        	// do nothing		
					        }
					    });
					    AlertDialog dialog = builder.create(); 
					    dialog.show();
					    
					} else {
						Log.e(TAG, ">>>>>> " +new_job);
						AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					    builder.setTitle(getResources().getString(R.string.header_alert));
					    builder.setMessage(getResources().getString(R.string.fill_in_unfill));
					    builder.setPositiveButton(getResources().getString(R.string.confirmation_ok), null);
					    AlertDialog dialog = builder.create(); 
					    dialog.show();
					}

				}
			});
			
			// Closes the screen without sending any changes made so far.
			exit_btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					getActivity().finish();
					
				}
			});


		}

		/**
		 * Each case acts only on RESULT_OK with a non-null job_data parcel. new_job is replaced by
		 * the returned object, so every editor must return the whole job and not just its own
		 * field. Only the row for that editor is refreshed.
		 */
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {

			switch (requestCode) {

			// nearby location
			case 1000:
				if(resultCode == Activity.RESULT_OK){
					if (data != null && data.getParcelableExtra("job_data") != null) {
						new_job = null;
						new_job = data.getParcelableExtra("job_data");
						doneTask[0] = true;

						// Addresses of 25 characters or more are cut to their first 25 plus "
						// ...". A 40-character address shows 25 characters and the dots, and an
						// address of exactly 25 shows in full followed by " ...".
						if (new_job.getWorkingAddress().length() >= 25) {
							title[0] = new_job.getWorkingAddress().substring(0, 25) + " ...";
						} else {
							title[0] = new_job.getWorkingAddress();
						}

						adapter.notifyDataSetChanged();
					}

				}
				break;

			// job category
			case 2000:
				if(resultCode == Activity.RESULT_OK){
					if (data != null && data.getParcelableExtra("job_data") != null) {
						new_job = null;
					    new_job = data.getParcelableExtra("job_data");
					    doneTask[1] = true;
					    // This row shows the role name here, while load_to_view filled it from the
					    // job position.
					    title[1] = new_job.getJobRoleName();
						adapter.notifyDataSetChanged();
					}

				}
				break;

			// job detail
			case 4000:
				if(resultCode == Activity.RESULT_OK){
					if (data != null && data.getParcelableExtra("job_data") != null) {
						new_job = null;
						new_job = data.getParcelableExtra("job_data");
						doneTask[2] = true;
						adapter.notifyDataSetChanged();
					}
				}
				break;

			// salary
			case 5000:
				if(resultCode == Activity.RESULT_OK){
					if (data != null && data.getParcelableExtra("job_data") != null) {
						new_job =null;
						new_job = data.getParcelableExtra("job_data");
						doneTask[3] = true;

						// The same suffix rule as in load_to_view applies, but the formatted
						// salary is taken as the editor returned it.
						if (new_job.getPaymentType().equals("1")) {
							title[3] = new_job.getFormattedSalary() + " / " + getActivity().getString(R.string.payment_type_month);
						} else {
							title[3] = new_job.getFormattedSalary() + " / " + getActivity().getString(R.string.payment_type_day);
						}

						adapter.notifyDataSetChanged();
					}
				}
				break;

			// contact number
			case 7000:
				if(resultCode == Activity.RESULT_OK){

					if (data != null && data.getParcelableExtra("job_data") != null) {
						new_job =null;
						new_job = data.getParcelableExtra("job_data");
						doneTask[5] = true;
						title[5] = new_job.getContactNumber();
						// The number is also stored in preferences under "contact_number".
						Pref.setMyStringPref(getActivity(), "contact_number", new_job.getContactNumber());
						adapter.notifyDataSetChanged();
					}
				}
				break;

			// interview location
			case 8000:
				if(resultCode == Activity.RESULT_OK){
					if (data != null && data.getParcelableExtra("job_data") != null) {
						new_job =null;
						new_job = data.getParcelableExtra("job_data");
						doneTask[6] = true;

						// The cut is at 30 characters with " ..." appended, so a 30-character
						// address shows in full plus the dots.
						if (new_job.getInterviewAddress().length() >= 30) {
							title[6] = new_job.getInterviewAddress().substring(0, 30)+ " ...";
						} else {
							title[6] = new_job.getInterviewAddress();
						}

						// The address is also stored in preferences under "interview_address".
						Pref.setMyStringPref(getActivity(), "interview_address", new_job.getInterviewAddress());

						adapter.notifyDataSetChanged();
					}
				}
				break;
			// walk-in interview
			case 10000:
				if(resultCode == Activity.RESULT_OK){
					if (data != null && data.getParcelableExtra("job_data") != null) {
						new_job =null;
						new_job = data.getParcelableExtra("job_data");
						title[7] = getActivity().getString(R.string.walk_in_btn);

						// Here the row is marked done only when both the dates and the session are
						// present.
						if (new_job.getWalkIninterviewDates() != null && new_job.getWalkInInterviewSession() != null) {
							doneTask[7] = true;
						} else {
							doneTask[7] = false;
						}
						adapter.notifyDataSetChanged();
					}
				}
				break;
			// company name
			case 9000:
				if(resultCode == Activity.RESULT_OK){
					if (data != null && data.getParcelableExtra("job_data") != null) {
						new_job = null;
						new_job = data.getParcelableExtra("job_data");

						doneTask[4] = true;

						// Names of 30 characters or more are cut to 30 with no ellipsis. The full
						// name is still what gets stored in preferences and sent to the server.
						if (new_job.getCompanyName().length() >= 30) {
							title[4] = new_job.getCompanyName().substring(0, 30);
						} else {
							title[4] = new_job.getCompanyName();
						}

						Pref.setMyStringPref(getActivity(), "company_name", new_job.getCompanyName());

						adapter.notifyDataSetChanged();

					}

				}
				break;
			}
		}

		/**
		 * Sets status to true on the local history row whose id equals job_id. It does this only
		 * when exactly one row matches, so zero or several matches leave the table unchanged. A
		 * SQLException is logged and otherwise ignored.
		 */
		public void update_job_history_status(String job_id) {
			getHelper();

			List<JobHistoryTable> job_history = new ArrayList<JobHistoryTable> ();				

			RuntimeExceptionDao<JobHistoryTable, Integer> dao = getHelper().getJobHistoryTableDao();
			try {
				job_history = dao.queryBuilder().where().eq("id", job_id).query();
			
				if (job_history.size() == 1) {
					UpdateBuilder<JobHistoryTable, Integer> updateBuilder = dao.updateBuilder();
					updateBuilder.updateColumnValue("status", true);
					updateBuilder.where().eq("id", job_id);
					updateBuilder.update();
				}
				
			} catch (SQLException e) {
				e.printStackTrace();
			}
			
		}


		/**
		 * Builds form parameters from new_job and sends them with PUT. contact_person_name is
		 * always "sales" and posted is always "1", whatever the model holds.
		 */
		public void update_job() {

			RequestParams params = new RequestParams();

			params.put("country", new_job.getCountry());
			params.put("work_location_nearby", new_job.getWorkingAddress());
			params.put("salary_amount", new_job.getBareSalary());
			params.put("payment_type", new_job.getPaymentType());
			params.put("job_role_id", new_job.getJobRoleID());
			params.put("job_position", new_job.getJobPosition());
			params.put("expectation", new_job.getExpectation());
			params.put("benefit", new_job.getBenefit());
			params.put("working_hour", new_job.getWorkingHour());
			params.put("interview_address", new_job.getInterviewAddress());
			params.put("short_address", new_job.getShortAddress());
			params.put("latitude", new_job.getLatitude());
			params.put("longitude", new_job.getLongitude());
			params.put("company_name", new_job.getCompanyName());
			params.put("contact_person_number", new_job.getContactNumber());
			params.put("contact_person_name", "sales");
			params.put("currency_type", new_job.getCurrencyType());

			// hard code posted to 1
			params.put("posted", "1");


			// The dates are held as one comma-separated string. They are split, trimmed and sorted
			// in string order, so "c, a ,b" is sent as a, b, c. The session is sent only alongside
			// them.
			if (new_job.getWalkIninterviewDates() != null) {
				List<String> rsvp_list = new ArrayList<String>();
				String[] temp_list = new_job.getWalkIninterviewDates().split(",");

				for (int i = 0; i < temp_list.length; i++) {
					rsvp_list.add(temp_list[i].trim());
				}

				Collections.sort(rsvp_list);
				params.put("rsvp_dates", rsvp_list);
				params.put("rsvp_session", new_job.getWalkInInterviewSession());
			}

			// The update is sent to job/update/ followed by job_id, the same id that was used to
			// fetch the job.
			JofomRestClient.put("job/update/"+job_id, params, getActivity(), new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					// called when response HTTP status is "200 OK"
					String status = "failed";

					// status starts as "failed", so a response without a status key reports that
					// the job is not live.
					if (response != null) {
						try {
							status = response.getString("status");

						} catch (JSONException e) {
							e.printStackTrace();
						}

						// Only a "success" status disables posting and marks the local history
						// row. Any other value only shows the not-live toast.
						if (status.equals("success")) {
							Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.job_is_live), Toast.LENGTH_LONG).show();
							disable_post_button();
							update_job_history_status(job_id);
						} else {
							Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.job_is_not_live), Toast.LENGTH_LONG).show();
						}


					}


				}


				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable,
						JSONObject errorResponse) {
					// called when response HTTP status is "4XX" (eg. 401, 403, 404)
					Log.e(TAG, "HTTP errorResponse onFail = " + errorResponse);
					// Every failure, whatever its status code, shows the no-internet toast, and
					// the post button stays enabled so the user can try again.
					Utility.showNoInternetToast(getActivity());
				}

				@Override
				public void onFinish() {
					// called either when the request succeeded or failed
					Log.e(TAG, "HTTP Request Finish");
				}
			});

		}
	}


}
