// Stand-in for Google Play services analytics (GoogleAnalytics): makes trackers that log hits; not the real library.
package com.google.android.gms.analytics;

import android.content.Context;

public final class GoogleAnalytics {
	private static GoogleAnalytics instance;
	private int dispatchPeriod;

	private GoogleAnalytics() {}

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null) instance = new GoogleAnalytics();
		return instance;
	}

	/**
	 * The period is only stored and copied into later trackers; nothing is ever dispatched.
	 */
	public void setLocalDispatchPeriod(int seconds) { dispatchPeriod = seconds; }

	public Tracker newTracker(String trackingId) {
		return new Tracker(trackingId, dispatchPeriod);
	}
}
