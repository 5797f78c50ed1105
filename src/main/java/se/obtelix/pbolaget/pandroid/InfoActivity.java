/*
 * Shows the static info layout and records a "/InfoActivity" view. It calls the application's
 * plus() when created and minus() when destroyed, so each call is balanced by the other.
 */
package se.obtelix.pbolaget.pandroid;

import android.app.Activity;
import android.os.Bundle;

public class InfoActivity extends Activity {
	private PbolagetApplication app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info);
		
		app = (PbolagetApplication) getApplicationContext();
		app.plus();
		PbolagetApplication.getInstance().trackView("/InfoActivity");
	}
	
	@Override
	protected void onDestroy() {
		app.minus();
		super.onDestroy();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}

}
