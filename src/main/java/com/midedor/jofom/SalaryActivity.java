/*
 * Lets the user pick a job's salary and its pay period, monthly or daily, for a JobModel passed in
 * through the intent's "job_data" extra, and hands the edited model back as the activity result.
 * The activity stores the "from" extra for back navigation, fetches an analytics tracker, and
 * hosts a fragment that does the rest. The fragment's slider, radio buttons and plus/minus buttons
 * all read and write the slider's progress. The slider listener is the one place that turns a
 * progress value into a stored salary and payment type ("1" monthly, "2" daily).
 */
package com.midedor.jofom;

import android.app.Activity;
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
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.midedor.application.GlobalState;
import com.midedor.helper.Utility;
import com.midedor.model.JobModel;

import java.util.Map;

public class SalaryActivity extends ActionBarActivity{

	Bundle extras;
	private static final String TAG  = "SalaryActivity";
	/**
	 * Static, so it outlives this activity instance; it is set only when the intent carries a
	 * "from" extra, and otherwise keeps whatever an earlier instance stored.
	 */
	static String fromActivity;
	static Tracker trackMe = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_salary);
		
		setup_extra();
		setup_google_analytic();
		
		// On recreation the fragment manager restores the existing fragment itself, so adding here
		// again would stack a second PlaceholderFragment in the container.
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
	
	/**
	 * Stores the application's app tracker in the static field; the screen reporting itself is
	 * done by onStart and onStop.
	 */
	public void setup_google_analytic(){
		// Get tracker.
		trackMe = ((GlobalState) this.getApplication()).getTracker(GlobalState.TrackerName.APP_TRACKER);
	}
		
	@Override
	public void onStart() {
		super.onStart();
		
		// Paired with reportActivityStop in onStop so analytics sees the time this screen is
		// visible.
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
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.no_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		
		boolean return_me = false;

		switch (id) {
			case android.R.id.home:
				// Home routes back only for the two known callers; any other "from" value leaves
				// the activity open, but the event is still marked as handled.
				if (fromActivity.equals("RepostJobActivity")) {
					Utility.activityRoute(fromActivity, "RepostJobActivity", this);
				}else if(fromActivity.equals(PostJobActivity.TAG)){
					Utility.activityRoute(fromActivity, PostJobActivity.TAG, this);
				}
				return_me = true;
				break;
			default:
				return_me = super.onOptionsItemSelected(item);
				break;
		}
		
		return return_me;
	}

	/**
	 * A placeholder fragment containing a simple view.
	 */
	public static class PlaceholderFragment extends Fragment {

		Button next_btn,minus_btn,plus_btn;
		TextView start_off_amount,currency_holder;
		SeekBar salary_slider;
		Bundle extras;
		JobModel new_job;
		RadioButton monthly_radio_btn,daily_radio_btn;
		
		int last_selected_monthly =0;
		int last_selected_daily =0;
		String countryISO = "";
		
		/**
		 * The six limits are zero until setup_default loads them from Utility.getSalaryObject, so
		 * nothing may read them earlier.
		 */
		private int monthly_maximum_salary	=	0;
		private int monthly_minimum_salary	=	0;
		private int monthly_starting_salary	=	0;
		
		private int daily_maximum_salary	=	0;
		private int daily_minimum_salary	=	0;
		private int daily_starting_salary	=	0;
		
		/**
		 * Step sizes for each period: the slider value is rounded down to a multiple of these, and
		 * plus/minus move by one step; both must be non-zero or the rounding divides by zero.
		 */
		private int monthly_divide			=0;
		private int daily_divide			=	0;
		
		/**
		 * Set in onAttach, which runs before onCreateView, so every setup method can use it.
		 */
		Activity mActivity     = null;
		
		public PlaceholderFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_salary, container,
					false);
			
			// Order matters: setup_extras creates new_job and setup_default loads the limits
			// before filled_variable uses both. Listeners are attached before filled_variable, so
			// its setProgress calls run through onProgressChanged and store the rounded salary in
			// the job.
			setup_views(rootView);
			setup_extras();
			setup_default();
			setup_listener();
			
			filled_variable();
			
			return rootView;
		}
		
		@Override
		public void onAttach(Activity activity) {
			super.onAttach(activity);
			mActivity = activity;
		}
		
		/**
		 * check the job data if payment type or salary exist then just filled it otherwise set to monthly
		 */
		public void filled_variable(){
			// The stored bare salary must be a plain integer string, or Integer.parseInt throws.
			if(new_job.getBareSalary()!= null){
				start_off_amount.setText(new_job.getFormattedSalary());
				
				if(new_job.getPaymentType().equals("1")){
					monthly_radio_btn.setChecked(true); daily_radio_btn.setChecked(false);
					salary_slider.setMax(monthly_maximum_salary);
					salary_slider.setProgress(Integer.parseInt(new_job.getBareSalary()));
				}else{
					monthly_radio_btn.setChecked(false); daily_radio_btn.setChecked(true);
					String temp=new_job.getBareSalary();
					// SeekBar only notifies when progress actually changes, so zeroing first makes
					// the later setProgress(temp) reach the listener with daily checked. The
					// setProgress(0) call itself also passes through the listener and briefly
					// stores the daily minimum before being overwritten.
					salary_slider.setMax(0);
					salary_slider.setProgress(0);
					salary_slider.setMax(daily_maximum_salary);
					salary_slider.setProgress(Integer.parseInt(temp));
				}
			}else{
				// The slider was set in setup_default before any listener existed, so the job
				// never received the defaults; they are written directly here as a monthly
				// starting salary.
				new_job.setPaymentType("1");
				new_job.setBareSalary(String.valueOf(monthly_starting_salary));
				new_job.setFormattedSalary(Utility.formatCurrencyInLocale(mActivity, monthly_starting_salary));
			}
		}
		
		public void setup_views(View rootView){
			next_btn            = (Button) rootView.findViewById(R.id.next_btn);
			minus_btn           = (Button) rootView.findViewById(R.id.minus_btn);
			plus_btn            = (Button) rootView.findViewById(R.id.plus_btn);
			currency_holder     = (TextView) rootView.findViewById(R.id.currencyHolder);
			start_off_amount    = (TextView) rootView.findViewById(R.id.payment_type_salary_text);
			monthly_radio_btn   = (RadioButton)rootView.findViewById(R.id.monthly);
			daily_radio_btn     = (RadioButton)rootView.findViewById(R.id.daily);
			
			salary_slider       = (SeekBar) rootView.findViewById(R.id.payment_type_salary_seekbar);
		}
		
		public void setup_default(){
			
			countryISO = Utility.getUserSelectedCountry(mActivity);
			
			// Only "PH", in any letter case, gets the Php label; "ID" and every other country show
			// Rp.
			if(countryISO.toUpperCase().equals("ID")){
				currency_holder.setText("(Rp): ");
			}else if (countryISO.toUpperCase().equals("PH")){
				currency_holder.setText("(Php): ");
			}else{
				currency_holder.setText("(Rp): ");
			}
			
			// All six keys must be present: a missing key returns null, and unboxing it into an
			// int throws NullPointerException.
			Map<String,Integer> salary = Utility.getSalaryObject(mActivity); 
			
			monthly_maximum_salary	=	salary.get("month_max");
			monthly_minimum_salary	=	salary.get("month_min");
			monthly_starting_salary	=	salary.get("month_start");
			
			daily_maximum_salary	=	salary.get("daily_max");
			daily_minimum_salary	=	salary.get("daily_min");
			daily_starting_salary	=	salary.get("daily_start");
			
			monthly_divide			=	Utility.salaryAmountToDivide(mActivity, "monthly");
			daily_divide			=	Utility.salaryAmountToDivide(mActivity, "daily");
			
			// Runs before setup_listener, so these setProgress calls do not touch new_job;
			// filled_variable handles that afterwards.
			monthly_radio_btn.setChecked(true);
			salary_slider.setMax(monthly_maximum_salary);
			salary_slider.setProgress(monthly_starting_salary);
			start_off_amount.setText(Utility.formatCurrencyInLocale(mActivity, Double.valueOf(monthly_starting_salary)));
		}
		
		public void setup_extras(){
			Bundle extras		= mActivity.getIntent().getExtras();
			
			// new_job is only assigned here. Without a "job_data" parcel it starts as an empty
			// model.
			if(extras != null && extras.getParcelable("job_data")!=null){
				new_job		= null;
				new_job		= (JobModel) extras.getParcelable("job_data");	
			} else {
				new_job		= new JobModel();
			}
		}
		public void setup_listener(){
			next_btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent returnIntent = new Intent();
	                returnIntent.putExtra("job_data",new_job);
	                // The edited job goes back to whichever activity started this one for a
	                // result; no validation happens here, as onProgressChanged has already kept
	                // the salary clamped.
	                mActivity.setResult(RESULT_OK,returnIntent);
	                mActivity.finish();
				}
			});
			
			salary_slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}
				
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}
				
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					int parsed_salary;
					String format_salary;
					
					if(monthly_radio_btn.isChecked()){
						// Rounds down to the step, then clamps to the minimum. With step 100000,
						// minimum 1500000 and progress 1450000, this gives 1400000, which is
						// raised to 1500000.
						parsed_salary	=  (progress/monthly_divide) * monthly_divide;
						
						if(parsed_salary < monthly_minimum_salary){
							parsed_salary = monthly_minimum_salary;
						}
						
						last_selected_monthly	=	parsed_salary;
						format_salary			= Utility.formatCurrencyInLocale(mActivity, parsed_salary);
						
						new_job.setPaymentType("1");
						new_job.setBareSalary(String.valueOf(parsed_salary));
						new_job.setFormattedSalary(format_salary);
						
						start_off_amount.setText(format_salary);
					}else{
						// Here last_selected_daily is recorded before the minimum clamp, while the
						// monthly branch records the clamped value.
						parsed_salary	= (progress/daily_divide) * daily_divide;
						last_selected_daily			=	parsed_salary;
						
						if(parsed_salary<daily_minimum_salary){
							parsed_salary	=	daily_minimum_salary;
						}
						
						format_salary 	= Utility.formatCurrencyInLocale(mActivity, parsed_salary);
						
						new_job.setPaymentType("2");
						new_job.setBareSalary(String.valueOf(parsed_salary));
						new_job.setFormattedSalary(format_salary);
						
						start_off_amount.setText(format_salary);
					}
				}
			});
			
			monthly_radio_btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Resets to the period's starting salary. When the progress changes, the
					// listener then overwrites this text with the rounded value and records the
					// new payment type.
					start_off_amount.setText(Utility.formatCurrencyInLocale(mActivity, Double.valueOf(monthly_starting_salary)));
					salary_slider.setMax(monthly_maximum_salary);
					salary_slider.setProgress(monthly_starting_salary);
				}
			});
			
			daily_radio_btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					start_off_amount.setText(Utility.formatCurrencyInLocale(mActivity, Double.valueOf(daily_starting_salary)));
					salary_slider.setMax(daily_maximum_salary);
					salary_slider.setProgress(daily_starting_salary);
				}
			});
			
			minus_btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Steps down by one step; once at or below the minimum, the slider is sent to
					// 0, which the listener clamps back up. With minimum 1000000 and step 100000,
					// progress 1050000 becomes 950000, so the slider goes to 0 and shows 1000000.
					int current_salary = salary_slider.getProgress();
					
					if(monthly_radio_btn.isChecked()){
						if(current_salary > monthly_minimum_salary){
							current_salary	=	current_salary-monthly_divide;
							
							if(current_salary<=monthly_minimum_salary){
								start_off_amount.setText(Utility.formatCurrencyInLocale(mActivity, Double.valueOf(monthly_minimum_salary)));
								salary_slider.setProgress(0);
							}else{
							
								start_off_amount.setText(Utility.formatCurrencyInLocale(mActivity, Double.valueOf(current_salary)));
								salary_slider.setProgress(current_salary);
							}
							last_selected_monthly	=	current_salary;
						}else{
							start_off_amount.setText(Utility.formatCurrencyInLocale(mActivity, Double.valueOf(monthly_minimum_salary)));
							salary_slider.setProgress(0);
							last_selected_monthly	=	monthly_minimum_salary;
						}
					}else{
						if(current_salary > daily_minimum_salary){
							
							current_salary	= current_salary-daily_divide;
							
							if(current_salary<=daily_minimum_salary){
								start_off_amount.setText(Utility.formatCurrencyInLocale(mActivity, Double.valueOf(daily_minimum_salary)));
								salary_slider.setProgress(0);
							}else{
								start_off_amount.setText(Utility.formatCurrencyInLocale(mActivity, Double.valueOf(current_salary)));
								salary_slider.setProgress(current_salary);
							}
								
							last_selected_daily	=	current_salary;
						}else{
							start_off_amount.setText(Utility.formatCurrencyInLocale(mActivity, Double.valueOf(daily_minimum_salary)));
							salary_slider.setProgress(0);
							last_selected_daily	=	daily_minimum_salary;
						}
					}
				}
			});
			
			plus_btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Below or at the minimum, the value first jumps to the minimum and then adds
					// a step. With minimum 1000000 and step 100000, progress 0 becomes 1100000.
					// The SeekBar itself keeps progress within its max.
					int current_salary = salary_slider.getProgress();
					
					if(monthly_radio_btn.isChecked()){
						if(current_salary < monthly_maximum_salary){
							if(current_salary <= monthly_minimum_salary){
								current_salary = monthly_minimum_salary;
							}
							
							current_salary +=monthly_divide;
							
							start_off_amount.setText(Utility.formatCurrencyInLocale(mActivity, Double.valueOf(current_salary)));
							salary_slider.setProgress(current_salary);
						}else{
							start_off_amount.setText(Utility.formatCurrencyInLocale(mActivity, Double.valueOf(monthly_maximum_salary)));
							salary_slider.setProgress(monthly_maximum_salary);
						}
					}else{
						// Same stepping as the monthly branch, using the daily limits and step.
						if(current_salary < daily_maximum_salary){
							
							if(current_salary <= daily_minimum_salary){
								current_salary = daily_minimum_salary;
							}
							
							current_salary = current_salary + daily_divide;
							start_off_amount.setText(Utility.formatCurrencyInLocale(mActivity, Double.valueOf(current_salary)));
							salary_slider.setProgress(current_salary);
						}else{
							start_off_amount.setText(Utility.formatCurrencyInLocale(mActivity, Double.valueOf(daily_maximum_salary)));
							salary_slider.setProgress(daily_maximum_salary);
						}
					}
				}
			});
		}
	}

}
