/*
 * Checks ParkingAreaDbHelper against the served test data. It covers which area ids
 * getParkingAreas returns for each mix of display preferences and an optional GeoBox, how
 * insertOrUpdateAreasFromJSON treats new and updated rows, that a stored area reads back field for
 * field, and the sublocality sums and residential codes. Most tests first load the served data
 * through the AppTest base. The query helper rewrites all default preferences before every call,
 * so one setting never leaks into the next assertion.
 */
package se.obtelix.pbolaget.pandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Map;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;

public class ParkingAreaDbHelperTest extends AppTest {

	/** The ids the helper returns for the settings given as preference key, value pairs. */
	private Set<String> query(GeoBox box, Object... kv) {
		// clear() comes first so that only the given keys are set; with no keys at all the result
		// is 1004 and 2001.
		SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(app).edit().clear();
		for (int i = 0; i < kv.length; i += 2) {
			// Keys and values alternate; an Integer is stored as an int and any other value is
			// cast to Boolean, so a String value would throw ClassCastException.
			if (kv[i + 1] instanceof Integer) e.putInt((String) kv[i], (Integer) kv[i + 1]);
			else e.putBoolean((String) kv[i], (Boolean) kv[i + 1]);
		}
		// commit rather than apply, so the write has finished before PSettings is built on the
		// next line.
		e.commit();
		return new ParkingAreaDbHelper(app).getParkingAreas(new PSettings(app), box).keySet();
	}

	@Test
	public void eachSettingSelectsItsAreas() {
		loadServedData();
		assertEquals(Set.of("1004", "2001"), query(null));
		assertEquals(Set.of("1001", "1002", "1003", "3001", "3002", "3003", "3004"),
				query(null, "showGarageP", false, "showStreetP", true));
		assertEquals(Set.of("1002", "1003", "2003", "3003"), query(null, "showGarageP", false, "showTimeP", true));
		assertEquals(Set.of("2001"), query(null, "minNoOfP", 500));
		assertEquals(Set.of("1004", "2001", "2002"), query(null, "showBusP", true));
		assertEquals(Set.of("1003", "2004"), query(null, "showCarP", false, "showMcP", true));
		assertEquals(Set.of("1001", "1005", "3003"),
				query(null, "showCarP", false, "showHcpP", true, "showGarageP", false, "showStreetP", true));
		// No vehicle type: no type condition, the box alone limits.
		assertEquals(Set.of("3001", "3002", "3003", "3004"),
				query(new GeoBox(57.697, 57.69, 11.995, 11.98), "showCarP", false));
		// Two vehicle types: the box limits both, not only the last.
		assertEquals(Set.of("3001", "3002", "3003", "3004"),
				query(new GeoBox(57.697, 57.69, 11.995, 11.98), "showBusP", true, "showStreetP", true));
	}

	@Test
	public void residentialModeKeepsResidentialCarAreas() {
		loadServedData();
		assertEquals(Set.of("3001"), query(new GeoBox(57.695, 57.693, 11.986, 11.983), "residential", true));
		// A null box means every area in the country.
		assertEquals(Set.of("3001", "3002", "3003"), query(null, "residential", true, "showCarP", false));
	}

	@Test
	public void updateListChangesRowsButInsertsNone() {
		ParkingAreaDbHelper db = new ParkingAreaDbHelper(app);
		// Since 1600000000: 2004 is new, 1001, 1004, 2001 and 3003 are updates of absent rows.
		assertEquals(-1, db.insertOrUpdateAreasFromJSON(Util.stringFromUrl(LIST_URL + 1600000000)));
		assertEquals(Set.of("2004"), db.getParkingAreas((String) null, null).keySet());
		// This fills in all 13 served areas, so the update below finds an existing 1001 row.
		loadServedData();
		// org.json accepts the unquoted keys and single-quoted strings used in this literal.
		assertEquals(1, db.insertOrUpdateAreasFromJSON(
				"{ParkingAreaNewList:[], ParkingAreaUpdateList:[{Id:'1001', Name:'Ny'}]}"));
		assertEquals("Ny", db.getParkingArea("1001").getName());
		// The count is still 13 because the update renamed 1001 in place and added no row.
		assertEquals(13, db.getParkingAreas((String) null, null).size());
	}

	/**
	 * Joins the area's string form with four getters, so that a single assertEquals compares them
	 * all; a field in none of these stays unchecked.
	 */
	private static String all(ParkingArea p) {
		return p + p.getChargeCodes() + p.getSublocalityKey() + p.getOwnerId() + p.isVisible();
	}

	@Test
	public void areaByIdKeepsEveryJsonField() throws Exception {
		loadServedData();
		String json = Util.stringFromUrl(SUBS_URL.replace("GetSublocalityList", "GetParkingAreaByID/2001"));
		ParkingAreaDbHelper db = new ParkingAreaDbHelper(app);
		// The JSON parsed directly is the reference, and the stored row must give the same values
		// after its round trip through the database.
		assertEquals(all(new ParkingArea(new JSONObject(json))), all(db.getParkingArea("2001")));
		// An unknown id gives null rather than throwing.
		assertNull(db.getParkingArea("9999"));
	}

	@Test
	public void sublocalitySumsAndResidentialCodes() {
		loadServedData();
		ParkingAreaDbHelper db = new ParkingAreaDbHelper(app);
		// None of these three rows adds to the code set asserted below: 'C-', 'LONG' and a missing
		// code are all left out.
		db.insertOrUpdateAreasFromJSON("{ParkingAreaNewList:[{Id:'9001', ResidentialArea:'C-'},"
				+ " {Id:'9002', ResidentialArea:'LONG'}, {Id:'9003'}], ParkingAreaUpdateList:[]}");
		// Storgatan (3004, 18 places) is not visible.
		assertEquals(Map.of("Inom Vallgraven", 496, "Nordstaden", 841, "Vasastaden", 130), db.getSublocalities());
		db.retrieveResidentialCodes();
		// retrieveResidentialCodes is not read for a result; the codes are read from the
		// PbolagetApplication instance instead.
		assertEquals(Set.of("A", "A1", "B", "B2"), PbolagetApplication.getInstance().getResidentialCodes());
	}
}
