// Stand-in for the analytics tracker (obfuscated name): logs what it is given.
package com.google.a.a.a;

import android.util.Log;

public final class bf {

	private final String trackingId;

	bf(String trackingId) {
		this.trackingId = trackingId;
	}

	/** A screen view. */
	public void a(String screenName) {
		Log.i("analytics", trackingId + " screen view: " + screenName);
	}
}
