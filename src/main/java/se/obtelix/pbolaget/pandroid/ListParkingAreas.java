/*
 * Lists up to 20 parking areas near the user's current location. It reads the filter settings,
 * builds a GeoBox around the location, loads matching areas through ParkingAreaDbHelper, and
 * orders them by straight-line distance with an insertion sort. The list is shown through
 * ParkingAreaListAdapter. Tapping a row opens ParkingAreaActivity with that area passed as a
 * serializable extra.
 */
package se.obtelix.pbolaget.pandroid;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class ListParkingAreas extends SherlockActivity {
	private static final String TAG = "(*) ListParkingAreas (PB)";
	private static final int MAX_AREAS_TO_SHOW = 20;
	private PbolagetApplication app;
	/**
	 * Only the values are used here, and the distances written into them by onCreate remain on
	 * these same objects.
	 */
	private ConcurrentHashMap<String, ParkingArea> parkingAreas;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
		setContentView(R.layout.activity_list_parking_areas);
		ListView listview =  (ListView) findViewById(R.id.parking_area_listview);
		TextView msg = (TextView) findViewById(R.id.parking_area_list_msg);
		// Cleared first, so the message shows only when the empty-result branch below sets it.
		msg.setText("");
				
		ActionBar ab = getSupportActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setDisplayShowTitleEnabled(true);

		app = (PbolagetApplication) getApplicationContext();
		// The application must already hold a location, because the next line dereferences it
		// without a check.
		Location userLocation = app.getMyLocation();
		LatLng userLatLng = new LatLng(userLocation.getLatitude(), userLocation.getLongitude());
		PSettings settings = new PSettings(this);
		// This constructor uses the fixed 0.006 by 0.012 degree half-size and does no range check.
		GeoBox box = new GeoBox(userLatLng);
		ParkingAreaDbHelper dbh = new ParkingAreaDbHelper(this);
		parkingAreas = dbh.getParkingAreas(settings, box);

		// insert each area sorted by distance from the user
		List<ParkingArea> parkingAreaslist = new ArrayList<ParkingArea>();
		float dist, currentDist;
		// Insertion sort: each area's distance in meters is stored on the area, then the list is
		// walked to the first entry that is strictly farther, and the area is inserted there. For
		// example, with [100, 300], an area at 200 stops at index 1 and gives [100, 200, 300].
		// Equal distances keep their map iteration order.
		for (ParkingArea pa : parkingAreas.values()) {
			Location insertLoc = new Location("locFromDb");
			insertLoc.setLatitude(pa.getLatitude());
			insertLoc.setLongitude(pa.getLongitude());
			dist = userLocation.distanceTo(insertLoc);
			pa.setDist(dist);
			int c = 0;
			if (parkingAreaslist.size() != 0) {
				currentDist = parkingAreaslist.get(c).getDist();
			}
			for (; c < parkingAreaslist.size(); c++) {
				currentDist = parkingAreaslist.get(c).getDist();
				if (currentDist > pa.getDist()) {
					break;
				}
			}
			parkingAreaslist.add(c, pa);
		}
		
		// subList returns a view of the first 20 entries of the sorted list, which are the nearest
		// ones.
		if (parkingAreaslist.size() > MAX_AREAS_TO_SHOW){
			parkingAreaslist = parkingAreaslist.subList(0,MAX_AREAS_TO_SHOW);
		} else if (parkingAreaslist.size() == 0){
			msg.setText("Kunde inte hitta några parkeringar i närheten");
		}
		
		ArrayAdapter<ParkingArea> adapter = new ParkingAreaListAdapter(this,
				parkingAreaslist);
		listview.setAdapter(adapter);
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View v,
					int pos, long id) {
				// The item comes from the adapter. Passing it as an extra relies on ParkingArea
				// being Serializable.
				ParkingArea pa = (ParkingArea) parent.getItemAtPosition(pos);
				if (pa != null) {
					Log.d(TAG, "  ->" + pa.getName() + "  " + pa.getAvailability() + " " +pa.getParkingSpacesAvailable() + "/" + pa.getParkingSpaces());
					Intent intent = new Intent(ListParkingAreas.this,
							ParkingAreaActivity.class);
					intent.putExtra("ParkingArea", pa);
					startActivity(intent);
				}
			}
		});

		// Logs the full count loaded from the database, not the capped list size.
		Log.d(TAG, " Pareas:" + parkingAreas.size());
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Uses the opposite animation pair from onCreate, so leaving the screen plays the reverse
		// transition.
		overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getSupportMenuInflater().inflate(R.menu.list_parking_areas, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The action bar up arrow, enabled in onCreate, simply closes this screen.
		case android.R.id.home:
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@SuppressWarnings("deprecation")
	static void brandGlowEffect(Context context, int brandColor) {
		// Glow
		int glowDrawableId = context.getResources().getIdentifier(
				"overscroll_glow", "drawable", "android");
		Drawable androidGlow = context.getResources().getDrawable(
				glowDrawableId);
		androidGlow.setColorFilter(brandColor, PorterDuff.Mode.SRC_IN);
		// Edge
		int edgeDrawableId = context.getResources().getIdentifier(
				"overscroll_edge", "drawable", "android");
		Drawable androidEdge = context.getResources().getDrawable(
				edgeDrawableId);
		androidEdge.setColorFilter(brandColor, PorterDuff.Mode.SRC_IN);
	}

}
