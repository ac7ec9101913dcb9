/*
 * Collects a company name for a job and returns the updated JobModel to the caller as the activity
 * result under "job_data". The hosting activity stores the caller's name from the "from" extra for
 * Up navigation. Its fragment loads the job from the intent, prefills the field with any existing
 * company name, then focuses and selects it. On Next it validates the trimmed text before
 * finishing.
 */
package com.midedor.jofom;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.midedor.application.GlobalState;
import com.midedor.helper.Utility;
import com.midedor.model.JobModel;

public class PICCompanyNameActivity extends ActionBarActivity {
	
	private static final String TAG = "PICCompanyNameActivity";
	Bundle extras;
	/**
	 * Static, so it is shared across instances and keeps its last value when an intent lacks the
	 * "from" extra.
	 */
	static String fromActivity;
	static Tracker trackMe = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_piccompany_name);
		setup_extra();
		setup_google_analytic();
		
		// Adds the fragment only on a fresh start, because after recreation the fragment manager
		// restores the existing one.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, new PlaceholderFragment()).commit();
		}
	}

	public void setup_extra(){
		extras = getIntent().getExtras();
		if(extras!=null){
			if(extras.getString("from")!=null){
				fromActivity = extras.getString("from");
			}
		}
	}
	
	public void setup_google_analytic(){
		GlobalState gs = ((GlobalState)this.getApplication());
		trackMe = gs.getTracker(GlobalState.TrackerName.APP_TRACKER);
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
		// Up routes to one of the two known callers; any other value does nothing but still
		// returns true.
		if (item.getItemId() == android.R.id.home) {
			if(fromActivity.equals("RepostJobActivity")){
				Utility.activityRoute(fromActivity, "RepostJobActivity", PICCompanyNameActivity.this);
			}
			else if(fromActivity.equals("PersonInChargeActivity")){
				Utility.activityRoute(fromActivity, "PersonInChargeActivity", PICCompanyNameActivity.this);
			}
		}else {
			result = super.onOptionsItemSelected(item);
		}
				
		return result;
	}

	/**
	 * A placeholder fragment containing a simple view.
	 */
	public static class PlaceholderFragment extends Fragment {

		JobModel new_job;
		
		Button next_btn;
		EditText company_name_input;

		AlertDialog.Builder builder;

		public PlaceholderFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(
					R.layout.fragment_piccompany_name, container, false);
			
			// The views must be bound and the job loaded before the listener is set and
			// filled_variable writes the saved name into the field.
			setup_view(rootView);
			setup_extras();
			setup_listener();
			filled_variable();
			
			return rootView;
		}
		
		@Override
		public void onActivityCreated(Bundle saved) {
			// Runs after onCreateView, so the field already holds any prefilled name; selecting it
			// all lets the first keystroke replace that name.
			super.onActivityCreated(saved);
			company_name_input.requestFocus();
			company_name_input.selectAll();
		}
		
		public void setup_view(View rootView) {
			company_name_input = (EditText)rootView.findViewById(R.id.company_input);
			next_btn = (Button) rootView.findViewById(R.id.next_btn);
			
			builder = new AlertDialog.Builder(getActivity());
		}
		
		public void setup_extras() {
			Bundle extras = getActivity().getIntent().getExtras();

			// A passed-in job is used as is; otherwise an empty JobModel is created so the getters
			// and setters always have an object.
			if (extras != null && extras.getParcelable("job_data") != null){
				new_job = null;
				new_job = (JobModel) extras.getParcelable("job_data");
			} else {
				new_job = new JobModel();
			}

		}
		
		public void setup_listener(){
			next_btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The trimmed name is written to the job before validation, so a rejected
					// entry still lands on the job, which leaves this screen only on the success
					// branch.
					String company_name = company_name_input.getText().toString().trim();
					
					new_job.setCompanyName(company_name);
					
					// Blank or whitespace-only text gets the empty alert and the field is cleared;
					// exactly one character gets "write more"; two or more, such as "AB", return
					// the job.
					if(company_name_input.getText().toString().trim().length()==0){
						builder.setTitle(getResources().getString(R.string.header_alert));
						builder.setMessage(getResources().getString(R.string.cannot_be_empty));
						builder.setPositiveButton(getResources().getString(R.string.confirmation_ok), null);
						
						builder.create().show();
					
						company_name_input.setText("");
						
					} else if(company_name_input.getText().toString().trim().length()==1){
						builder.setTitle(getResources().getString(R.string.header_alert));
						builder.setMessage(getResources().getString(R.string.please_write_more));
						builder.setPositiveButton(getResources().getString(R.string.confirmation_ok), null);
						
						builder.create().show();
					
					} else {
						Intent returnIntent = new Intent();
						returnIntent.putExtra("job_data", new_job);
						// The result must be set before finish so the caller receives the job.
						getActivity().setResult(RESULT_OK, returnIntent);

						getActivity().finish();
					}
				}
			});
		}
		
		public void filled_variable(){
			// Prefills the field only when the job already has a company name.
			if (new_job.getCompanyName() != null && new_job.getCompanyName()!=null) {
				company_name_input.setText(new_job.getCompanyName());
			}
		}
	}
}
