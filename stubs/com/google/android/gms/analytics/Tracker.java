// Stand-in for the Google Analytics tracker: send() writes the hit and its property id to the
// Android log; nothing leaves the machine.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
	static final String TAG = "Analytics";
	private final String propertyId;

	Tracker(String propertyId) {
		this.propertyId = propertyId;
	}

	public void send(Map<String, String> hit) {
		Log.i(TAG, propertyId + " " + hit);
	}
}
