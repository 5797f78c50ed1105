/*
 * Shows a splash screen for about one second, which a touch can cut short, on a background thread.
 * It then refreshes parking data if none was ever loaded or the installed version code differs
 * from the stored one. Afterwards it finishes itself and starts the main activity by action
 * string. load() saves the sublocality list to a file, fetches parking-area changes since a
 * timestamp into ParkingAreaDbHelper, and records the refresh time only if the database reported
 * updates. Status text changes go through runOnUiThread because load runs off the UI thread.
 */
package se.obtelix.pbolaget.pandroid;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

public class SplashPageActivity extends Activity {
	private static final String TAG = "(*) SplashPageActivity (PB)"; //$NON-NLS-1$
	private static final boolean DEBUG = false;
	private static final int REBUILD_IF_LAST_VERSION_WAS_LESS_THAN = 3400;
	/** Splash screen indication time **/
	protected boolean _active = true;
	/**
	 * Maximum wait in milliseconds; the loop in onResume ends early once _active is false.
	 */
	protected int _splashTime = 1000; // milliseconds

	private long refreshed = 0;
	private int versionCodeFromPkg;
	private int versionCodeFromSettings;

	private TextView statText;
	private ProgressBar loadIndicator;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash_page);
		statText = (TextView) findViewById(R.id.statText);
		loadIndicator = (ProgressBar) findViewById(R.id.progressBar1);

		try {
			// If this lookup fails, versionCodeFromPkg stays 0, which differs from the stored
			// default of -1, so a reload runs.
			PackageInfo pkgInfo = getPackageManager().getPackageInfo(getApplicationInfo().packageName, 0);
			versionCodeFromPkg = pkgInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "Error getting packet manager");
		} catch (Exception e) {
			Log.e(TAG, "Error getting packet manager **");
		}

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

		refreshed = prefs.getLong("lastRefreshed", 0);
		// -1 means no version code has been stored.
		versionCodeFromSettings = prefs.getInt("versionCode", -1);

	}

	@Override
	protected void onResume() {
		super.onResume();
		statText.setText("Laddar...");
		Thread splashThread = new Thread() {
			@Override
			public void run() {

				int waited = 0;
				try {
					// Polls in 100 ms steps, so up to ten sleeps. waited only grows while active,
					// and a touch ends the loop at the next check.
					while (_active && (waited < _splashTime)) {
						sleep(100);
						if (_active) {
							waited += 100;
						}
					}
				} catch (InterruptedException e) {
					// do nothing
				} finally {
					// The finally block runs after a normal end or an interrupt, so loading and
					// navigation happen either way.
					Log.d(TAG, " lastRefreshed = " + refreshed);
					// Load data if never refreshed or if the app version has changed
					if (refreshed < 20000
							|| versionCodeFromPkg != versionCodeFromSettings) {
						// load runs on this background thread, keeping network and database work
						// off the UI thread.
						load(refreshed);
					}
					finish();

					// The main activity is started by its action string, not its class.
					startActivity(new Intent("se.obtelix.pbolaget.pandroid.MainActivity"));
				}
			}
		};
		splashThread.start();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.activity_splash_page, menu);
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Pressing down ends the splash wait early.
			_active = false;
		}
		return true;
	}

	/**
	 * refresh parkings from internet
	 * 
	 * @param tsp
	 *            timestamp to fetch changes from
	 */

	private void load(long tsp) {
		long tsGetFrom = tsp;
		// Seconds since the epoch, the unit stored as lastRefreshed and later used as the fetch
		// timestamp.
		final long startTs = System.currentTimeMillis() / 1000;

		long res = 0;

		final ParkingAreaDbHelper dbh = new ParkingAreaDbHelper(this);

		// A recreated database holds no areas, so the fetch starts from 0 to get the full list.
		if (dbh.isDatabaseRecreated()) {
			Log.d(TAG, "Database was recreated - set param to 0");

			tsGetFrom = 0;
		} else {
			Log.d(TAG, "Database NOT recreated param is " + tsGetFrom);
		}

		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				statText.setText("Uppdaterar...");
			}
		});
		String raw = Util.stringFromUrl("http://api.parking.example/Parkeringsapp/ParkingServiceV5.svc/GetSublocalityList");
		if (raw == null) {
			Log.d(TAG, " Got null from GetSublocalityList");
		} else {
			// The sublocality list is written to subs.json only when the download returned data.
			Util.saveStringToFile("subs.json", raw, this);
		}
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				statText.setText("Uppdaterar laddar data från server...");
			}
		});

		// The timestamp is appended to the path, e.g. ".../GetParkingAreaList/0" for a full
		// download.
		final String data = Util.stringFromUrl("http://api.parking.example/Parkeringsapp/ParkingServiceV5.svc/GetParkingAreaList/"
				+ tsGetFrom);

		if (data != null) {
			final long dataLen = data.length();

			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					statText.setText("Uppdaterar databas... (" + dataLen + " bytes)");
				}
			});

			res = dbh.insertOrUpdateAreasFromJSON(data);
			Log.d(TAG, " async - insertOrUpdateAreasFromJSON " + res + "->res shows nothin");

		}
		// The helper is closed whether or not data arrived.
		dbh.close();
		// lastRefreshed advances only when the database reported updates, so a failed download
		// retries from the same timestamp next time.
		if (res > 0) {

			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					statText.setText("Klar!");
					loadIndicator.setVisibility(View.INVISIBLE);

					// update prefs
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SplashPageActivity.this);
					SharedPreferences.Editor prefsPutter = prefs.edit();
					// The stored time is taken before the downloads started, so the next request
					// also covers changes made during this download.
					prefsPutter.putLong("lastRefreshed", startTs);
					prefsPutter.commit();
				}
			});
		}
	}
}
