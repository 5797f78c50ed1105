/*
 * Drives SplashPageActivity under Robolectric. A first start downloads the served areas and
 * sublocalities, stores the refresh time and hands over to MainActivity by intent action. Later
 * starts fetch only when the app version changed or no refresh has been recorded. runSplash skips
 * the splash wait with a touch, then polls with sleeps and looper idling until the activity has
 * started its successor.
 */
package se.obtelix.pbolaget.pandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.widget.TextView;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SplashPageActivityTest extends AppTest {

	/** Starts the launcher, touches it to skip the wait, and returns the intent it hands over with. */
	private Intent runSplash(SplashPageActivity splash) throws InterruptedException {
		splash.onTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
		Intent next = null;
		// Polls at most 200 times with a 25 ms sleep each, about 5 s, and returns null if no
		// activity was started by then.
		for (int i = 0; i < 200 && next == null; i++) {
			Thread.sleep(25);
			idle(0);
			next = shadowOf(splash).getNextStartedActivity();
		}
		// A last idle lets anything posted along with the hand-over run before the caller asserts
		// on the screen.
		idle(0);
		return next;
	}

	@Test
	public void firstStartLoadsServedDataAndHandsOverByAction() throws Exception {
		SplashPageActivity splash = Robolectric.buildActivity(SplashPageActivity.class).setup().get();
		assertEquals("Laddar...", ((TextView) splash.findViewById(R.id.statText)).getText().toString());
		// Kept in seconds, the unit of the lastRefreshed value compared below.
		long before = System.currentTimeMillis() / 1000;

		Intent next = runSplash(splash);

		assertNotNull(next);
		assertEquals("se.obtelix.pbolaget.pandroid.MainActivity", next.getAction());
		assertTrue(splash.isFinishing());
		// All 13 served areas are in the database after the first start.
		assertEquals(13, new ParkingAreaDbHelper(app).getParkingAreas((String) null, null).size());
		assertTrue(Util.getStringFromFile("subs.json", app).contains("Nordstaden"));
		assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getLong("lastRefreshed", 0) >= before);
		assertEquals("Klar!", ((TextView) splash.findViewById(R.id.statText)).getText().toString());
	}

	@Test
	public void downloadsOnlyWhenNeverRefreshedOrNewVersionFromLastRefreshed() throws Exception {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		int version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
		ParkingAreaDbHelper dbh = new ParkingAreaDbHelper(app);

		// Refreshed before, same version: nothing is fetched.
		prefs.edit().putLong("lastRefreshed", 1600000000).putInt("versionCode", version).commit();
		assertNotNull(runSplash(Robolectric.buildActivity(SplashPageActivity.class).setup().get()));
		// An empty table shows that no download ran.
		assertEquals(0, dbh.getParkingAreas((String) null, null).size());

		// A new version fetches the changes since lastRefreshed: one area was added after it.
		prefs.edit().putInt("versionCode", version - 1).commit();
		assertNotNull(runSplash(Robolectric.buildActivity(SplashPageActivity.class).setup().get()));
		// Only 2004 appears, because the changes since 1600000000 add just that area and the
		// update entries find no rows to change.
		assertEquals(Collections.singleton("2004"), dbh.getParkingAreas((String) null, null).keySet());

		// A failed fetch keeps lastRefreshed, so the next start asks again; the map still opens.
		service.stop();
		// A lastRefreshed of 0 counts as never refreshed, so a fetch is tried against the stopped
		// service.
		prefs.edit().putLong("lastRefreshed", 0).commit();
		assertNotNull(runSplash(Robolectric.buildActivity(SplashPageActivity.class).setup().get()));
		// The value stays 0 after the failed fetch, so the next start will try again.
		assertEquals(0, prefs.getLong("lastRefreshed", -1));
	}
}
