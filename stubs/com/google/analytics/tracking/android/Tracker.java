// Stand-in for Google Analytics' Tracker (not served): logs what it is given.
package com.google.analytics.tracking.android;

import android.util.Log;

public final class Tracker {

	private final String trackingId;

	Tracker(String trackingId) {
		this.trackingId = trackingId;
	}

	/** A screen view. */
	public void sendView(String screenName) {
		Log.i("analytics", trackingId + " screen view: " + screenName);
	}
}
