// Stand-in for the analytics entry point (obfuscated name): nothing is sent, trackers only log.
package com.google.a.a.a;

import android.content.Context;

public final class aj {

	private static aj instance;

	public static synchronized aj a(Context context) {
		if (instance == null) {
			instance = new aj();
		}
		return instance;
	}

	/** The tracker for a property id. */
	public bf a(String trackingId) {
		return new bf(trackingId);
	}
}
