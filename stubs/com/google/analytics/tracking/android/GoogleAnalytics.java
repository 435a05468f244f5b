// Stand-in for Google Analytics' GoogleAnalytics (not served): nothing is sent, trackers only log.
package com.google.analytics.tracking.android;

import android.content.Context;

public final class GoogleAnalytics {

	private static GoogleAnalytics instance;

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleAnalytics();
		}
		return instance;
	}

	/** The tracker for a property id. */
	public Tracker getTracker(String trackingId) {
		return new Tracker(trackingId);
	}
}
