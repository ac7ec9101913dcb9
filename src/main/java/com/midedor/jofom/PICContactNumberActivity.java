/*
 * Collects and checks a contact phone number for a JobModel, then hands the updated model back to
 * the screen that started this one. The activity keeps the caller's name from the "from" extra in
 * a static field that the Up button uses to route back, and it hosts the fragment that does the
 * work. The fragment takes the JobModel from the "job_data" parcelable, or a blank one. It
 * prefills the calling code from the user's selected country and any stored number. On Next it
 * checks the length, parses and validates the number with libphonenumber against that country, and
 * on success returns the model with RESULT_OK and finishes.
 */
package com.midedor.jofom;

import android.app.Activity;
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
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.midedor.application.GlobalState;
import com.midedor.helper.Utility;
import com.midedor.model.JobModel;

public class PICContactNumberActivity extends ActionBarActivity {
    Bundle extras;
    private static final String TAG = "PICContactNumberActivity";
    /**
     * Static, so it is shared by every instance and outlives this activity; it is only overwritten
     * when a "from" extra is present, so otherwise it keeps the value from an earlier launch.
     */
    static String fromActivity;
    static Tracker trackMe = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_piccontact_number);
        setup_extra();
        setup_google_analytic();

        // The fragment is added only on first creation; after recreation the fragment manager
        // restores the existing one, and adding another would stack two copies in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new PlaceholderFragment())
                    .commit();
        }
    }

    public void setup_extra()
    {
        extras = getIntent().getExtras();
        if (extras != null )
        {
            if (extras.getString("from")!=null)
            {
                fromActivity = extras.getString("from");
            }
        }
    }

    public void setup_google_analytic()
    {
        // The cast requires the application class to be GlobalState; any other application class
        // throws ClassCastException here.
        trackMe = ((GlobalState)getApplication()).getTracker(GlobalState.TrackerName.APP_TRACKER);
    }

    /**
     * Paired with reportActivityStop in onStop so Google Analytics can time how long this screen
     * is visible.
     */
    public void onStart() {
        super.onStart();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    public void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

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

        boolean status = false;
        // The Home/Up button routes back to the activity that opened this one.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {

            // Only the two known callers get routed; any other value consumes the Up event without
            // navigating anywhere, because status is still set to true below.
            if (fromActivity.equals("RepostJobActivity"))
            {
                Utility.activityRoute(fromActivity,"RepostJobActivity",this);
            }
            else if (fromActivity.equals("PersonInChargeActivity"))
            {
                Utility.activityRoute(fromActivity,"PersonInChargeActivity",this);
            }


            status = true;
        }
        else
        {
            // Items other than Home fall through to the default handling.
            status = super.onOptionsItemSelected(item);
        }

        return status;
    }



    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment {

        EditText calling_code_input;
        EditText contact_number_input;
        Button next_btn;


        /**
         * Region code passed to the phone parser; it stays empty until setup_default runs.
         */
        String countryISO = "";

        JobModel new_job;
        AlertDialog.Builder builder;

        public PlaceholderFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_piccontact_number, container, false);

            // setup_view must run first because every later step reads the views, and setup_extras
            // must come before filled_variable, which reads new_job.
            setup_view(rootView);
            setup_extras();
            setup_listener();
            setup_default();
            filled_variable();

            return rootView;
        }

        @Override
        public void onActivityCreated(Bundle saved)
        {
            super.onActivityCreated(saved);

            // Focusing and selecting all means a prefilled number is replaced as soon as the user
            // types.
            contact_number_input.requestFocus();
            contact_number_input.selectAll();
        }

        public void setup_default()
        {
            // Uppercased so that "id" matches "ID" below and the parser gets the region form it
            // expects; for example "id" gives "ID" and the calling code "+62". Any country other
            // than ID or PH leaves the field as the layout set it.
            countryISO = Utility.getUserSelectedCountry(getActivity()).toUpperCase();

            if (countryISO.equals("ID"))
            {
                calling_code_input.setText("+62");
            }
            else if (countryISO.equals("PH"))
            {
                calling_code_input.setText("+63");
            }
        }

        public void setup_view(View rootView)
        {
            calling_code_input = (EditText) rootView.findViewById(R.id.calling_code);
            contact_number_input = (EditText) rootView.findViewById(R.id.contact_number_input);
            next_btn = (Button) rootView.findViewById(R.id.next_btn);
            // One builder serves every alert in this fragment; each alert resets the title,
            // message and button before create(), so no text carries over from a previous alert.
            builder  = new AlertDialog.Builder(getActivity());
        }

        public void setup_extras()
        {
            Bundle extras = getActivity().getIntent().getExtras();
            if (extras != null && extras.getParcelable("job_data") != null)
            {
                new_job = null;
                new_job = (JobModel)extras.getParcelable("job_data");
            }
            else
            {
                new_job = new JobModel();
            }
        }

        public void setup_listener()
        {
            next_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The raw text is stored before validation, but the model leaves this screen
                    // only on the success branch, where it is replaced with the formatted number.
                    new_job.setContactNumber(contact_number_input.getText().toString());

                    // These length checks use the untrimmed text, so input made only of spaces
                    // passes them and is left for the parser to reject.
                    if (contact_number_input.getText().toString().length()==0)
                    {
                        builder.setTitle(getResources().getString(R.string.header_alert));
                        builder.setMessage(getResources().getString(R.string.cannot_be_empty));
                        builder.setPositiveButton(getResources().getString(R.string.confirmation_ok),null);
                        builder.create().show();
                    }
                    else if (contact_number_input.getText().toString().length()==1)
                    {
                        builder.setTitle(getResources().getString(R.string.header_alert));
                        builder.setMessage(getResources().getString(R.string.please_write_more));
                        builder.setPositiveButton(getResources().getString(R.string.confirmation_ok),null);
                        builder.create().show();
                    }
                    else {

                        // The trimmed text is parsed; a result of "nil" means parsing or
                        // validation failed.
                        String response = check_phone_number(contact_number_input.getText().toString().trim());

                        if (response.equals("nil"))
                        {
                            builder.setTitle(getResources().getString(R.string.header_alert));
                            builder.setMessage(getResources().getString(R.string.your_contact_no_wrong));
                            builder.setPositiveButton(getResources().getString(R.string.confirmation_ok),null);
                            builder.create().show();
                        }
                        else{
                            // The stored number is the E.164 form without its plus sign; for
                            // example, a national number entered with region "ID" is stored as 62
                            // followed by the national digits, with the leading 0 dropped.
                            new_job.setContactNumber(response);
                            Intent returnIntent = new Intent();
                            returnIntent.putExtra("job_data", new_job);
                            // The caller receives the updated model through onActivityResult under
                            // the same "job_data" key.
                            getActivity().setResult(Activity.RESULT_OK, returnIntent);
                            getActivity().finish();
                        }
                    }
                }
            });
        }

        public String check_phone_number(String phone_number)
        {
            // "nil" is the failure result; it is kept unless a valid number is parsed.
            String response = "nil";

            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
            Phonenumber.PhoneNumber numberProto = null;

            try {
                // Input without a leading '+' is read as a national number of countryISO; input
                // with '+' carries its own country code, and the region is then not needed. With
                // an empty region and no '+', parsing fails.
                numberProto = phoneUtil.parse(phone_number, countryISO);
            } catch (NumberParseException e) {
                // Every failure is only logged and leaves numberProto null, which ends in "nil".
                e.printStackTrace();
            }
            catch (NullPointerException e)
            {
                e.printStackTrace();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }


            if (numberProto != null)
            {
                // A number can parse yet still be invalid for its region, and in that case the
                // response stays "nil".
                if (phoneUtil.isValidNumber(numberProto)) {
                    // E.164 is '+', the country code and the national digits, with no spaces or
                    // punctuation.
                    response = phoneUtil.format(numberProto, PhoneNumberUtil.PhoneNumberFormat.E164);
                }
            }
            else
            {
                response = "nil";
            }

            return Utility.remove_plus_sign(response);
        }

        public void filled_variable()
        {
            // Prefill only when the job already has a number, so the layout's own text is kept for
            // a new job.
            if (new_job.getContactNumber() != null)
            {
                contact_number_input.setText(new_job.getContactNumber());
            }
        }
    }
}
