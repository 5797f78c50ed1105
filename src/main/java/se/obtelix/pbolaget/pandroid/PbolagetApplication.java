/*
 * Holds state for the whole app behind a singleton that is set in onCreate. It covers a low-memory
 * flag from the heap limit, the Google Analytics tracker, a count of live activities, the current
 * location, the parked car's parking id and coordinates, and a set of residential codes. onCreate
 * first loads the car fields from the default SharedPreferences and then sets up analytics.
 * setCarLocation and savePrefs write those fields back.
 */
package se.obtelix.pbolaget.pandroid;

import android.app.Application;
import android.content.SharedPreferences;
import android.location.Location;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.readystatesoftware.mapviewballoons.BalloonOverlayView;

import java.util.SortedSet;
import java.util.TreeSet;

public class PbolagetApplication extends Application {
	/**
	 * Limit in megabytes, compared with the maximum heap size.
	 */
	private static final int LOWMEMLIMIT = 32;
	private static final boolean DEBUG = true;
	private static final String TAG = "PbolagetApplication"; //$NON-NLS-1$
	private Location myLocation;
	private String carAtParkingspaceNo = "";
	private int carLat;
	private int carLon;

	private static String gaId;
	public static GoogleAnalytics analytics;
	public static Tracker tracker;
	private static int activityCount = 0;
	private static PbolagetApplication singleton;
	private static boolean isLowMemDevice;
	private static int maxHeapSize;

	/**
	 * Returns null until onCreate has run.
	 */
	public static PbolagetApplication getInstance() {
		return singleton;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		singleton = this;
		// The cast applies before dividing. Example: a maxMemory of 25165824 bytes gives 24 MB,
		// which is below 32, so the device counts as low memory.
		maxHeapSize = (int) Runtime.getRuntime().maxMemory() / 1024 / 1024;
		isLowMemDevice = maxHeapSize < LOWMEMLIMIT;
		loadPrefs();
		initGA4();
	}

	/* Low mem handling utitlities */
	public boolean isLowMemDevice() {
		return PbolagetApplication.isLowMemDevice;
	}

	public int getMaxHeapSize() {
		return maxHeapSize;
	}

	private void initGA4() {
		analytics = GoogleAnalytics.getInstance(this);
		// The dispatch period is in seconds, so hits are sent in batches every 30 minutes.
		analytics.setLocalDispatchPeriod(1800); // 30 min

		String gaid = getResources().getString(R.string.ga_trackingId);
		tracker = analytics.newTracker(gaid);
		tracker.enableExceptionReporting(true);
		tracker.enableAdvertisingIdCollection(true);
		tracker.enableAutoActivityTracking(true);
	}

	/**
	 * Sends one event hit through the tracker created in initGA4.
	 */
	public void trackEvent(String category, String ac, String label, long value) {

		tracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(ac).setLabel(label)
				.setValue(value).build());
	}

	public void trackView(String vName) {
		// Sets the screen name on the tracker only; no hit is sent here.
		tracker.setScreenName(vName);
	}

	/**
	 * The counter is static, so all activities that call plus and minus share it.
	 */
	public void plus() {
		activityCount++;
	}

	/**
	 * Returns true if no activities are left
	 * 
	 * @return true when the last activity is gone
	 */

	public boolean minus() {
		// Returns true once the count drops below 1; e.g. two plus calls then two minus calls give
		// 0, so true. It only logs, and the caller decides what to do.
		activityCount--;
		boolean noneLeft = (activityCount < 1);

		if (noneLeft) {
			Log.d(TAG, " No activities left, dispatch and destroy GA " + gaId);
		}
		return noneLeft;
	}

	public Location getMyLocation() {
		return myLocation;
	}

	public void setMyLocation(Location myLocation) {
		this.myLocation = myLocation;
	}

	public void setCarLocation(String pid) {
		// Toggles the car marker: the same id clears it to "", and a different id replaces it. The
		// result is persisted immediately.
		if (!carAtParkingspaceNo.equals(pid))
			carAtParkingspaceNo = pid;
		else
			carAtParkingspaceNo = "";
		savePrefs();
	}

	public String getCarAtParkingspaceNo() {
		return carAtParkingspaceNo;
	}

	public void setCarAtParkingspaceNo(String carAtParkingspaceNo) {
		this.carAtParkingspaceNo = carAtParkingspaceNo;
	}

	public int getCarLat() {
		return carLat;
	}

	public void setCarLat(int carLat) {
		this.carLat = carLat;
	}

	public int getCarLon() {
		return carLon;
	}

	public void setCarLon(int carLon) {
		this.carLon = carLon;
	}

	public void loadPrefs() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Defaults of "" and 0 apply when nothing has been saved yet.
		carAtParkingspaceNo = prefs.getString("carAtParkingspaceNo", "");
		carLat = prefs.getInt("carLatitude", 0);
		carLon = prefs.getInt("carLongitude", 0);

	}

	public void savePrefs() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor prefsPutter = prefs.edit();
		prefsPutter.putString("carAtParkingspaceNo", carAtParkingspaceNo);

		// Coordinates are stored only while a car id is set; clearing the id also zeroes the
		// stored latitude and longitude.
		if (!carAtParkingspaceNo.equals("")) {
			prefsPutter.putInt("carLatitude", carLat);
			prefsPutter.putInt("carLongitude", carLon);
		} else {
			prefsPutter.putInt("carLatitude", 0);
			prefsPutter.putInt("carLongitude", 0);
		}
		// commit writes synchronously on the calling thread.
		prefsPutter.commit();
	}

	public BalloonOverlayView balloonView;

	private SortedSet<String> residentialCodes;

	public SortedSet<String> getResidentialCodes() {
		// Created lazily, so the getter never returns null.
		if (residentialCodes == null)
			residentialCodes = new TreeSet<String>();
		return residentialCodes;
	}

	public void setResidentialCodes(SortedSet<String> residentialCodes) {
		this.residentialCodes = residentialCodes;
	}

	public void addResidentialCodes(String code) {
		if (residentialCodes == null)
			residentialCodes = new TreeSet<String>();
		this.residentialCodes.add(code);
	}
}
