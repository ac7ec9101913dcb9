/*
 * Contact screen listing a support phone number, an email address and a policy link, plus the app
 * version, the user's selected country, and a label shown only in dev mode. The fragment reads the
 * launching intent's "from" extra into the static fromActivity, and the activity's Up handler uses
 * that value to choose between MainActivity and SearchActivity. Each value and its label share one
 * listener: tapping the phone row places a call, the email row opens a mail chooser, and the
 * policy row opens PolicyActivity. Tapping the dev label opens DeveloperSettings.
 */
package com.midedor.jofom;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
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
import android.widget.TextView;

import com.midedor.config.configuration;
import com.midedor.helper.Utility;

public class ContactUsActivity extends ActionBarActivity {
    /**
     * Static, so the value outlives this instance. When an intent arrives with no extras, the
     * previous value is kept, MainActivity at first.
     */
    static String fromActivity;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_us);
		
		// The fragment is added only on first creation; after recreation the fragment manager
		// restores the existing one.
		if (savedInstanceState == null){
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, new PlaceholderFragment()).commit();	
		}
		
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
		
		// SINGLE_TOP with CLEAR_TOP makes navigateUpTo reuse an existing target instance instead
		// of creating a new one. When fromActivity holds another name, for example "Settings",
		// nothing navigates, but true is still returned, so the press is consumed.
		if (id == android.R.id.home) {
            Intent upIntent;
            if (fromActivity != null){
                if (fromActivity.equals("MainActivity")){
                    upIntent = new Intent(ContactUsActivity.this, MainActivity.class);
                    upIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    NavUtils.navigateUpTo(this, upIntent);
                }else if (fromActivity.equals("SearchActivity")){
                    upIntent = new Intent(ContactUsActivity.this, SearchActivity.class);
                    upIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    NavUtils.navigateUpTo(this, upIntent);
                }
            }else{
                upIntent = new Intent(ContactUsActivity.this, MainActivity.class);
                upIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                NavUtils.navigateUpTo(this, upIntent);
            }
            
            return true;
        }
        
		return super.onOptionsItemSelected(item);
	}
	



	/**
	 * A placeholder fragment containing a simple view.
	 */
	public static class PlaceholderFragment extends Fragment {
	    TextView contact_no,  email_address,   policy, contact_no_label, email_address_label, policy_label, app_version, dev_label, country_label;
		
	    Bundle extras;
	    /**
	     * Filled from a string resource on each tap of the phone row, not when the view is
	     * created.
	     */
	    String support_call_number = "";
	    
		public PlaceholderFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_contact_us,
					container, false);
			
			// setup_view must run first, because every later step dereferences the bound
			// TextViews. setup_extra runs here, so fromActivity is set before any Up press.
			setup_view(rootView);
			setup_listener();
			setup_version();
			setup_extra();
			change_country_label();
			check_if_dev();
			
			return rootView;
		}

        public void change_country_label(){
            // The stored country code is shown through Utility.translateCountryISO rather than as
            // the raw code.
            String user_selected_country = Utility.getUserSelectedCountry(getActivity());
            country_label.setText(Utility.translateCountryISO(user_selected_country));
        }

		/**
		 * With extras but no "from" key, fromActivity is reset to MainActivity; with no extras at
		 * all, the previous static value is kept.
		 */
		public void setup_extra(){
			extras = getActivity().getIntent().getExtras();
			if (extras != null){
				if (extras.getString("from") != null){
					fromActivity = extras.getString("from");
				}else{
					fromActivity = "MainActivity";
				}
			} else if (fromActivity == null) {
				fromActivity = "MainActivity";
			}
		}
		
		public void check_if_dev(){
			// Guarded for layouts without the label. It is visible only when APP_RUN_MODE equals
			// DEV_MODE.
			if (dev_label != null ){
				if (configuration.APP_RUN_MODE == configuration.DEV_MODE){
					dev_label.setVisibility(View.VISIBLE);
				}else{
					dev_label.setVisibility(View.GONE);
				}
			}
		}
		
		public void setup_version() {
			// If the package lookup succeeds with versionName "2.3", the label reads "ver 2.3". A
			// NameNotFoundException or a NullPointerException, such as from a detached fragment,
			// keeps this default.
			String versionName = "ver 1.0"; // default version name
			try {
				versionName = getActivity()
								.getPackageManager()
								.getPackageInfo(
										getActivity().getPackageName(), 0).versionName;
			} catch (PackageManager.NameNotFoundException | NullPointerException e) {
				// keep default value
			}
			app_version.setText("ver " + versionName);
		}

		/**
		 * Registers a PhoneCallListener for call-state changes. The telephony manager holds the
		 * only reference to it.
		 */
		public void setup_phone(){
			PhoneCallListener phoneListener = new PhoneCallListener();
			TelephonyManager telephonyManager = (TelephonyManager) getActivity()
					.getSystemService(Context.TELEPHONY_SERVICE);
			telephonyManager.listen(phoneListener,PhoneStateListener.LISTEN_CALL_STATE);
		}
		
		
		public void setup_view(View rootView) {
			contact_no = (TextView) rootView.findViewById(R.id.contact_number);
			email_address = (TextView) rootView.findViewById(R.id.email_address);
			policy = (TextView) rootView.findViewById(R.id.policy_screen);
			
			contact_no_label = (TextView) rootView.findViewById(R.id.textView3);
			email_address_label = (TextView) rootView.findViewById(R.id.textView5);
			policy_label = (TextView) rootView.findViewById(R.id.textView8);
			
			app_version = (TextView) rootView.findViewById(R.id.app_version);
			dev_label = (TextView)rootView.findViewById(R.id.dev_label);	
			country_label = (TextView)rootView.findViewById(R.id.contact_us_country_label);
		}

		public void setup_listener() {
			
			// An ActivityNotFoundException is caught and logged, so a failed launch leaves the
			// user on this screen.
			View.OnClickListener dev_listener = new View.OnClickListener() {
	            public void onClick(View v) {
        				try {
        					Intent i = new Intent(getActivity(), DeveloperSettings.class);
        					startActivity(i);
        				} catch (ActivityNotFoundException e) {
        					e.printStackTrace();
        				}

	            } 
	        };
			View.OnClickListener contact_no_listener = new View.OnClickListener() {
				public void onClick(View v) {

					// ACTION_CALL places the call directly instead of opening the dialer, which on
					// the platform requires the CALL_PHONE permission.
					support_call_number = getActivity().getString(R.string.lbl_contact_contact_number);
					try {
						Intent callIntent = new Intent(Intent.ACTION_CALL);
						callIntent.setData(Uri.parse("tel:" + support_call_number));
						startActivity(callIntent);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
					
				} 
			};
			
			View.OnClickListener email_listener = new View.OnClickListener() {
				public void onClick(View v) {
					// ACTION_SENDTO with a mailto URI limits the chooser to email apps; the
					// subject is filled in beforehand.
					String fromEmail = "info@support-desk.example";
					Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
							"mailto", fromEmail, null));
					emailIntent.putExtra(Intent.EXTRA_SUBJECT, "JOFOM Info");
					startActivity(Intent.createChooser(emailIntent, "Send mail..."));
				}
			};
			
			View.OnClickListener policy_listener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), PolicyActivity.class);
					startActivity(intent);
				}
			};
			
			//set on click listener to each component
			dev_label.setOnClickListener(dev_listener);
			contact_no.setOnClickListener(contact_no_listener);
			email_address.setOnClickListener(email_listener);
			policy.setOnClickListener(policy_listener);
			// The labels reuse the same listeners, so tapping anywhere in a row triggers the same
			// action.
			contact_no_label.setOnClickListener(contact_no_listener);
			email_address_label.setOnClickListener(email_listener);
			policy_label.setOnClickListener(policy_listener);
		}
		
		/**
		 * Tracks whether OFFHOOK was seen, so that the IDLE state following a call can be told
		 * apart from the IDLE state delivered when listening starts. When it sees that IDLE, it
		 * only logs and resets the flag.
		 */
		private class PhoneCallListener extends PhoneStateListener {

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
					// run when class initial and phone call ended, need detect
					// flag from CALL_STATE_OFFHOOK
					Log.i(LOG_TAG, "IDLE");

					if (isPhoneCalling) {

						Log.i(LOG_TAG, "restart app");

						isPhoneCalling = false;
					}

				}
			}
		}
	}

}
