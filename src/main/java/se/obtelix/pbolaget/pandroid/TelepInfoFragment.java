/*
 * Shows phone-parking instructions with four clickable views. Start and stop open the dialer with
 * numbers from string resources, the register button opens a URL, and the registration text only
 * logs an analytics event. Each click records an event through the application singleton.
 * changeChargeCodes fills in the payment text and must be called after onViewCreated, because that
 * is where betalaText is assigned.
 */
package se.obtelix.pbolaget.pandroid;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class TelepInfoFragment extends Fragment {
	String code;
	TextView betalaText;
	View startParkBtn;
	View stopParkBtn;
	View regBtn;
	View regTextBtn;
	TextView regBtnText;
	String pname;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.telep_info_fragment, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		betalaText = (TextView) view.findViewById(R.id.tif_bet_txt);
		regBtnText = (TextView) view.findViewById(R.id.tif_regbtn_txt);
		// Appends a single right-pointing angle quote to the button label.
		regBtnText.setText(regBtnText.getText() + " \u203a"); // append arrow sign

		startParkBtn = view.findViewById(R.id.tif_start_call);
		startParkBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The event label is the charge code, which is null until changeChargeCodes has
				// been called.
				PbolagetApplication.getInstance().trackEvent("Start parking", "click", code, 1);

				Intent dial = new Intent();
				// ACTION_DIAL opens the dialer with the number filled in but does not place the
				// call.
				dial.setAction("android.intent.action.DIAL");
				dial.setData(Uri.parse("tel:" + getString(R.string.telep_start_tele)));
				startActivity(dial);

			}
		});

		regTextBtn = view.findViewById(R.id.tif_reg_txt);
		regTextBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This listener only records the event.
				PbolagetApplication.getInstance().trackEvent("Link to registration-site.example", "click", "link", 1);
			}
		});

		stopParkBtn = view.findViewById(R.id.tif_avsluta_call);
		stopParkBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PbolagetApplication.getInstance().trackEvent("End parking", "click", code, 1);
				Intent dial = new Intent();
				dial.setAction("android.intent.action.DIAL");
				dial.setData(Uri.parse("tel:" + getString(R.string.telep_stop_tele)));
				startActivity(dial);
			}
		});

		regBtn = view.findViewById(R.id.tif_saknar_btn);
		regBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PbolagetApplication.getInstance().trackEvent("Register", "click", "register", 1);
				// ACTION_VIEW with an http-style URI opens the registration page in a browser.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.telep_reg_url))));
			}
		});
	}

	public void changeChargeCodes(String code, String pname) {
		this.code = code;
		this.pname = pname;
		// The string resource is formatted with the code and the area name as its two arguments.
		this.betalaText.setText(getString(R.string.telep_betala_text, code, pname));

	}
	
}
