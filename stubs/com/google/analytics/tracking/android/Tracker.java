package com.google.analytics.tracking.android;

import android.util.Log;

import java.util.Map;

/**
 * Stand-in for Google Analytics v3 (not the real library): send only logs the hit.
 */
public class Tracker {
	static final String TAG = "AnalyticsStandIn";
	private final String trackingId;

	Tracker(String trackingId) {
		this.trackingId = trackingId;
	}

	public void send(Map<String, String> params) {
		Log.i(TAG, "tracker " + trackingId + " hit " + params);
	}
}
