package se.obtelix.pbolaget.pandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SplashPageActivityTest extends AppTest {

	/** Starts the launcher, touches it to skip the wait, and returns the intent it hands over with. */
	private Intent runSplash(SplashPageActivity splash) throws InterruptedException {
		splash.onTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
		Intent next = null;
		for (int i = 0; i < 200 && next == null; i++) {
			Thread.sleep(25);
			idle(0);
			next = shadowOf(splash).getNextStartedActivity();
		}
		idle(0);
		return next;
	}

	@Test
	public void firstStartLoadsServedDataAndHandsOverByAction() throws Exception {
		SplashPageActivity splash = Robolectric.buildActivity(SplashPageActivity.class).setup().get();
		assertEquals("Laddar...", ((TextView) splash.findViewById(R.id.statText)).getText().toString());
		long before = System.currentTimeMillis() / 1000;

		Intent next = runSplash(splash);

		assertNotNull(next);
		assertEquals("se.obtelix.pbolaget.pandroid.MainActivity", next.getAction());
		assertTrue(splash.isFinishing());
		assertEquals(13, new ParkingAreaDbHelper(app).getParkingAreas((String) null, null).size());
		assertTrue(Util.getStringFromFile("subs.json", app).contains("Nordstaden"));
		assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getLong("lastRefreshed", 0) >= before);
		assertEquals("Klar!", ((TextView) splash.findViewById(R.id.statText)).getText().toString());
	}
}
