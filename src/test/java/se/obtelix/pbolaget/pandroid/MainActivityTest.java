/*
 * Drives the map screen end to end under Robolectric. Markers are read back from the map view's
 * children by their content descriptions, the info window from its title and snippet views, and
 * the camera from the map itself. Tests seed preferences, the database or the last known location
 * before startMain, then act through clicks, menu items, search intents and camera moves. Between
 * actions they idle the main looper so that queued and delayed reloads run. A shadow geocoder
 * answers searches from a static map, and a JVM-wide response cache records the app's network
 * requests.
 */
package se.obtelix.pbolaget.pandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.actionbarsherlock.widget.SearchView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.net.CacheRequest;
import java.net.CacheResponse;
import java.net.ResponseCache;
import java.net.URI;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTest {
	/**
	 * The only area expected in the default view at start.
	 */
	static final String KYRKO = "Parkeringshus Kyrkogatan";

	/** Answers the geocoder from the test's addresses by query; null answers make it fail. */
	@Implements(Geocoder.class)
	public static class FakeGeocoder {
		/**
		 * Static, so a test fills it before the activity searches. Keys are the exact query
		 * strings the app sends, and an unknown name gets an empty list, not an error.
		 */
		static Map<String, List<Address>> answers = new HashMap<>();

		@Implementation
		protected void getFromLocationName(String name, int max, double a, double b, double c, double d,
				Geocoder.GeocodeListener listener) {
			// The bounding-box arguments are ignored, so results never depend on the bounds the
			// app passes.
			if (answers == null) listener.onError("geocoder down");
			else listener.onGeocode(answers.getOrDefault(name, new ArrayList<>()));
		}
	}

	@After
	public void resetCache() {
		// ResponseCache is JVM-wide, so clearing it stops one test's recorder from seeing the next
		// test's requests.
		ResponseCache.setDefault(null);
	}

	private SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(app);
	}

	private static GoogleMap map(MainActivity a) {
		return ((SupportMapFragment) a.getSupportFragmentManager().findFragmentById(R.id.mapview)).getMap();
	}

	private static ViewGroup mapView(MainActivity a) {
		View f = a.getSupportFragmentManager().findFragmentById(R.id.mapview).getView();
		// Markers and the info window are taken to be children of the first child of the map
		// fragment's view.
		return (ViewGroup) ((ViewGroup) f).getChildAt(0);
	}

	/** The titles of the markers on the map, sorted. */
	private static List<String> markers(MainActivity a) {
		List<String> titles = new ArrayList<>();
		ViewGroup m = mapView(a);
		for (int i = 0; i < m.getChildCount(); i++) {
			CharSequence d = m.getChildAt(i).getContentDescription();
			// Children without a content description are skipped, so only described views count as
			// markers.
			if (d != null) titles.add(d.toString());
		}
		Collections.sort(titles);
		return titles;
	}

	private static ImageView marker(MainActivity a, String title) {
		ArrayList<View> found = new ArrayList<>();
		mapView(a).findViewsWithText(found, title, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		// findViewsWithText matches descriptions that contain the title, ignoring case, and the
		// first match is taken. When nothing matches, get(0) throws.
		return (ImageView) found.get(0);
	}

	private static int icon(MainActivity a, String title) {
		// The resource id that Robolectric recorded the marker's drawable as loaded from; it tells
		// the marker colours apart.
		return shadowOf(marker(a, title).getDrawable()).getCreatedFromResId();
	}

	/** The info window's text (title and snippet), or null when none is shown. */
	private static String infoWindow(MainActivity a) {
		TextView t = mapView(a).findViewById(R.id.bTitel), s = mapView(a).findViewById(R.id.bSnippet);
		// Title and snippet are joined with "|" so that one assertion checks both. The snippet
		// view is assumed to exist whenever the title view does.
		return t == null ? null : t.getText() + "|" + s.getText();
	}

	private static void move(MainActivity a, double lat, double lng, float zoom) {
		map(a).animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), zoom));
		// idle(0) runs only the callbacks already due, so delayed reloads after the move still
		// wait for later idles.
		idle(0);
	}

	private static void assertCamera(MainActivity a, double lat, double lng, float zoom) {
		CameraPosition p = map(a).getCameraPosition();
		assertEquals(lat, p.target.latitude, 1e-6);
		assertEquals(lng, p.target.longitude, 1e-6);
		// The zoom must match exactly; the position is allowed to differ by 1e-6 degrees.
		assertEquals(zoom, p.zoom, 0);
	}

	private static String text(MainActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void click(MainActivity a, int id) {
		a.findViewById(id).performClick();
		idle(0);
	}

	private static void menu(MainActivity a, int id) {
		shadowOf(a).clickMenuItem(id);
		idle(0);
	}

	private void setLocation(double lat, double lng) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		// Sets only the last known GPS fix; no location updates are delivered.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
	}

	@Test
	public void overviewShowsOneMarkerPerDistrictWithItsVisiblePlaces() {
		// Zoom 12 is the overview level, where this test expects district markers instead of area
		// markers.
		prefs().edit().putInt("lastZoom", 12).commit();
		loadServedData();
		MainActivity a = startMain();

		assertEquals(Arrays.asList("Inom Vallgraven", "Nordstaden", "Vasastaden"), markers(a));
		marker(a, "Inom Vallgraven").performClick();
		// The snippet shows each district's approximate count of visible places, summed from the
		// served areas.
		assertEquals("Inom Vallgraven|ca 496 platser", infoWindow(a));
		marker(a, "Nordstaden").performClick();
		assertEquals("Nordstaden|ca 841 platser", infoWindow(a));
		marker(a, "Vasastaden").performClick();
		assertEquals("Vasastaden|ca 130 platser", infoWindow(a)); // 3004 (18, not visible) left out
	}

	@Test
	public void overviewReturnsAfterZoomingIntoAViewWithoutAreas() {
		prefs().edit().putInt("lastZoom", 12).commit();
		loadServedData();
		MainActivity a = startMain();

		// At zoom 15 over a spot with no areas, no marker is expected once the 600 ms wait has
		// passed. Zooming back out to 12 brings the three districts back.
		move(a, 57.68, 11.95, 15);
		idle(600);
		assertTrue(markers(a).isEmpty());
		move(a, 57.7, 11.98, 12);
		idle(600);
		assertEquals(3, markers(a).size());
	}

	@Test
	public void areasInViewFollowTheFiltersAndAreColouredByAvailability() {
		// Street parking is switched on and every other filter stays at its default.
		prefs().edit().putBoolean("showStreetP", true).commit();
		loadServedData();
		MainActivity a = startMain();

		// Not Magasinsgatan (handicap only), Kronhusgatan (time limited only), nor areas outside the view.
		assertEquals(Arrays.asList("Kungsgatan", KYRKO, "Södra Hamngatan", "Vasagatan", "Västra Hamngatan"),
				markers(a));
		// Each area's icon colour follows its served availability, so these four cover four
		// different levels.
		assertEquals(R.drawable.pgreen, icon(a, KYRKO));
		assertEquals(R.drawable.pyellow, icon(a, "Södra Hamngatan"));
		assertEquals(R.drawable.pred, icon(a, "Västra Hamngatan"));
		assertEquals(R.drawable.pblue, icon(a, "Kungsgatan"));
	}

	@Test
	public void areasAreReloadedFromTheServiceOnlyWhenStaleOrOnRefresh() {
		loadServedData();
		// 1004 as it was before the service's last change to it.
		new ParkingAreaDbHelper(app).getLocalDatabase().execSQL("UPDATE areas SET availability=3 WHERE id=?",
				new Object[] { "1004" });
		// Seconds since the epoch, 100 seconds back, recent enough for the start to count the
		// stored data as fresh.
		long recent = System.currentTimeMillis() / 1000 - 100;
		prefs().edit().putLong("lastRefreshed", recent).commit();
		List<String> asked = new ArrayList<>(); // the app's requests; none answered here, all reach the service
		// HttpURLConnection asks the default cache before each cached request. Returning null
		// sends every request on to the service, so the list records requests without changing
		// them.
		ResponseCache.setDefault(new ResponseCache() {
			public CacheResponse get(URI uri, String method, Map<String, List<String>> headers) {
				asked.add(uri.toString());
				return null;
			}

			public CacheRequest put(URI uri, URLConnection c) {
				return null;
			}
		});

		MainActivity fresh = startMain(); // fresh data: 1004 stays as stored
		// The stored availability 3 shows as pred, which proves the map read the database and did
		// not reload.
		assertEquals(R.drawable.pred, icon(fresh, KYRKO));
		assertTrue(asked.isEmpty());
		assertEquals(recent, prefs().getLong("lastRefreshed", 0)); // a local load is no refresh
		menu(fresh, R.id.menu_refresh);
		assertEquals(1, asked.size());
		// The refresh asks for areas changed since the stored time and then moves that time
		// forward.
		assertTrue(asked.get(0).contains("GetParkingAreaList/" + recent));
		assertTrue(prefs().getLong("lastRefreshed", 0) > recent);

		// An older refresh time counts as stale, so starting reloads from the service and 1004
		// comes back green.
		prefs().edit().putLong("lastRefreshed", 1650000000).commit(); // before 1004's last change
		MainActivity stale = startMain();
		assertEquals(R.drawable.pgreen, icon(stale, KYRKO));

		// A failed request shows the error and keeps the refresh time.
		service.stop();
		prefs().edit().putLong("lastRefreshed", recent).commit();
		menu(stale, R.id.menu_refresh);
		// With the service stopped, the refresh shows the load error and leaves lastRefreshed
		// untouched.
		assertEquals(stale.getString(R.string.msgLoadServerError), ShadowToast.getTextOfLatestToast());
		assertEquals(recent, prefs().getLong("lastRefreshed", 0));
	}

	@Test
	public void cameraMovesReloadAreasOnce600msAfterTheLastMove() {
		loadServedData();
		MainActivity a = startMain();
		assertEquals(Arrays.asList(KYRKO), markers(a));

		// The second move restarts the 600 ms timer. The first move's timer would have fired 600
		// ms after it, during the 500 ms wait, so the unchanged markers prove it was cancelled.
		// The new view's area appears only at the full 600 ms after the second move.
		move(a, 57.707, 11.983, 15);
		idle(400);
		move(a, 57.708, 11.983, 15);
		idle(500);
		assertEquals(Arrays.asList(KYRKO), markers(a));
		idle(100);
		assertEquals(Arrays.asList("Parkeringshus Spannmålsgatan"), markers(a));
	}

	@Test
	public void positionAndZoomAreSavedOnPauseAndRestoredAtNextStart() {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class,
				new Intent("se.obtelix.pbolaget.pandroid.MainActivity")).setup();
		// No data is loaded, because only the camera matters here.
		move(c.get(), 57.708, 11.983, 16);
		// Pausing saves the camera, and startMain then builds a new activity that must restore the
		// same target and zoom.
		c.pause();

		assertCamera(startMain(), 57.708, 11.983, 16);
	}

	@Test
	public void markerTapShowsItsInfoWindowWhichOpensTheArea() {
		loadServedData();
		MainActivity a = startMain();

		marker(a, KYRKO).performClick();
		// The snippet for an area gives its total and free places; the trailing space is part of
		// the expected text.
		assertEquals(KYRKO + "|450 platser, 212 lediga ", infoWindow(a));
		// The info window is taken to be the map view's last child, and a click on it opens the
		// area.
		mapView(a).getChildAt(mapView(a).getChildCount() - 1).performClick();

		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(ParkingAreaActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1004", ((ParkingArea) next.getSerializableExtra("ParkingArea")).getId());
	}

	@Test
	public void theSelectedInfoWindowReturnsAfterAReloadUntilTheMapIsTapped() {
		loadServedData();
		MainActivity a = startMain();
		marker(a, KYRKO).performClick();

		// A new window focus reloads the map, and the selected marker's info window must show
		// again.
		a.onWindowFocusChanged(true);
		idle(0);
		assertNotNull(infoWindow(a));
		// A tap on the map itself clears the selection, so the following reload shows no window.
		mapView(a).performClick();
		assertNull(infoWindow(a));
		a.onWindowFocusChanged(true);
		idle(0);
		assertNull(infoWindow(a));
	}

	@Test
	public void closingTheSettingsDrawerSavesItAndReloadsTheMap() {
		loadServedData();
		MainActivity a = startMain();
		assertEquals(Arrays.asList(KYRKO), markers(a));
		((SlidingDrawer) a.findViewById(R.id.slide)).open();

		// Turns street parking on while the drawer is open; nothing is saved until the drawer
		// closes.
		click(a, R.id.dtoggleButtonStreetP);
		SeekBar places = (SeekBar) a.findViewById(R.id.drawerPSlider);
		// The slider text has three forms: the top value 50 reads as more than 50, 0 reads as the
		// singular 1 plats, and other values read as the count.
		places.setProgress(50);
		assertEquals("mer än 50 platser", text(a, R.id.drawerPSliderText));
		places.setProgress(0);
		assertEquals("1 plats", text(a, R.id.drawerPSliderText));
		places.setProgress(20);
		assertEquals("20 platser", text(a, R.id.drawerPSliderText));
		click(a, R.id.drawerCloseButton);
		// 1000 ms lets the drawer's close and the reload it starts finish.
		idle(1000);

		assertFalse(((SlidingDrawer) a.findViewById(R.id.slide)).isOpened());
		assertTrue(prefs().getBoolean("showStreetP", false));
		assertEquals(20, prefs().getInt("minNoOfP", 0));
		// Street areas now, but only those with at least 20 places.
		assertEquals(Arrays.asList(KYRKO, "Södra Hamngatan", "Vasagatan"), markers(a));
	}

	@Test
	public void backClosesAnOpenDrawerFirstThenLeaves() {
		MainActivity a = startMain();
		SlidingDrawer drawer = (SlidingDrawer) a.findViewById(R.id.slide);
		drawer.open();

		// The first back press only closes the drawer, and the activity keeps running; the second
		// one finishes it.
		a.onBackPressed();
		idle(1000);
		assertFalse(drawer.isOpened());
		assertFalse(a.isFinishing());
		a.onBackPressed();
		assertTrue(a.isFinishing());
	}

	@Test
	public void satelliteToggleSwitchesTheMapTypeAndIsKeptForTheNextStart() {
		MainActivity a = startMain();
		((SlidingDrawer) a.findViewById(R.id.slide)).open();

		// Each click flips between hybrid and normal, so three clicks end on hybrid.
		click(a, R.id.dtoggleButtonSat);
		assertEquals(GoogleMap.MAP_TYPE_HYBRID, map(a).getMapType());
		click(a, R.id.dtoggleButtonSat);
		assertEquals(GoogleMap.MAP_TYPE_NORMAL, map(a).getMapType());
		click(a, R.id.dtoggleButtonSat);
		click(a, R.id.drawerCloseButton);
		idle(1000);

		// A new activity must read back the map type saved when the drawer closed.
		assertEquals(GoogleMap.MAP_TYPE_HYBRID, map(startMain()).getMapType());
	}

	@Test
	public void residentialModeShowsOnlyResidentialCarAreas() {
		// lastLat and lastLong are in micro-degrees, here 57.697 and 11.983, so the start view is
		// placed where residential areas lie.
		prefs().edit().putInt("lastLat", 57697000).putInt("lastLong", 11983000).commit();
		loadServedData();
		MainActivity a = startMain();
		assertEquals(Arrays.asList(KYRKO), markers(a));

		// Residential mode replaces the markers with residential car areas, saves the mode and
		// shows the residential settings. Visit mode reverts all three.
		menu(a, R.id.menu_residential);
		assertEquals(Arrays.asList("Erik Dahlbergsgatan", "Vasagatan"), markers(a));
		assertTrue(prefs().getBoolean("residential", false));
		assertEquals(View.VISIBLE, a.findViewById(R.id.drawerResidentialSettings).getVisibility());
		menu(a, R.id.menu_visit);
		assertEquals(Arrays.asList(KYRKO), markers(a));
		assertEquals(View.GONE, a.findViewById(R.id.drawerResidentialSettings).getVisibility());
	}

	@Test
	public void residentialCodesDialogOffersTheStoredCodesAndSavesTheChoice() {
		loadServedData();
		MainActivity a = startMain();
		assertEquals("Alla", text(a, R.id.dChooseResText));

		// The dialog lists the residential codes held in the served data, sorted.
		click(a, R.id.dChooseResButton);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		List<String> codes = new ArrayList<>();
		for (int i = 0; i < dialog.getListView().getCount(); i++)
			codes.add((String) dialog.getListView().getItemAtPosition(i));
		assertEquals(Arrays.asList("A", "A1", "B", "B2"), codes);
		shadowOf(dialog).clickOnItem(0);
		shadowOf(dialog).clickOnItem(1);
		// Items 0 and 1 were ticked, so the choice is saved as "A, A1", joined with a comma and a
		// space.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
		assertEquals("A, A1", prefs().getString("selectedResidential", null));
		assertEquals("A, A1", text(a, R.id.dChooseResText));

		MainActivity again = startMain();
		assertEquals("A, A1", text(again, R.id.dChooseResText));
		click(again, R.id.dChooseResButton);
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The saved choice is read back, so the dialog opens with A1 already ticked.
		assertTrue(dialog.getListView().isItemChecked(1));
		shadowOf(dialog).clickOnItem(0);
		shadowOf(dialog).clickOnItem(1);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
		// Unticking both saves an empty string, which the button text shows as Alla.
		assertEquals("", prefs().getString("selectedResidential", null));
		assertEquals("Alla", text(again, R.id.dChooseResText));
	}

	@Test
	@Config(shadows = FakeGeocoder.class)
	public void searchViewQueryMovesTheMapToTheAddressInGoteborg() {
		Address avenyn = new Address(Locale.ROOT);
		avenyn.setAddressLine(0, "Kungsportsavenyen");
		avenyn.setLatitude(57.6985);
		avenyn.setLongitude(11.975);
		FakeGeocoder.answers = new HashMap<>();
		// The key ends in ", Göteborg" because the app adds the city to what the user typed.
		FakeGeocoder.answers.put("Avenyn, Göteborg", Arrays.asList(avenyn));
		prefs().edit().putInt("lastZoom", 12).commit();
		MainActivity a = startMain();

		// Submitting the query with setQuery(query, true) runs the search at once, without a
		// separate submit.
		click(a, R.id.menu_search); // the action bar's search item expands into its search view
		((SearchView) ((ViewGroup) a.findViewById(R.id.menu_search)).getChildAt(0)).setQuery("Avenyn", true);
		idle(0);
		// A found address moves the camera to it at zoom 15, whatever the start zoom was.
		assertCamera(a, 57.6985, 11.975, 15);
	}

	@Test
	@Config(shadows = FakeGeocoder.class)
	public void searchIntentMovesTheMapOrToastsWhenNotFoundOrFailing() {
		Address city = new Address(Locale.ROOT), street = new Address(Locale.ROOT), bare = new Address(Locale.ROOT);
		city.setAddressLine(0, "Göteborg");
		city.setAddressLine(1, "Sverige");
		street.setLatitude(57.71);
		street.setLongitude(11.99);
		FakeGeocoder.answers = new HashMap<>();
		FakeGeocoder.answers.put("Lindholmen, Göteborg", Arrays.asList(city)); // only the city: ask again plainly
		FakeGeocoder.answers.put("Lindholmen", Arrays.asList(street));
		bare.setLatitude(57.705); // a single hit without address lines
		bare.setLongitude(11.96);
		FakeGeocoder.answers.put("Skeppsbron, Göteborg", Arrays.asList(bare));
		MainActivity a = startMain();

		// onNewIntent with ACTION_SEARCH is the same path a search from the system dialog takes.
		a.onNewIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "Lindholmen"));
		idle(0);
		assertCamera(a, 57.71, 11.99, 15);
		a.onNewIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "Skeppsbron"));
		idle(0);
		assertCamera(a, 57.705, 11.96, 15);
		// There is no key for this name, so the empty result gives the not-found toast.
		a.onNewIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "Atlantis"));
		idle(0);
		assertEquals(a.getString(R.string.msgSearchNotFound), ShadowToast.getTextOfLatestToast());
		// With the map null, every lookup calls onError, and the app shows its search-error toast
		// instead.
		FakeGeocoder.answers = null;
		a.onNewIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "Avenyn"));
		idle(0);
		assertEquals(a.getString(R.string.msgSearchError), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void positionButtonMovesToTheUserAndInfoButtonOpensInfo() {
		setLocation(57.71, 11.99);
		MainActivity a = startMain();

		// The position button moves to the last known fix at zoom 15.
		click(a, R.id.posButton);
		assertCamera(a, 57.71, 11.99, 15);
		click(a, R.id.infoButton);
		Intent info = shadowOf(a).getNextStartedActivity();
		assertEquals(InfoActivity.class.getName(), info.getComponent().getClassName());
		InfoActivity shown = Robolectric.buildActivity(InfoActivity.class, info).setup().get();
		ArrayList<View> about = new ArrayList<>();
		// findViewsWithText matches substrings ignoring case, so exactly one hit means the about
		// text is shown once.
		shown.getWindow().getDecorView().findViewsWithText(about, "parkeringar på en karta", View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, about.size());
	}

	@Test
	public void listMenuOpensTheListOnlyWhenThePositionIsKnown() {
		MainActivity a = startMain();
		menu(a, R.id.menu_list);
		// Without a known position no activity starts, and the toast explains why.
		assertNull(shadowOf(a).getNextStartedActivity());
		assertEquals("Kan inte bestämma din position. Säkerställ att du har GPS-täckning och försök igen.",
				ShadowToast.getTextOfLatestToast());

		// Once a fix exists, the same menu item starts the list.
		setLocation(57.71, 11.99);
		menu(a, R.id.menu_list);
		assertEquals(ListParkingAreas.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}
}
