/*
 * Posts a job that an earlier screen passed in the launching intent, then shows the outcome. The
 * fragment reads the JobModel from the job_data extra, builds the request parameters and sends
 * them to job/create while a loading dialog shows. A success reply with a job id either adds one
 * row describing the job to the list, whose click opens that job, or opens email verification when
 * the email is not confirmed. A non-success status switches the screen to its failure state. The
 * posted id is saved with the instance state so a recreated view does not post again.
 */
package com.midedor.jofom;

import android.app.ProgressDialog;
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.midedor.adapter.JobAdEndlessAdapter;
import com.midedor.application.GlobalState;
import com.midedor.helper.Pref;
import com.midedor.helper.Utility;
import com.midedor.model.JobAdModel;
import com.midedor.model.JobModel;
import com.midedor.restManager.JofomRestClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.Header;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONException;
import org.json.JSONObject;

public class SubmitJobActivity extends ActionBarActivity {
	private static final String TAG = "SubmitJobActivity";
    static Tracker trackMe = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_submit_job);
        setup_google_analytic();
		// Only a fresh start adds the fragment; a second fragment created with no saved state
		// would post the job again.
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
	public void onResume() {
		super.onResume();

	}

	/**
	 * Does not call super, so back never simply pops this screen; it opens MainActivity with
	 * CLEAR_TOP, which closes this activity if MainActivity is already below it in the task.
	 */
	@Override
	public void onBackPressed() {
		// same as the done button: back to the main screen
		Intent i = new Intent(this, MainActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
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

	public static class PlaceholderFragment extends Fragment {
		ListView submited_listView;
		Button done_btn;
		TextView title, message,dry_job_slot;

		/**
		 * Extras of the host activity's intent, read in setup_view; load_extra depends on them
		 * being set first.
		 */
		Bundle extras;
		ProgressDialog progressDialog;

		/**
		 * Job to post, taken from the job_data extra; it stays null when that extra or all extras
		 * are absent.
		 */
		JobModel new_job;
		
		ImageView imageStatus;
		JobAdEndlessAdapter adapter;
		List<JobAdModel> new_job_list = new ArrayList<JobAdModel>();

		/**
		 * Set only when submission_success runs with a confirmed email; the list click and
		 * onSaveInstanceState pass it on.
		 */
		String submitted_job_id;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_submit_job,
					container, false);
			// Order matters: setup_view fills the views and extras the next calls use, and the
			// adapter must exist before submission_success runs on the restored path.
			setup_view(rootView);
			setup_listener();
			load_extra();
			setup_adapter();
			// A view recreated with its state shows the job it posted instead of posting it again.
			if (savedInstanceState == null) {
				submit_new_job();
			} else if (savedInstanceState.getString("submitted_job_id") != null) {
				submission_success(savedInstanceState.getString("submitted_job_id"));
			}

			return rootView;
		}

		@Override
		public void onSaveInstanceState(Bundle outState) {
			super.onSaveInstanceState(outState);
			// Stores null when no id was shown yet, which onCreateView treats as nothing to
			// restore.
			outState.putString("submitted_job_id", submitted_job_id);
		}
		
		@Override
		public void onPause() {
			super.onPause();
			// Closes a dialog left open by a pending request when the screen leaves the
			// foreground.
			if(progressDialog!=null){	
				progressDialog.dismiss();
			}
	 			
			
		}

		public void setup_adapter() {
			adapter = new JobAdEndlessAdapter(getActivity(), new_job_list);
			submited_listView.setAdapter(adapter);
		}

		public void setup_view(View rootView) {
			submited_listView = (ListView) rootView
					.findViewById(R.id.submited_listView);
			done_btn = (Button) rootView.findViewById(R.id.done_btn);
			title = (TextView) rootView.findViewById(R.id.submit_title);
			message = (TextView) rootView.findViewById(R.id.submit_msg);
			dry_job_slot = (TextView) rootView.findViewById(R.id.dry_job_slot);
			imageStatus = (ImageView) rootView.findViewById(R.id.imageView1);
			extras = getActivity().getIntent().getExtras();

			progressDialog = new ProgressDialog(getActivity());
		}

		public void load_extra() {
			if (extras != null) {
				if (extras.getParcelable("job_data") != null) {
					new_job = new JobModel();
					new_job = (JobModel) extras.getParcelable("job_data");

				}

			} else {
				Toast.makeText(getActivity(), "JOB OBJ Lost", Toast.LENGTH_LONG)
						.show();
			}

		}

		/**
		 * A non-cancelable spinner cannot be dismissed by back or an outside touch; it is closed
		 * by a success, a failure, onFinish or onPause.
		 */
		public void open_loading_dialog() {
			progressDialog.setTitle(getActivity().getResources().getString(
					R.string.loading));
			progressDialog.setCancelable(false);
			progressDialog.setIndeterminate(false);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

			progressDialog.show();
		}

		public void close_loading_dialog() {
			progressDialog.dismiss();
		}

		public void setup_listener() {
			done_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i = new Intent(getActivity(), MainActivity.class);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);

				}
			});
			submited_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					// Every row opens the same job, the stored submitted_job_id, not one taken
					// from the clicked position.
					Intent intent = new Intent(getActivity(),
							ViewJobActivity.class);
					intent.putExtra("from", "SubmitJobActivity");
					intent.putExtra("jobID", submitted_job_id);
					startActivity(intent);
				}

			});

		}

		public void submission_success(String JobID) {
			// The success layout appears only for a confirmed email; otherwise
			// AskEmailVerifyActivity opens, and submitted_job_id, the texts and the list stay
			// unchanged.
			if(Pref.getMyBooleanPref(getActivity(),"is_email_confirmed")){
			title.setText(getActivity().getResources().getString(
					R.string.title_congrat));
			message.setText(getActivity().getResources().getString(
					R.string.title_success_ads));
			submitted_job_id = JobID;

			// walk_in is 1 whenever a walk-in dates string is set, even an empty one, else 0.
			int walk_in = 0;
			if (new_job.getWalkIninterviewDates() != null) {
				walk_in = 1;
			}

			// current time as the posting date
			DateTime dt = new DateTime();  
			// The pattern has no zero padding on day, hour, minute or second, so a post at 9:05:07
			// shows its time as "9:5:7"; MMM gives the short month name in the default locale.
			DateTimeFormatter fmt = DateTimeFormat.forPattern("y-MMM-d H:m:s");
			new_job_list.add(new JobAdModel(JobID, new_job.getJobPosition(),
					new_job.getJobRoleID(), new_job.getJobRoleName(),
					new_job.getBareSalary(), new_job.getFormattedSalary(),
					new_job.getShortAddress(), "", new_job.getPaymentType(),
					walk_in,dt.toString(fmt)));
			adapter.notifyDataSetChanged();
			}
			else{//user doesnt confirm his/her email
				
				 Intent i = new Intent(getActivity(),AskEmailVerifyActivity.class);
	             startActivity(i);
			}
		}
		
		/**
		 * Reached only when the reply's status is not "success", including a reply whose status
		 * could not be read; network failures go to onFailure and leave the screen unchanged apart
		 * from a toast.
		 */
		public void submission_failed(){
			title.setText(getActivity().getString(R.string.failed));
			message.setText(getActivity().getString(R.string.failed_to_do_submission));	
			imageStatus.setImageResource(R.drawable.ic_action_delete);
			dry_job_slot.setVisibility(View.VISIBLE);
			submited_listView.setVisibility(View.GONE);
			if(progressDialog!=null){
				close_loading_dialog();
			}			
			
		}

		public void submit_new_job() {
			if(progressDialog!=null){
				open_loading_dialog();
			}
			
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
			params.put("contact_person_name","sales"); // always sent as sales
			params.put("currency_type", new_job.getCurrencyType());
			params.put("posted", "0");

			if (new_job.getWalkIninterviewDates() != null) {
				List<String> rsvp_list = new ArrayList<String>();

				// The dates arrive as one comma-separated string. Each piece is trimmed and the
				// list is sorted in string order, so "b, a" is sent as a then b. The session name
				// is lowercased with the default locale.
				String[] temp_list = new_job.getWalkIninterviewDates().split(
						",");
				for (int i = 0; i < temp_list.length; i++) {
					rsvp_list.add(temp_list[i].trim());

				}
				Collections.sort(rsvp_list);
				params.put("rsvp_dates", rsvp_list);
				params.put("rsvp_session", new_job
						.getWalkInInterviewSession().toLowerCase());

			}

			JofomRestClient.post(
					"job/create",
					params,
					getActivity(),
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							// Starts as "failed", so a reply whose status key is missing or
							// unreadable reaches submission_failed; a null reply does nothing here
							// and only onFinish runs.
							String status = "failed";
							if (response != null) {
								try {
									status = response.getString("status");
								} catch (JSONException e1) {
									e1.printStackTrace();
								}
								if (status.equals("success")) {
									int length = 0;
		
									// A missing data object leaves length at 0, which leads to the
									// toast below rather than the failure state.
									try {
										length = response.getJSONObject("data")
												.length();
									} catch (JSONException e) {
										e.printStackTrace();
									}
									if (length > 0) {

										try {
											// The dialog is closed before submission_success, so
											// it is already down when email verification may open.
											String id = response.getJSONObject(
													"data").getString("id");
											if (progressDialog != null) {
												close_loading_dialog();
											}
											submission_success(id);

										} catch (JSONException e) {
											Log.e(TAG, "JSON exception");
											e.printStackTrace();
											Toast.makeText(getActivity(),
													"Error getting ID back",
													Toast.LENGTH_LONG).show();
										} catch (NullPointerException e) {
											Log.e(TAG,
													"Null pointer exception");
											e.printStackTrace();
										} catch (Exception e) {
											Log.e(TAG, "Catch all exception");
											e.printStackTrace();
										}
									} else {
										// success reported but no job data returned
										Toast.makeText(getActivity(),
												"Error getting ID back",
												Toast.LENGTH_LONG).show();
									}
								} else {
									submission_failed();
								}
							}

						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							// The reply detail is only logged; the user sees the no-internet toast
							// for every failure, whatever its status code.
							throwable.printStackTrace();
							Log.e(TAG, "Submit job failed | Error response :"
									+ errorResponse);
							Utility.showNoInternetToast(getActivity());
						}

						@Override
						public void onFinish() {
							Log.e(TAG, "HTTP Request Finish");
							// However the request ends, the loading dialog closes.
							if (progressDialog != null) {
								close_loading_dialog();
							}
						}
					});

		}
	}

}
