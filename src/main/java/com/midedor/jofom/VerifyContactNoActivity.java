/*
 * First step of phone verification. The fragment preselects the country from the device's country,
 * Philippines for "PH" and Indonesia otherwise. On Next it checks the typed number against the
 * chosen country with libphonenumber. A valid number goes as "phone_number" to
 * HandleUnconfirmedContactNoActivity, after the chosen country and the sms_request_sent flag are
 * saved; that flag makes MainActivity route the user there on later starts.
 */
package com.midedor.jofom;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.midedor.helper.Pref;
import com.midedor.helper.Utility;

/**
 * The user picks the country and types the phone number to verify. Next hands the number, in
 * E.164 digits without "+", to HandleUnconfirmedContactNoActivity, which requests the SMS code.
 */
public class VerifyContactNoActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_contact_no);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new PlaceholderFragment()).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.no_menu, menu);
        return true;
    }

    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment {

        RadioButton indonesia;
        RadioButton philippines;
        EditText phone_input;
        Button next_btn;

        public PlaceholderFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_verify_contact_no, container, false);
            indonesia = (RadioButton) rootView.findViewById(R.id.country_indonesia);
            philippines = (RadioButton) rootView.findViewById(R.id.country_philippines);
            phone_input = (EditText) rootView.findViewById(R.id.phone_input);
            next_btn = (Button) rootView.findViewById(R.id.next_btn);

            // getUserCountry gives the SIM or network code in lower case, or null
            String country = Utility.getUserCountry(getActivity());
            // Calling equalsIgnoreCase on the literal also accepts a null country, which, like any
            // other code, selects Indonesia.
            if ("PH".equalsIgnoreCase(country)) {
                philippines.setChecked(true);
            } else {
                indonesia.setChecked(true);
            }

            next_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    next();
                }
            });
            return rootView;
        }

        public void next() {
            // The radio buttons map to the region codes "PH" and "ID"; whenever Philippines is
            // unchecked, the number is read as Indonesian.
            String countryISO = philippines.isChecked() ? "PH" : "ID";
            String typed = phone_input.getText().toString().trim();
            String phone_number = check_phone_number(typed, countryISO);
            // Both failures share one alert: an empty field gets the cannot-be-empty message, and
            // any other rejected input gets the wrong-number message.
            if (typed.length() == 0 || phone_number == null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(getResources().getString(R.string.header_alert));
                builder.setMessage(getResources().getString(typed.length() == 0 ? R.string.cannot_be_empty : R.string.your_contact_no_wrong));
                builder.setPositiveButton(getResources().getString(R.string.confirmation_ok), null);
                builder.create().show();
                return;
            }
            // Both preferences are written before the next screen starts, so a restart from then
            // on resumes at confirmation instead of number entry.
            Utility.setUserSelectedCountry(getActivity(), countryISO);
            Pref.setMyBooleanPref(getActivity(), "sms_request_sent", true);
            Intent i = new Intent(getActivity(), HandleUnconfirmedContactNoActivity.class);
            i.putExtra("phone_number", phone_number);
            startActivity(i);
            // Finishing takes number entry off the back stack, so Back from the next screen does
            // not return here.
            getActivity().finish();
        }

        /**
         * The number in E.164 digits without "+", or null when it is not a valid number of the
         * country.
         */
        public String check_phone_number(String phone_number, String countryISO) {
            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
            try {
                // The region code resolves a number typed in national form against that country's
                // calling code, while a number typed with "+" and its own code is read as given.
                Phonenumber.PhoneNumber numberProto = phoneUtil.parse(phone_number, countryISO);
                if (phoneUtil.isValidNumber(numberProto)) {
                    // E.164 is "+" followed by the country code and national number with no
                    // separators. Dropping the "+" leaves digits only, so an Indonesian number
                    // comes out starting with 62.
                    return Utility.remove_plus_sign(phoneUtil.format(numberProto, PhoneNumberUtil.PhoneNumberFormat.E164));
                }
            } catch (NumberParseException e) {
                // Input that cannot be parsed is treated like an invalid number: the trace is
                // printed and null is returned.
                e.printStackTrace();
            }
            return null;
        }
    }
}
