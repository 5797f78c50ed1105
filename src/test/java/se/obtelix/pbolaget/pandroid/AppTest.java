/*
 * Base class for the app's Robolectric tests. Before each test, the static database handle is
 * reset, AsyncTasks are made to run inside execute, and the parking service is started; after the
 * test the service is stopped. Subclasses call loadServedData to fill the districts file and the
 * area database from the service. They then call startMain to bring up the map screen with its
 * first load delivered.
 */
package se.obtelix.pbolaget.pandroid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import parkingservice.ParkingService;

/** Runs the app under Robolectric with the parking-service replacement serving its data. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	static final String SUBS_URL = "http://api.parking.example/Parkeringsapp/ParkingServiceV5.svc/GetSublocalityList";
	/**
	 * A suffix is appended to this address when it is fetched: a time in seconds, as the refresh
	 * test's recorded request shows.
	 */
	static final String LIST_URL = "http://api.parking.example/Parkeringsapp/ParkingServiceV5.svc/GetParkingAreaList/";

	protected ParkingService service;
	protected Application app;

	@Before
	public void startService() throws Exception {
		// The static handle would otherwise still point at the previous test's database.
		ParkingAreaDbHelper.database = null;
		// AsyncTasks run in execute(); their results arrive when the main looper is idled.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		service = ParkingService.start();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void stopService() {
		service.stop();
	}

	/** Loads the served districts and areas through the app's own readers, as the splash screen does. */
	protected void loadServedData() {
		Util.saveStringToFile("subs.json", Util.stringFromUrl(SUBS_URL), app);
		// The suffix 0 is the earliest possible time, so every served area is stored.
		new ParkingAreaDbHelper(app).insertOrUpdateAreasFromJSON(Util.stringFromUrl(LIST_URL + 0));
	}

	/** Starts the map screen the way the splash screen does, by its action. */
	protected static MainActivity startMain() {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class,
				new Intent("se.obtelix.pbolaget.pandroid.MainActivity")).setup();
		// setup does not give the window focus, so it is sent by hand. The reload test shows that
		// a focus change starts a load, and the 700 ms idle lets its results and delayed posts
		// run.
		c.get().onWindowFocusChanged(true);
		idle(700);
		return c.get();
	}

	protected static void idle(long ms) {
		// Advances the paused main looper's clock by ms and runs every task due by then. idle(0)
		// runs only tasks that are already due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}
}
