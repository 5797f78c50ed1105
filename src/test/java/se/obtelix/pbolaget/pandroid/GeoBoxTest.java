/*
 * Checks how GeoBox guards its edges. A box built from four edges, or from a micro-degree centre
 * and span, keeps its edges only when all of them pass its range check. Any out-of-range or NaN
 * edge gives one fixed default box. A box built from a LatLng skips that check.
 */
package se.obtelix.pbolaget.pandroid;

import static org.junit.Assert.assertArrayEquals;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.maps.GeoPoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GeoBoxTest {

	private static void assertBox(GeoBox b, double... edges) {
		// Edges are compared in the order maxLat, minLat, maxLong, minLong, to within 1e-9.
		assertArrayEquals(edges, new double[] { b.maxLat, b.minLat, b.maxLong, b.minLong }, 1e-9);
	}

	@Test
	public void anyEdgeOutsideGoteborgRangeGivesDefaultBox() {
		assertBox(new GeoBox(57.8, 57.6, 12.1, 11.8), 57.8, 57.6, 12.1, 11.8);
		// The GeoPoint is in micro-degrees and the full span is added on each side. Latitude 57.70
		// ± 0.05 gives 57.75 and 57.65, and longitude 11.97 ± 0.02 gives 11.99 and 11.95.
		assertBox(new GeoBox(new GeoPoint(57700000, 11970000), 50000, 20000), 57.75, 57.65, 11.99, 11.95);
		double[][] bad = { { 60, 57.6, 12.1, 11.8 }, { 57.8, 55, 12.1, 11.8 }, { 57.8, 57.6, 13, 11.8 },
				{ 57.8, 57.6, 12.1, 11 }, { 57.8, Double.NaN, 12.1, 11.8 } };
		for (double[] e : bad) {
			assertBox(new GeoBox(e[0], e[1], e[2], e[3]), 57.75, 57.65, 12.02, 11.9);
		}
		// A centre at 0,0 falls out of range, so the default box comes back.
		assertBox(new GeoBox(new GeoPoint(0, 0), 1, 1), 57.75, 57.65, 12.02, 11.9);
	}

	@Test
	public void latLngBoxIsNotChecked() {
		// The point 0,0 gets ±0.006 of latitude and ±0.012 of longitude around it, with no
		// fallback to the default box.
		assertBox(new GeoBox(new LatLng(0, 0)), 0.006, -0.006, 0.012, -0.012);
	}
}
