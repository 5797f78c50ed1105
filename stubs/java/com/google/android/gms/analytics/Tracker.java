// Stand-in for Google Play services analytics (Tracker): logs each hit with android.util.Log instead of sending it; not the real library.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public final class Tracker {
	private static final String TAG = "Analytics";
	private final String trackingId;
	private final int dispatchPeriod;
	private boolean exceptions, advertisingId, autoActivity;
	private String screenName;

	Tracker(String trackingId, int dispatchPeriod) {
		this.trackingId = trackingId;
		this.dispatchPeriod = dispatchPeriod;
	}

	/**
	 * These flags appear only in send's log line; no exceptions or activities are ever reported.
	 */
	public void enableExceptionReporting(boolean on) { exceptions = on; }
	public void enableAdvertisingIdCollection(boolean on) { advertisingId = on; }
	public void enableAutoActivityTracking(boolean on) { autoActivity = on; }
	public void setScreenName(String name) { screenName = name; }

	public void send(Map<String, String> hit) {
		Map<String, String> h = new LinkedHashMap<>(hit);
		h.put("trackingId", trackingId);
		if (screenName != null) h.put("screen", screenName);
		Log.i(TAG, "hit " + h + " (not sent; dispatch " + dispatchPeriod + "s, exceptions " + exceptions
				+ ", adId " + advertisingId + ", autoActivity " + autoActivity + ")");
	}
}
