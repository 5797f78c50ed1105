/*
 * Checks the pay arrow on a parking area screen and the phone-parking info screen it leads to.
 * Without a payment app of versionCode 160 or more, the arrow opens TelepInfoActivity with the
 * area's code and name. That screen's buttons dial the start and stop numbers or open the
 * registration page. With such an app installed, the arrow opens a pbolaget deep link instead.
 * Screens are opened through ParkingAreaActivityTest's helpers on the served data, and started
 * intents are read back from the application's shadow.
 */
package se.obtelix.pbolaget.pandroid;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class TelepInfoActivityTest extends AppTest {

	@Before
	public void load() {
		loadServedData();
	}

	private Intent tapPayArrow(String areaId) {
		ParkingAreaActivityTest.arrow(ParkingAreaActivityTest.open(ParkingAreaActivityTest.area(areaId))).performClick();
		return shadowOf(app).getNextStartedActivity();
	}

	/**
	 * getNextStartedActivity also takes the intent off Robolectric's queue, so each click in turn
	 * reads its own intent.
	 */
	private Intent click(TelepInfoActivity a, int id) {
		a.findViewById(id).performClick();
		return shadowOf(app).getNextStartedActivity();
	}

	/**
	 * Registers a package under R.string.package_name; a second install with another versionCode
	 * replaces the first, which the version test relies on.
	 */
	private void installPaymentApp(int versionCode) {
		PackageInfo pi = new PackageInfo();
		pi.packageName = app.getString(R.string.package_name);
		pi.versionCode = versionCode;
		shadowOf(app.getPackageManager()).installPackage(pi);
	}

	@Test
	public void payArrowOpensPhoneParkingWithCodeAndDialButtons() {
		Intent in = tapPayArrow("1002");
		assertEquals(TelepInfoActivity.class.getName(), in.getComponent().getClassName());
		// The screen is built from the arrow's own intent, so that extras such as the area code
		// reach it.
		TelepInfoActivity a = Robolectric.buildActivity(TelepInfoActivity.class, in).setup().get();
		assertEquals("Ring numret nedan och ange platskoden 1002 för att parkera vid Västra Hamngatan.",
				((TextView) a.findViewById(R.id.tif_bet_txt)).getText().toString());

		Intent start = click(a, R.id.tif_start_call);
		assertEquals(Intent.ACTION_DIAL, start.getAction());
		assertEquals("tel:" + app.getString(R.string.telep_start_tele), start.getDataString());
		Intent stop = click(a, R.id.tif_avsluta_call);
		assertEquals(Intent.ACTION_DIAL, stop.getAction());
		assertEquals("tel:" + app.getString(R.string.telep_stop_tele), stop.getDataString());
		Intent reg = click(a, R.id.tif_saknar_btn);
		assertEquals(Intent.ACTION_VIEW, reg.getAction());
		assertEquals(app.getString(R.string.telep_reg_url), reg.getDataString());
	}

	@Test
	public void payArrowUsesPaymentAppFromVersion160() {
		// 159 is one below the threshold: the app is present but too old, so the info screen is
		// still used.
		installPaymentApp(159);
		Intent in = tapPayArrow("2001");
		assertEquals(TelepInfoActivity.class.getName(), in.getComponent().getClassName());
		assertEquals("Parkeringshus Spannmålsgatan", in.getStringExtra("pname"));

		installPaymentApp(160);
		Intent deep = tapPayArrow("2001");
		assertEquals(Intent.ACTION_VIEW, deep.getAction());
		// The deep link carries the area id as areaCode.
		assertEquals("pbolaget://in?areaCode=2001", deep.getDataString());
	}
}
