/*
 * Registers the device with GCM once per app version code and reports the resulting ID to the
 * backend. The static register entry point checks SharedPreferences first; then a lazily created
 * singleton fetches the ID on a background thread and posts it from onPostExecute. On a successful
 * reply it stores the ID together with the version code. Each path that ends an attempt calls
 * done(), which drops the singleton, so a later call starts over with a fresh instance whose
 * in-progress flag is false.
 */
package com.midedor.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.midedor.restManager.JofomRestClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.IOException;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class GcmRegistrar {
    private static final String GCM_TAG = "GCM_Registrar";
    private static final String GCM_REGISTRATION_ID_PARAM_KEYNAME= "registration_id";
    private static final String GCM_REGISTRATION_ENDPOINT= "user/notification/register/android";
    private static final String GCM_SHARED_PREFERENCES_REGISTRATION_ID_KEYNAME = "GCM_REGISTRATION_ID";
    private static final String GCM_SHARED_PREFERENCES_REGISTRATION_VERSION_CODE_KEYNAME = "GCM_REGISTRATION_VERSION_CODE";
    /**
     * Shared by the async task, the response handler and the static entry point; null means no
     * attempt is running or the last one has ended.
     */
    private static GcmRegistrar mInstance = null;
    /**
     * Written on the background thread by gcm.register and read by getParams on the main thread
     * after onPostExecute.
     */
    private String mRegistrationId;
    /**
     * Set once per instance; a retry after done() gets a new instance whose flag starts false.
     */
    private boolean mIsRegistering = false;
    private final Context mContext;
    private final SharedPreferences mSharedPreferences;
    private final String mProjectNumber;
    private final int mVersionCode;

    /**
     * Does nothing when a stored ID exists for this exact version code; otherwise an attempt
     * already running keeps its instance, and its register() returns at once because the flag is
     * set.
     */
    public static void register(Context context, SharedPreferences sharedPreferences, String projectNumber, int versionCode){
        if(!isRegistered(sharedPreferences, versionCode)){
            getInstance(context, sharedPreferences, projectNumber, versionCode).register();
        }
    }

    /**
     * The arguments are used only when creating the instance; while one exists, later contexts,
     * project numbers and version codes are ignored.
     */
    private static GcmRegistrar getInstance(Context context, SharedPreferences sharedPreferences, String projectNumber, int versionCode){
        if(mInstance == null){
            mInstance = new GcmRegistrar(context, sharedPreferences, projectNumber, versionCode);
        }
        return mInstance;
    }

    private GcmRegistrar(Context context, SharedPreferences sharedPreferences, String projectNumber, int versionCode){
        mContext = context;
        mSharedPreferences = sharedPreferences;
        mProjectNumber = projectNumber;
        mVersionCode = versionCode;
    }

    private void register(){
        if(!mIsRegistering){
            mIsRegistering = true;
            new AsyncTask<Void, Void, Void>(){

                @Override
                protected Void doInBackground(Void... params) {
                    GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(mContext);
                    try {
                        mRegistrationId = gcm.register(mProjectNumber);
                        Log.e("GCM Now", "GCM ID received");
                    } catch (IOException ex) {
                        Log.e(GCM_TAG, "Failed to register for GCM.", ex);
                        // Dropping the instance here makes onPostExecute skip the backend post,
                        // since it then finds mInstance null.
                        done();
                    }
                    gcm.close();
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    // Goes through mInstance rather than this, so an attempt already ended by
                    // done() sends nothing.
                    if(mInstance != null){
                        mInstance.registerGcmIdToBackend();
                    }
                    super.onPostExecute(result);
                }

            }.execute(new Void[]{null, null, null});
        }
    }

    private void registerGcmIdToBackend(){
        //send HTTP post to backend with the keyName: registration_id
        JofomRestClient.post(GCM_REGISTRATION_ENDPOINT, getParams(), mContext, getResponseHandler());
    }

    private RequestParams getParams(){
        RequestParams params = new RequestParams();
        params.put(GCM_REGISTRATION_ID_PARAM_KEYNAME, mRegistrationId);
        return params;
    }

    private JsonHttpResponseHandler getResponseHandler(){
        return new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // Storing only on success means a failed post leaves isRegistered false, so the
                // next register call tries again.
                storeRegistrationId();
                done();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                done();
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            // An error body that is not a JSON object ends the attempt too.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                done();
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                done();
                super.onFailure(statusCode, headers, responseString, throwable);
            }
        };
    }

    /**
     * Uses two separate commits; both values must be present and match for isRegistered to return
     * true.
     */
    private void storeRegistrationId(){
        mSharedPreferences.edit().putString(GCM_SHARED_PREFERENCES_REGISTRATION_ID_KEYNAME, mRegistrationId).commit();
        mSharedPreferences.edit().putInt(GCM_SHARED_PREFERENCES_REGISTRATION_VERSION_CODE_KEYNAME, mVersionCode).commit();
    }

    /**
     * Example: a stored ID with version code 3 and an app version of 4 gives false, so an app
     * update triggers a new registration; a missing ID reads as the empty default and also gives
     * false.
     */
    private static Boolean isRegistered(SharedPreferences sharedPreferences, int appVersionCode){
        String registrationId =  sharedPreferences.getString(GCM_SHARED_PREFERENCES_REGISTRATION_ID_KEYNAME, "");
        if(registrationId.isEmpty()){
            return false;
        }
        // The Integer.MIN_VALUE default makes a missing version code differ from any app version
        // code other than Integer.MIN_VALUE.
        int registeredVersionCode =  sharedPreferences.getInt(GCM_SHARED_PREFERENCES_REGISTRATION_VERSION_CODE_KEYNAME, Integer.MIN_VALUE);
        if(registeredVersionCode != appVersionCode){
            return false;
        }
        return true;
    }

    private void done(){
        mInstance = null;
    }
}
