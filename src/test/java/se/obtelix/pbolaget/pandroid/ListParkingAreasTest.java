/*
 * Tests the nearby-areas list. Each test loads the served data and sets the app's stored position,
 * then opens ListParkingAreas. The list is expected to keep the areas that pass the saved filters
 * and lie inside the box around that position, sort them by distance and show per-row details. A
 * tap on a row starts the area screen with that area as its extra.
 */
package se.obtelix.pbolaget.pandroid;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class ListParkingAreasTest extends AppTest {

	@Before
	public void load() {
		loadServedData();
	}

	/** Opens the list as the map's list menu does once the user's position is known. */
	private ListParkingAreas openAt(double lat, double lng) {
		Location me = new Location("gps");
		me.setLatitude(lat);
		me.setLongitude(lng);
		((PbolagetApplication) app).setMyLocation(me);
		// The position is set before setup, so it is already in place when the activity is
		// created.
		return Robolectric.buildActivity(ListParkingAreas.class).setup().get();
	}

	private static String cell(View cell, int id) {
		return ((TextView) cell.findViewById(id)).getText().toString();
	}

	@Test
	public void listsNearestAllowedAreasByDistanceAndTapOpensArea() {
		// Car areas on street or in garage with at least 10 places; 1003 has 8, 2003 is time-limited only,
		// 1005 handicap only, 2002 bus, 2004 MC, the 3000s lie outside the box around the user.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("showStreetP", true)
				.putInt("minNoOfP", 10).commit();
		ListParkingAreas list = openAt(57.7030, 11.9800);
		ListView lv = (ListView) list.findViewById(R.id.parking_area_listview);
		ListAdapter ad = lv.getAdapter();
		List<String> names = new ArrayList<>();
		// Passing a null convertView inflates a fresh cell for each row, so rows are read without
		// any view recycling.
		for (int i = 0; i < ad.getCount(); i++) names.add(cell(ad.getView(i, null, lv), R.id.parea_cell_name));
		assertEquals(asList("Södra Hamngatan", "Västra Hamngatan", "Parkeringshus Kyrkogatan",
				"Parkeringshus Spannmålsgatan"), names);
		View first = ad.getView(0, null, lv);
		// The distance is whole metres with an "m" suffix; the price and place texts come from the
		// served data.
		assertEquals("144m", cell(first, R.id.parea_cell_distance));
		assertEquals("25 kr/tim vardagar 9-18", cell(first, R.id.parea_cell_price));
		assertEquals("24 platser", cell(first, R.id.parea_cell_places));
		// When the list has rows, its message view stays empty.
		assertEquals("", ((TextView) list.findViewById(R.id.parking_area_list_msg)).getText().toString());

		// Clicks row 1, the second nearest, so the area sent on must be 1002, Västra Hamngatan.
		lv.performItemClick(ad.getView(1, null, lv), 1, ad.getItemId(1));
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(ParkingAreaActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1002", ((ParkingArea) next.getSerializableExtra("ParkingArea")).getId());
		// The area screen built from that intent must take its title from the passed area.
		ParkingAreaActivity area = Robolectric.buildActivity(ParkingAreaActivity.class, next).setup().get();
		assertEquals("Västra Hamngatan", area.getTitle().toString());
	}

	@Test
	public void saysSoWhenNoAreaIsNear() {
		// No area that passes the default filters lies in the box around this position, so the
		// list is empty and the message view shows the no-results text.
		ListParkingAreas list = openAt(57.7300, 11.9500);
		assertEquals(0, ((ListView) list.findViewById(R.id.parking_area_listview)).getAdapter().getCount());
		assertEquals("Kunde inte hitta några parkeringar i närheten",
				((TextView) list.findViewById(R.id.parking_area_list_msg)).getText().toString());
	}
}
