/*
 * Tests the Util helpers. These are: building the map overlay of parking areas under the current
 * preferences and opening an area on tap, reading sublocality positions from JSON, fetching a URL,
 * saving and reading text files, and writing an area map to disk and back. The served data and its
 * service come from AppTest. screen is a bare Activity that supplies the MapView's context and
 * records the intent started on tap.
 */
package se.obtelix.pbolaget.pandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.preference.PreferenceManager;

import com.google.android.maps.MapView;

import java.io.File;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.Test;
import org.robolectric.Robolectric;

public class UtilTest extends AppTest {

	/**
	 * Set only in the overlay test; overlay() needs it to be set before it is called.
	 */
	private Activity screen;

	private ParkingAreaItemizedOverlay overlay(ConcurrentHashMap<String, ParkingArea> areas) {
		ParkingAreaItemizedOverlay o = Util.Hash2ParkingAreaItemizedOverlay(new MapView(screen, "key"), areas,
				app.getResources().getDrawable(R.drawable.pblue));
		o.populateOverlay();
		return o;
	}

	private static Set<String> ids(ParkingAreaItemizedOverlay o) {
		Set<String> ids = new HashSet<>();
		// Each title starts with the area id followed by "###", so the part before the first "###"
		// is the id.
		for (int i = 0; i < o.size(); i++) ids.add(o.createItem(i).getTitle().split("###")[0]);
		return ids;
	}

	@Test
	public void overlayHoldsTheChosenAreasAndTapOpensOne() {
		loadServedData();
		screen = Robolectric.buildActivity(Activity.class).setup().get();
		// The full set of 13 areas goes in every time, so only the overlay's own filtering by the
		// current preferences changes which ids come out.
		ConcurrentHashMap<String, ParkingArea> areas = new ParkingAreaDbHelper(app).getParkingAreas((String) null, null);
		assertEquals(Set.of("1004", "2001"), ids(overlay(areas)));
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("showBusP", true).commit();
		assertEquals(Set.of("1004", "2001", "2002"), ids(overlay(areas)));
		// Residential mode with A1 selected leaves a single item, which the tap below shows to be
		// 3001.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("residential", true)
				.putString("selectedResidential", "A1").commit();
		ParkingAreaItemizedOverlay o = overlay(areas);
		assertEquals(1, o.size());

		// onTap reports the tap as handled and opens ParkingAreaActivity with the whole area as a
		// serialized extra.
		assertTrue(o.onTap(0));
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(ParkingAreaActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("3001", ((ParkingArea) next.getSerializableExtra("ParkingArea")).getId());
	}

	@Test
	public void sublocalityPositionsReadCommaDecimalsAndDropZerosAndNonNumbers() {
		Map<String, Location> m = Util.getSublocalitiesPositionsFromJSON("[{Name:'A', Latitude:'57,7', Longitude:'11,95'},"
				+ " {Name:'B', Latitude:0, Longitude:11.9}, {Name:'C', Latitude:57.7, Longitude:0}, {Name:'D', Latitude:'', Longitude:'x'},"
				+ " {Name:'E', Latitude:57.71, Longitude:11.96}]");
		// Comma decimals are read, as for A. A zero in either coordinate (B, C) or unreadable text
		// (D) drops the entry, and E passes as is.
		assertEquals(Set.of("A", "E"), m.keySet());
		assertEquals(57.7, m.get("A").getLatitude(), 1e-9);
		assertEquals(11.95, m.get("A").getLongitude(), 1e-9);
	}

	@Test
	public void stringFromUrlGivesBodyOrNull() {
		assertTrue(Util.stringFromUrl(LIST_URL + 0).contains("\"Södra Hamngatan\""));
		service.stop();
		// With the service stopped, the result is null rather than an exception.
		assertNull(Util.stringFromUrl(LIST_URL + 0));
	}

	@Test
	public void savedStringReadsBack() {
		Util.saveStringToFile("t.json", "[\"Örgryte\"]", app);
		assertEquals("[\"Örgryte\"]", Util.getStringFromFile("t.json", app));
		// A file that doesn't exist reads as an empty string, not null.
		assertEquals("", Util.getStringFromFile("none.json", app));
	}

	@Test
	public void savedAreasReadBackWithLiveDataCleared() {
		loadServedData();
		ConcurrentHashMap<String, ParkingArea> areas = new ParkingAreaDbHelper(app).getParkingAreas((String) null, null);
		String file = new File(app.getFilesDir(), "areas.ser").getPath();
		// The result is positive when the file was written; it is 0 at the end, where the folder
		// does not exist.
		assertTrue(Util.serializeHashToDisk(areas, file) > 0);
		ConcurrentHashMap<String, ParkingArea> back = Util.deserializeHashFromDisk(file);
		assertEquals(areas.keySet(), back.keySet());
		ParkingArea live = back.get("1004");
		assertEquals("Parkeringshus Kyrkogatan", live.getName());
		// Names survive the round trip, but live counts don't: 1004 comes back with availability 0
		// and -10 free places, and 1003 with -1.
		assertEquals(0, live.getAvailability());
		assertEquals(-10, live.getParkingSpacesAvailable());
		assertEquals(-1, back.get("1003").getParkingSpacesAvailable());
		// Reading a file that doesn't exist gives null.
		assertNull(Util.deserializeHashFromDisk(new File(app.getFilesDir(), "none.ser").getPath()));
		assertEquals(0, Util.serializeHashToDisk(areas, new File(app.getFilesDir(), "no/dir.ser").getPath()));
	}
}
