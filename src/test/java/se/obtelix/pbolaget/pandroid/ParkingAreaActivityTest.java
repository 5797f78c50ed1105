/*
 * Tests the area details screen. Each test loads the served data, reads an area from the database
 * or builds one from JSON, and opens ParkingAreaActivity with that area as its extra. Start-up
 * asks the service for the area again; idling delivers either the served values or, with the
 * service stopped, a toast while the passed values stay on screen. Helpers flatten the details
 * layout into its row texts, first image and drawables, so the assertions compare what the screen
 * shows.
 */
package se.obtelix.pbolaget.pandroid;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class ParkingAreaActivityTest extends AppTest {

	@Before
	public void load() {
		loadServedData();
	}

	static ParkingArea area(String id) {
		// Reads the area as loadServedData stored it, so every test starts from the served values.
		return new ParkingAreaDbHelper(RuntimeEnvironment.getApplication()).getParkingArea(id);
	}

	/** Opens the area screen with the area as its extra, as the list and the map do, and lets the reload arrive. */
	static ParkingAreaActivity open(ParkingArea pa) {
		ParkingAreaActivity a = Robolectric.buildActivity(ParkingAreaActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ParkingAreaActivity.class).putExtra("ParkingArea", pa))
				.setup().get();
		// idle(0) delivers the reload posted at start, or its failure when the service is stopped.
		idle(0);
		return a;
	}

	/**
	 * Walks depth-first, each parent before its children, so texts come out in layout order.
	 */
	static List<View> views(View v, List<View> out) {
		out.add(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) views(((ViewGroup) v).getChildAt(i), out);
		return out;
	}

	/** The texts of the rows in the details part of the screen. */
	static List<String> rows(Activity a) {
		List<String> out = new ArrayList<>();
		for (View v : views(a.findViewById(R.id.PAcontentLayout), new ArrayList<>()))
			if (v instanceof TextView) out.add(((TextView) v).getText().toString().trim());
		return out;
	}

	/** The pay arrow in the phone-parking code row. */
	static ImageView arrow(Activity a) {
		for (View v : views(a.findViewById(R.id.PAcontentLayout), new ArrayList<>()))
			if (v instanceof ImageView) return (ImageView) v;
		return null;
	}

	static int image(Activity a, int id) {
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void showsSignPlacesRowsAndAllPaymentIcons() {
		ParkingAreaActivity a = open(area("2001"));
		assertEquals("Parkeringshus Spannmålsgatan", a.getTitle().toString());
		assertEquals(R.drawable.greensign, image(a, R.id.PAimageViewP));
		// The leading spaces are part of the shown texts.
		assertEquals(" 430 lediga", text(a, R.id.PAtextViewFreeP));
		assertEquals(" totalt 800 parkeringsplatser", text(a, R.id.PAtextViewTotalP));
		assertEquals(asList("Pris", "26 kr/tim dygnet runt", "Platskod för telefonparkering", "2001 (Dygnet runt)"), rows(a));
		assertEquals(View.VISIBLE, a.findViewById(R.id.PAtextViewHeadBetalning).getVisibility());

		GridView grid = (GridView) a.findViewById(R.id.gridViewBet);
		List<Integer> icons = new ArrayList<>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) icons.add((Integer) grid.getAdapter().getItem(i));
		assertEquals(asList(R.drawable._0004_cash, R.drawable._0003_petrol, R.drawable._0002_visa,
				R.drawable._0001_mc, R.drawable._0000_amex, R.drawable._0000_tfn), icons);
		// Inside the ScrollView the grid must grow to show both rows of three icons.
		assertEquals(6, grid.getChildCount());
		// Six children mean every icon was laid out. A height of at least two cells means both
		// rows fit inside the ScrollView.
		assertTrue(grid.getHeight() >= 2 * grid.getChildAt(0).getHeight());

		ParkingAreaActivity red = open(area("1002"));
		assertEquals(R.drawable.redsign, image(red, R.id.PAimageViewP));
		// A time-limited area gets a Max P-Tid row before the price, and its code shows with no
		// description.
		assertEquals(asList("Max P-Tid", "Max 2 tim", "Pris", "30 kr/tim", "Platskod för telefonparkering", "1002"), rows(red));
		ParkingAreaActivity yellow = open(area("3001"));
		assertEquals(R.drawable.yellowsign, image(yellow, R.id.PAimageViewP));
		// A residential area adds its code's description in parentheses and an extra Boendeområde
		// row.
		assertEquals(asList("Pris", "15 kr/tim, boende A1 med tillstånd", "Platskod för telefonparkering",
				"3001 (Boende A1)", "Boendeområde", "A1"), rows(yellow));
	}

	@Test
	public void routeAndCarButtons() {
		ParkingAreaActivity a = open(area("2001"));
		a.findViewById(R.id.PAdirectionsButton).performClick();
		Intent route = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, route.getAction());
		// The directions button opens a view intent for a maps address with the area's coordinates
		// and name as the destination.
		assertEquals("http://maps.google.com/maps?daddr=57.7057,11.9833 (Parkeringshus Spannmålsgatan)",
				route.getData().toString());

		assertEquals(R.drawable.gray_car, image(a, R.id.btn_locate_car));
		a.findViewById(R.id.btn_locate_car).performClick();
		// A tap marks the car at this area, and the icon turns from gray to orange.
		assertEquals(R.drawable.orange_car, image(a, R.id.btn_locate_car));
		// A restart of the application object reads the mark back from its saved preferences.
		((PbolagetApplication) app).onCreate();
		a = open(area("2001"));
		assertEquals(R.drawable.orange_car, image(a, R.id.btn_locate_car));
		// Another area stays gray, so the mark belongs to one area only.
		assertEquals(R.drawable.gray_car, image(open(area("2002")), R.id.btn_locate_car));

		a.findViewById(R.id.btn_locate_car).performClick();
		// A second tap clears the mark; after another restart, the area still reads gray.
		assertEquals(R.drawable.gray_car, image(a, R.id.btn_locate_car));
		((PbolagetApplication) app).onCreate();
		assertEquals(R.drawable.gray_car, image(open(area("2001")), R.id.btn_locate_car));
	}

	@Test
	public void reloadShowsServedAreaOrKeepsDataWhenServiceFails() {
		// This copy holds wrong values on purpose. Once the service answers, the screen must show
		// the served values, which proves the reload replaces the extra.
		ParkingArea stale = area("2001");
		stale.setName("Gammalt namn");
		stale.setAvailability(3);
		stale.setParkingSpacesAvailable(5);
		stale.setChargeDescr("1 kr/tim");
		ParkingAreaActivity a = open(stale);
		assertEquals("Parkeringshus Spannmålsgatan", a.getTitle().toString());
		assertEquals(R.drawable.greensign, image(a, R.id.PAimageViewP));
		assertEquals(" 430 lediga", text(a, R.id.PAtextViewFreeP));
		assertEquals(asList("Pris", "26 kr/tim dygnet runt", "Platskod för telefonparkering", "2001 (Dygnet runt)"), rows(a));

		service.stop();
		a = open(stale);
		// With the service down, the no-data toast shows and the passed values stay; availability
		// 3 gives the red sign.
		assertEquals(app.getString(R.string.msgLoadServerNoData), ShadowToast.getTextOfLatestToast());
		assertEquals("Gammalt namn", a.getTitle().toString());
		assertEquals(R.drawable.redsign, image(a, R.id.PAimageViewP));
		assertEquals(" 5 lediga", text(a, R.id.PAtextViewFreeP));
		assertEquals("1 kr/tim", rows(a).get(1));
	}

	@Test
	public void unknownPlacesAndCodeRules() {
		service.stop(); // keeps the screens on the areas given to them
		ParkingAreaActivity bus = open(area("2002")); // no live data, 6 places, no code
		// When no free count is shown, the free text carries the total places and the total text
		// drops its count.
		assertEquals("6", text(bus, R.id.PAtextViewFreeP));
		assertEquals("parkeringsplatser", text(bus, R.id.PAtextViewTotalP));
		assertEquals(View.VISIBLE, bus.findViewById(R.id.PA_Psign_view).getVisibility());
		assertEquals(asList("Max P-Tid", "Max 4 tim"), rows(bus));
		// This area shows no payment rows, so the payment heading is gone.
		assertEquals(View.GONE, bus.findViewById(R.id.PAtextViewHeadBetalning).getVisibility());

		for (String id : new String[] { "2002", "2004" }) { // bus and MC with unknown places
			ParkingArea pa = area(id);
			// -1 places counts as unknown, and then the bus and MC areas hide their P sign.
			pa.setParkingSpaces(-1);
			assertEquals(id, View.GONE, open(pa).findViewById(R.id.PA_Psign_view).getVisibility());
		}
		ParkingArea hcp = area("1005");
		hcp.setParkingSpaces(-1);
		ParkingAreaActivity h = open(hcp);
		// The handicap area keeps its sign when places are unknown, showing an empty free text and
		// " - " as the total.
		assertEquals("", text(h, R.id.PAtextViewFreeP));
		assertEquals(" - ", text(h, R.id.PAtextViewTotalP));
		assertEquals(View.VISIBLE, h.findViewById(R.id.PA_Psign_view).getVisibility());

		assertEquals(asList("Pris", "22 kr/tim, max 180 kr/dygn"), rows(open(area("1004")))); // no code
		ParkingArea shortCode = area("1002");
		// The code "12" gets no code row, so the screen ends at the price.
		shortCode.setChargeCodes("12,");
		assertEquals(asList("Max P-Tid", "Max 2 tim", "Pris", "30 kr/tim"), rows(open(shortCode)));
	}

	@Test
	public void codeRowShowsFirstCodeWithDescription() throws Exception {
		service.stop();
		// Built straight from JSON rather than the database, with ChargeCodes as objects holding a
		// code and an optional description.
		ParkingArea pa = new ParkingArea(new JSONObject("{\"Id\": \"1009\", \"Name\": \"Testgatan\", \"ParkingTypes\": [0],"
				+ " \"ChargeCodes\": [{\"code\": \"1008\"}, {\"code\": \"1009\", \"description\": \"Helg\"}]}"));
		List<String> rows = rows(open(pa));
		// The last row must be the second code with its description, so the first code, which has
		// none, is passed over.
		assertEquals("1009 (Helg)", rows.get(rows.size() - 1));
	}
}
