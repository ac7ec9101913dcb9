/*
 * Runs phone-number confirmation by an SMS code. The activity only hosts one fragment, which does
 * the work. When the launching intent carries a phone_number extra, the fragment posts that number
 * to request_sms and shows the code entry. A four-digit numeric code is then posted with the
 * stored unconfirmed number to verify_sms, and a verified reply saves the confirmed number, token
 * and flags before opening MainActivity. When no code arrives, the resend button counts retries
 * and, from the second one on, offers to compose an SMS to an assist number fetched per country
 * and cached in preferences, which are the shared state linking every step.
 */
package com.midedor.jofom;

import android.annotation.TargetApi;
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
import android.provider.Telephony;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.midedor.helper.Pref;
import com.midedor.helper.Utility;
import com.midedor.restManager.JofomPublicRestClient;
import com.midedor.restManager.JofomSMSRestClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts PlaceholderFragment in R.id.container, shows the no_menu menu, and sends Back to the
 * splash screen instead of just finishing.
 */
public class HandleUnconfirmedContactNoActivity extends ActionBarActivity {

    /**
     * Log tag used by both the activity and the nested fragment, since the fragment reads the
     * outer class's static field.
     */
    private static final String TAG = "HandleUnconfirmedContactNoActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_handle_unconfirmed_contact_no);
        // Runs only on a fresh start, because after a recreation the fragment manager restores the
        // existing fragment, and adding another would put a second copy in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new PlaceholderFragment())
                    .commit();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.no_menu, menu);
        // Returning true makes the inflated menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed here without doing anything.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so Back does not finish this screen by itself; it
        // opens SplashScreenActivity, and CLEAR_TOP finishes the activities above an existing
        // instance of it in the task.
        Intent i = new Intent(HandleUnconfirmedContactNoActivity.this, SplashScreenActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }

    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment {

        Button re_sent_sms_btn;
        Button re_enter_code_btn;
        Button submit_btn;
        /**
         * Set in onAttach, and used by every Pref call, dialog and REST call below, so those calls
         * need the fragment to be attached.
         */
        private Context mContext;
        EditText code_insert;
        TextView code_verification_text;
        /**
         * Created in setup_view and reused for both the request and the verify call; onPause
         * dismisses it.
         */
        ProgressDialog progressDialog;
        ImageView alert_sign;
        TextView alert_number_not_verified;
        TextView alert_number_not_verified_2;

        /**
         * Stays empty until check_assist_phone_number copies the cached value or the fetch
         * callback fills it; assist_user tests it for length 0.
         */
        String sms_assist_phone_number = "";

        public PlaceholderFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_handle_unconfirmed_contact_no, container, false);



            // The views must be bound before the listeners are attached, because setup_listener
            // calls methods on the button fields.
            setup_view(rootView);
            setup_listener();

            return rootView;
        }

        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
            // The Activity is kept as the Context, and assist_user later casts it back to Activity
            // to finish it.
            mContext = activity;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // Runs after onCreateView, so the views and progressDialog already exist when
            // sent_out_phone_number and toggleInsertCode use them.
            check_assist_phone_number();
            // A number handed on by VerifyContactNoActivity is sent out for its code at once.
            String phone_number = getActivity().getIntent().getStringExtra("phone_number");
            // savedInstanceState is null only on first creation, so a screen rotation does not
            // request a second SMS.
            if (phone_number != null && savedInstanceState == null) {
                sent_out_phone_number(phone_number);
                toggleInsertCode(true);
            }

        }/*
        uses the stored assist number unless it is missing or older than 3 days
        */
        public void check_assist_phone_number() {
            // The literal "default" is treated as the marker for a number that has never been
            // stored.
            String HP = Pref.getMyStringPref(mContext, "sms_assist_phone_number");
            String last_requested = Pref.getMyStringPref(mContext, "sms_assist_phone_number_timestamp");
            if(HP.equals("default")) {
                fetch_new_number();
            } else {
                // If the helper's result is in minutes, 4320 is 3 × 24 × 60. For example, a value
                // of 5000 leads to a refetch, while 100 keeps HP.
                if (Utility.compareTimestampInMinutes(last_requested) > (4320)) {
                    fetch_new_number();
                } else {
                    sms_assist_phone_number = HP;
                }
            }

        }
        public void fetch_new_number(){
            // The timestamp is written before the request, whatever its outcome. So a failed fetch
            // still starts a new three-day window, and the stored number stays as it was.
            Pref.setMyStringPref(mContext, "sms_assist_phone_number_timestamp", Utility.getCurrentTimestamp().toString());
            get_latest_sms_assist_number();
        }

        @Override
        public void onPause() {
            super.onPause();
            // Dismissing on pause keeps the dialog from staying on screen when the fragment's
            // window goes to the background.
            if (progressDialog != null)
                progressDialog.dismiss();
        }

        /**
         * Needs progressDialog from setup_view, which is why callers check it for null first. The
         * dialog is cancelable so the user can leave a slow request.
         */
        public void open_loading_dialog() {
            progressDialog.setCancelable(true);
            progressDialog.setIndeterminate(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
        }

        public void close_loading_dialog() {
            progressDialog.dismiss();
        }

        public void setup_view(View rootView) {
            // Created here, before onActivityCreated, so the request methods find it when the
            // first SMS is requested.
            progressDialog = new ProgressDialog(mContext);
            re_sent_sms_btn = (Button) rootView.findViewById(R.id.re_sent_button);
            re_enter_code_btn = (Button) rootView.findViewById(R.id.re_enter_code_button);
            submit_btn = (Button) rootView.findViewById(R.id.submit_btn);

            alert_number_not_verified = (TextView) rootView.findViewById(R.id.alert_number_not_verified);
            alert_number_not_verified_2 = (TextView) rootView.findViewById(R.id.alert_number_not_verified_2);

            code_verification_text = (TextView) rootView.findViewById(R.id.code_verification_text);
            code_insert = (EditText) rootView.findViewById(R.id.code_insert);
            alert_sign = (ImageView) rootView.findViewById(R.id.alert_sign);
        }

        /**
         * true shows the code entry (text, field and submit) and hides the not-verified alert with
         * its two retry buttons; false does the reverse. Each branch sets all eight views, so only
         * one of the two groups is ever visible.
         */
        public void toggleInsertCode(Boolean isToggle) {
            if(isToggle){
                code_verification_text.setVisibility(View.VISIBLE);
                code_insert.setVisibility(View.VISIBLE);
                code_insert.requestFocus();
                submit_btn.setVisibility(View.VISIBLE);
                alert_number_not_verified.setVisibility(View.GONE);
                alert_number_not_verified_2.setVisibility(View.GONE);
                alert_sign.setVisibility(View.GONE);
                re_sent_sms_btn.setVisibility(View.GONE);
                re_enter_code_btn.setVisibility(View.GONE);
            }else{
                code_verification_text.setVisibility(View.GONE);
                code_insert.setVisibility(View.GONE);
                submit_btn.setVisibility(View.GONE);
                alert_number_not_verified.setVisibility(View.VISIBLE);
                alert_number_not_verified_2.setVisibility(View.VISIBLE);
                alert_sign.setVisibility(View.VISIBLE);
                re_sent_sms_btn.setVisibility(View.VISIBLE);
                re_enter_code_btn.setVisibility(View.VISIBLE);
            }
        }

        public void setup_listener() {

            re_sent_sms_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // sms_request_sent is cleared on every tap. If the number is already verified,
                    // nothing happens apart from a log line.
                    Boolean isNumberVerified = Pref.getMyBooleanPref(mContext, "number_verified");
                    Pref.setMyBooleanPref(mContext, "sms_request_sent", false);
                    if(!isNumberVerified) {
                        check_retry();
                    }else{
                        Log.e(TAG, "isNumberVerified is true");
                    }
                }
            });
            re_enter_code_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleInsertCode(true);
                }
            });
            submit_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder;
                    // Empty input shows cannot_be_empty, and any length other than 4 shows
                    // fill_in_the_blanks. Only four numeric characters reach verify_code, so an
                    // entry such as "12a4" matches no branch and nothing happens.
                    if(code_insert != null && code_insert.length() == 0 ){
                        builder = new AlertDialog.Builder(mContext);
                        builder.setTitle(getResources().getString(R.string.header_alert));
                        builder.setMessage(getResources().getString(R.string.cannot_be_empty));
                        builder.setPositiveButton(getResources().getString(R.string.confirmation_ok), null);
                        builder.create().show();
                    }else if(code_insert != null && code_insert.length() != 4 ){
                        builder = new AlertDialog.Builder(mContext);
                        builder.setTitle(getResources().getString(R.string.header_alert));
                        builder.setMessage(getResources().getString(R.string.fill_in_the_blanks));
                        builder.setPositiveButton(getResources().getString(R.string.confirmation_ok), null);
                        builder.create().show();
                    }else if(Utility.isNumeric(code_insert.getText().toString()) && code_insert.length() == 4){
                        verify_code(code_insert.getText().toString());
                    }
                }
            });
        }
        /*
        counts the retries; from the second retry on, offers to send an SMS for assistance
        */
        public void check_retry() {
            // The count lives in preferences, so it survives restarts, and this class never resets
            // it. If it starts at 0, the first tap stores 1 and goes back to
            // VerifyContactNoActivity, and the second stores 2 and shows the help dialog.
            int retry = Pref.getMyIntPref(mContext, "sms_retry_count");
            retry++;
            Pref.setMyIntPref(mContext, "sms_retry_count", retry);
            if (retry >= 2) {
                LayoutInflater inflater = getLayoutInflater(new Bundle());
                View inflated = inflater.inflate(R.layout.sms_retry_dialog_layout, null);
                // On API level 10 only, the help text inside the inflated layout is colored white.
                if(Build.VERSION.SDK_INT == Build.VERSION_CODES.GINGERBREAD_MR1){
                    TextView sms_helping_hand_text = (TextView)inflated.findViewById(R.id.sms_helping_hand_text);
                    sms_helping_hand_text.setTextColor(Color.WHITE);
                }
                AlertDialog.Builder confirmation_dialog = new AlertDialog.Builder(mContext);
                confirmation_dialog.setView(inflated);
                // Yes starts the SMS composer for help; No goes back to number entry, the same as
                // a first retry.
                confirmation_dialog.setPositiveButton(mContext.getResources().getString(R.string.submit_sms_btn), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        assist_user();
                    }
                });
                confirmation_dialog.setNegativeButton(mContext.getResources().getString(R.string.confirmation_no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent i = new Intent(mContext, VerifyContactNoActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                    }
                });
                confirmation_dialog.show();
            } else {
                // CLEAR_TOP finishes the activities above an existing VerifyContactNoActivity
                // instead of stacking a new one on them.
                Intent i = new Intent(mContext, VerifyContactNoActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        }

        public void launch_main_activity() {
            Intent i = new Intent(mContext, MainActivity.class);
            // The start goes through mContext rather than the fragment, and NEW_TASK is added with
            // CLEAR_TOP, so the activities above an existing MainActivity are finished.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(i);

        }

        // for assisting the user to send the SMS
        @TargetApi(Build.VERSION_CODES.KITKAT)
        public void assist_user() {
            // Builds the help text from the two string parts around the stored unconfirmed number,
            // then opens an SMS composer addressed to the assist number. @TargetApi only covers
            // the KitKat-only calls for lint; they are still guarded by the SDK check below.
            String defaultSmsPackageName;
            String phoneNo;
            Intent sendIntent;
            String unconfirmed_number = "";
            try {
                unconfirmed_number = Pref.getMyStringPref(mContext, "phone_number_unconfirmed");
            } catch (NullPointerException e) {
                e.printStackTrace();
                unconfirmed_number = Pref.getMyStringPref(mContext, "phone_number_unconfirmed");
            }
            // The fixed number is used only when no assist number is known and the device is
            // offline. When the device is online with an empty number, the recipient stays empty.
            if((sms_assist_phone_number.length() == 0) && !Utility.isNetworkOnline(mContext)){
                sms_assist_phone_number = "6200000000000";
            }
            phoneNo = sms_assist_phone_number;
            String msg = mContext.getString(R.string.request_help_for_sms_assistance_part_1)+unconfirmed_number+ mContext.getString(R.string.request_help_for_sms_assistance_part_2);

            // If no number was ever stored, the method does nothing: no composer opens and no
            // toast shows.
            if (!unconfirmed_number.equals("default")) { // there must be a proper contact number saved
                if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ) {

                    // May return null when no default SMS app is set. The intent then has no
                    // package, and the system picks a handler.
                    defaultSmsPackageName = Telephony.Sms.getDefaultSmsPackage(mContext);

                    // Uri.encode keeps characters such as + in the number from breaking the smsto:
                    // URI.
                    sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + Uri.encode(phoneNo)));
                    sendIntent.putExtra("sms_body", msg);

                    if (defaultSmsPackageName != null) { // found a default package sms activity
                        sendIntent.setPackage(defaultSmsPackageName);
                    }

                    try {
                        mContext.startActivity(sendIntent);
                    } catch (ActivityNotFoundException noActivity) {
                        Utility.showToast(mContext, mContext.getString(R.string.no_proper_sms_app_found), Toast.LENGTH_SHORT);
                    }
                }else { // previous than 4.4
                    // Before API 19 the older mms-sms type intent is used, with address and
                    // sms_body extras. Unlike the KitKat path, this path finishes the host
                    // activity after a successful launch.
                    Intent smsIntent = new Intent(android.content.Intent.ACTION_VIEW);
                    smsIntent.setData(Uri.parse("smsto:"));
                    smsIntent.setType("vnd.android-dir/mms-sms");
                    smsIntent.putExtra("address", phoneNo);
                    smsIntent.putExtra("sms_body", msg);
                    try {
                        mContext.startActivity(smsIntent);
                        ((Activity) mContext).finish();
                    } catch (android.content.ActivityNotFoundException ex) {
                        Utility.showToast(mContext, mContext.getString(R.string.no_proper_sms_app_found), Toast.LENGTH_SHORT);
                    }
                }
            }
        }

        /*
        fetch based on the user country: phone number for sending the SMS for assistance
        */
        public void get_latest_sms_assist_number(){
            // The id path is the default. Only the country codes id and ph, compared in lower
            // case, choose a path, so any other country also gets the id path.
            String assistUrl = "assist/id/phone_number";
            String user_country = Utility.getUserCountry(mContext);

            if(user_country.toLowerCase().equals("id")){
                assistUrl = "assist/id/phone_number";
            }else if(user_country.toLowerCase().equals("ph")){
                assistUrl = "assist/ph/phone_number";
            }
            JofomPublicRestClient.get(assistUrl, null, mContext, new JsonHttpResponseHandler() {
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    try {
                        // A missing phone key throws before the assignment, so the JSONException
                        // is printed and the field keeps its earlier value.
                        sms_assist_phone_number = response.getString("phone");
                        if((sms_assist_phone_number != null) && (mContext != null)) {
                            // Only the number is stored here; fetch_new_number already wrote its
                            // timestamp before the request.
                            Pref.setMyStringPref(mContext, "sms_assist_phone_number", sms_assist_phone_number);
                            Log.e(TAG, "sms_assist_phone_number fetch = " + sms_assist_phone_number);
                        }else{
                            Log.e(TAG, "It got null") ;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // No retry is made, and the field keeps its previous value, so assist_user falls
                // back as it does for an empty number.
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    throwable.printStackTrace();
                    Log.e(TAG, "Set_latest_sms_assist_number failed | Error response :" + errorResponse);
                }
            });
        }

        /*
        request for SMS auto-matching verification from JOFOM portal
        */
        public void sent_out_phone_number(String phone_number) {
            Log.e(TAG,"sent_out_phone_number");
            if (progressDialog != null) {
                open_loading_dialog();
            }
            // Saved before the request is sent, so verify_code and assist_user can read it even if
            // this request fails.
            Pref.setMyStringPref(mContext, "phone_number_unconfirmed", phone_number);
            RequestParams params = new RequestParams();
            params.put("phone", phone_number);
            // For an object reply, the handler closes the dialog and shows a toast based on the
            // status field, trimmed and lower-cased. For example, " Success " counts as success,
            // and any other value shows the failure text.
            JofomSMSRestClient.post("request_sms", params, mContext, new JsonHttpResponseHandler() {
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    Log.e(TAG,"response = "+ response);
                    if(response!=null) {
                        if (progressDialog != null)
                            close_loading_dialog();

                        // An empty object {} closes the dialog and shows no toast.
                        int length = response.length();
                        if (length > 0) { // non-empty response
                            try {
                                String status = response.getString("status");
                                if (status.trim().toLowerCase().equals("success")) {
                                    Utility.showToast(mContext, mContext.getResources().getString(R.string.sending_out_sms_request) + " " + phone_number, Toast.LENGTH_LONG);
                                } else {
                                    Utility.showToast(mContext, mContext.getResources().getString(R.string.sending_out_sms_request_failed), Toast.LENGTH_LONG);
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
                // An array reply is only logged; this handler does not close the loading dialog.
                public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                    Log.e(TAG,"response = "+ response);
                }
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    throwable.printStackTrace();
                    Log.e(TAG, "Sent_out_phone_number failed | Error response :" + errorResponse);
                    if (progressDialog != null)
                        close_loading_dialog();
                }
            });
        }

        /*
        verifying the SMS code from the JOFOM portal
        */
        public void verify_code(String code) {
            Log.e(TAG,"verify_code");
            if (progressDialog != null) {
                open_loading_dialog();
            }

            // The phone sent is the one sent_out_phone_number saved, possibly in an earlier
            // session, not anything typed on this screen.
            final String unconfirmed_phone_number = Pref.getMyStringPref(mContext, "phone_number_unconfirmed");
            RequestParams params = new RequestParams();
            params.put("phone", unconfirmed_phone_number);
            params.put("code", code);
            JofomSMSRestClient.post("verify_sms", params, mContext, new JsonHttpResponseHandler() {
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    if(response!=null) {
                        if (progressDialog != null)
                            close_loading_dialog();

                        int length = response.length();
                        // the response carries the session token, so only its size is logged
                        Log.e(TAG, "response length = " + length);
                        if (length > 0) { // non-empty response
                            try {
                                String status = response.getString("status");
                                // Only the status "verified", trimmed and in any case, succeeds;
                                // any other status shows wrong_verification_code.
                                if (status.trim().toLowerCase().equals("verified")) {
                                    String phone_number = response.getString("contact_number");
                                    String token = response.getString("token");
                                    // These values are saved before existing is read. If existing
                                    // is missing, the JSONException is caught with the number,
                                    // token and number_verified already saved, and MainActivity is
                                    // not opened.
                                    Pref.setMyStringPref(mContext, "confirmed_phone_number", phone_number);
                                    Pref.setMyStringPref(mContext, "token", token);
                                    Pref.setMyBooleanPref(mContext, "number_verified", true);

                                    Boolean existing_user = response.getBoolean("existing");
                                    // existing_user is only ever set to true here, and nothing in
                                    // this class clears it.
                                    if (existing_user) {
                                        Pref.setMyBooleanPref(mContext, "existing_user", true);
                                    }
                                    launch_main_activity();
                                } else {
                                    Utility.showToast(mContext, mContext.getResources().getString(R.string.wrong_verification_code), Toast.LENGTH_LONG);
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
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    if (progressDialog != null)
                        close_loading_dialog();

                    try {
                        // Only an error text equal to "no record found", after lower-casing and
                        // trimming, opens the popup; other failures are only logged after the
                        // dialog closes.
                        if (errorResponse != null && errorResponse.getString("error").toLowerCase().trim().equals("no record found")) {
                            no_record_found();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Log.e(TAG, "Verify_code failed | Error response :" + errorResponse);
                }

                // Empty finish hook; the dialog is closed in the success and failure callbacks
                // instead.
                public void onFinish() {
                }
            });
        }

        /*
        launch popup for notifying "No Record Found"
        */
        public void no_record_found(){
            // Uses the same alert pattern as the submit checks: a title, a message and an OK
            // button with no listener, which only dismisses the popup.
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle(getResources().getString(R.string.header_alert));
            builder.setMessage(getResources().getString(R.string.no_record_found));
            builder.setPositiveButton(getResources().getString(R.string.confirmation_ok), null);
            builder.create().show();
        }
    }
}
