// Stand-in for the analytics service's Tracker: each hit is written to the log.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

    private final String trackingId;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void send(Map<String, String> params) {
        Log.i(GoogleAnalytics.TAG, trackingId + " hit " + params);
    }
}
