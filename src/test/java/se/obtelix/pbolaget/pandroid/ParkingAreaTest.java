/*
 * Unit-tests the ParkingArea JSON constructor under Robolectric on hand-written objects. It covers
 * the fallback each getter gives when a key is absent, and how empty, partial or unexpected values
 * are read. No database or network is used; each case parses one JSONObject.
 */
package se.obtelix.pbolaget.pandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParkingAreaTest {

	private static ParkingArea area(String json) throws Exception {
		return new ParkingArea(new JSONObject(json));
	}

	@Test
	public void absentKeysGiveSentinels() throws Exception {
		ParkingArea p = area("{}");
		assertEquals("unknown", p.getId());
		assertEquals("P unknown", p.getName());
		assertEquals(-1, p.getParkingSpaces());
		assertEquals(-1, p.getTicketMachines());
		assertEquals(-1, p.getOwnerId());
		assertEquals(-1, p.getParkingSpacesAvailable());
		// Each of the three text fields gives "-" when absent, so the joined string is three
		// dashes.
		assertEquals("---", p.getChargeDescr() + p.getResidentialArea() + p.getTimeLimitation());
		assertNull(p.getChargeCodes());
		assertNull(p.getSublocalityKey());
		assertFalse(p.isResidential() || p.isVisible() || p.isCarParking());
	}

	@Test
	public void oddValuesAndChargeCodes() throws Exception {
		ParkingArea p = area("{Id:'7', Availability:0, ParkingSpacesAvailable:7, ResidentialArea:'',"
				+ " ParkingTypes:[9,1], ParkingAreaTypes:[5,1], PaymentTypes:[7,100],"
				+ " ChargeCodes:[{code:'A',description:'x'},{code:'B'}]}");
		assertEquals("P 7", p.getName());
		// With Availability 0, the given ParkingSpacesAvailable of 7 still reads as -1; with
		// Availability 2 and no count it reads -10, so the availability value decides the result.
		assertEquals(-1, p.getParkingSpacesAvailable());
		assertEquals("", p.getResidentialArea());
		// An empty ResidentialArea is kept as "" but does not count as residential, unlike 'A1'
		// below.
		assertFalse(p.isResidential());
		assertTrue(p.isBusParking() && p.isGarageArea() && p.isPaymentByTeleP());
		assertFalse(p.isCarParking() || p.isMCParking() || p.isHcpParking() || p.isStreetArea()
				|| p.isTimeLimitedArea() || p.hasPaymentOptions());
		// Each entry becomes code, a comma and its description, with ";" after each; the missing
		// description of B leaves an empty part.
		assertEquals("A,x;B,", p.getChargeCodes());

		ParkingArea live = area("{Id:'8', Availability:2, ResidentialArea:'A1'}");
		assertEquals(-10, live.getParkingSpacesAvailable());
		assertTrue(live.isResidential());
	}
}
