/*
 * Looks up a place's details off the main thread. doInBackground reads the whole JSON reply for
 * the first id it is given and checks its status. It then builds a four-item list, whose second
 * item short_address picks from the address components. onPostExecute hands that list, or null
 * after any failure, to the listener on the main thread.
 */
package com.midedor.task;

import android.os.AsyncTask;
import android.util.Log;

import com.midedor.config.configuration;
import com.midedor.interfaces.OnTaskCompleted;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Asks the places service for the details of an autocomplete reference and hands the listener
 * [description, short address, latitude, longitude], or null on any failure.
 */
public class PlacesDetail extends AsyncTask<String, Void, ArrayList<String>> {

    private static final String TAG = "PlacesDetail";
    /**
     * short_address walks the components in the reply's order and tests all three types on each,
     * so the first component holding any of them wins. For components route, sublocality,
     * locality, the sublocality's long_name is returned.
     */
    private static final String[] SHORT_ADDRESS_TYPES = { "sublocality", "locality", "administrative_area_level_3" };

    private final OnTaskCompleted listener;

    public PlacesDetail(OnTaskCompleted listener) {
        this.listener = listener;
    }

    @Override
    protected ArrayList<String> doInBackground(String... reference) {
        HttpURLConnection conn = null;
        try {
            // The id is URL-encoded so that characters such as & or spaces cannot break the query
            // string.
            URL url = new URL(configuration.PLACES_URL + "details/json?key=YOUR_PLACES_API_KEY&place_id="
                    + URLEncoder.encode(reference[0], "utf8"));
            conn = (HttpURLConnection) url.openConnection();
            InputStreamReader in = new InputStreamReader(conn.getInputStream(), "UTF-8");
            StringBuilder json = new StringBuilder();
            char[] buff = new char[1024];
            int read;
            // Appends only the chars actually read, since the last chunk seldom fills the
            // 1024-char buffer.
            while ((read = in.read(buff)) != -1) {
                json.append(buff, 0, read);
            }
            JSONObject response = new JSONObject(json.toString());
            // optString gives an empty string when status is absent, so a reply without one also
            // ends in null.
            if (!"OK".equals(response.optString("status"))) {
                return null;
            }
            JSONObject result = response.getJSONObject("result");
            JSONObject location = result.getJSONObject("geometry").getJSONObject("location");
            ArrayList<String> details = new ArrayList<String>();
            // The listener reads by position: 0 formatted address, 1 short address, 2 latitude, 3
            // longitude, each as text, so -6.26 becomes "-6.26".
            details.add(result.getString("formatted_address"));
            details.add(short_address(result));
            details.add(String.valueOf(location.getDouble("lat")));
            details.add(String.valueOf(location.getDouble("lng")));
            return details;
        } catch (Exception e) {
            Log.e(TAG, "Cannot get the place details", e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private String short_address(JSONObject result) throws Exception {
        JSONArray components = result.optJSONArray("address_components");
        for (int i = 0; components != null && i < components.length(); i++) {
            // Searching the array's JSON text for the quoted name keeps locality from matching
            // sublocality: ["sublocality","political"] contains "sublocality" in quotes but not
            // "locality" in quotes.
            String types = components.getJSONObject(i).getJSONArray("types").toString();
            for (String type : SHORT_ADDRESS_TYPES) {
                if (types.contains("\"" + type + "\"")) {
                    return components.getJSONObject(i).getString("long_name");
                }
            }
        }
        // getString throws when vicinity is absent, and the catch in doInBackground turns that
        // into a null result.
        return result.getString("vicinity");
    }

    @Override
    protected void onPostExecute(ArrayList<String> details) {
        // Runs on the main thread, and details is null after any failure, so the listener has to
        // handle null.
        listener.onTaskCompleted(details);
    }
}
