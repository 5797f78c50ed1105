/*
 * Hosts TelepInfoFragment to show phone-parking instructions. It reads the "code" and "pname"
 * extras in onCreate and passes them to the fragment on every resume. The up button finishes the
 * activity.
 */
package se.obtelix.pbolaget.pandroid;

import android.os.Bundle;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;

public class TelepInfoActivity extends SherlockFragmentActivity {
	String code;
	String pname;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
		setContentView(R.layout.telep_info_activity);
		ActionBar ab = getSupportActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setDisplayShowTitleEnabled(true);
		setTitle("Telefonparkering");
		// The launching intent must carry extras, or getExtras() returns null here.
		this.code = this.getIntent().getExtras().getString("code");
		this.pname = this.getIntent().getExtras().getString("pname");
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The fragment comes from the layout, so by onResume its view exists and changeChargeCodes
		// can set the text.
		TelepInfoFragment tpf = (TelepInfoFragment) getSupportFragmentManager().findFragmentById(R.id.telep_fragment);
		tpf.changeChargeCodes(this.code, this.pname);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean res = false;
		// Handle item selection
		switch (item.getItemId()) {

		// The action bar's home/up button just closes this screen.
		case android.R.id.home:
			finish();
			res =true;
			break;

		default:
			res = super.onOptionsItemSelected(item);
			break;
		}

		return res;
	}

}
