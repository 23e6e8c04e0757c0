// Stands in for Google Analytics v4's Tracker: logs each hit locally.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

    private final String trackingId;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void send(Map<String, String> params) {
        Log.d("GoogleAnalytics", trackingId + " " + params);
    }
}
