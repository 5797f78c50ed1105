/*
 * Draws parking areas as map pins with tappable balloons. Callers add placeholder OverlayItems
 * whose snippet holds a parking-area id, then call populateOverlay. createItem then rebuilds each
 * item from the shared id-to-ParkingArea map: the title is "id###name", the text gives space
 * counts, and the pin shows availability or marks the parked car. A balloon tap splits the title
 * back to the id and opens ParkingAreaActivity for that area. updatePMap replaces the map's
 * contents in place, so later populate calls see the new data.
 */
package se.obtelix.pbolaget.pandroid;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.readystatesoftware.mapviewballoons.BalloonItemizedOverlay;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public class ParkingAreaItemizedOverlay extends BalloonItemizedOverlay<OverlayItem> {
	private static final String TAG = "ParkingAreaItemizedOverlay";
	private ArrayList<OverlayItem> mOverlays = new ArrayList<OverlayItem>();
	private Context context;

	private Drawable pinGreen;
	private Drawable pinYellow;
	private Drawable pinRed;
	private Drawable pinCar;

	private ConcurrentHashMap<String, ParkingArea> allParkingAreas;
	int tappedBaloon = 0;

	private PbolagetApplication app;

	public ParkingAreaItemizedOverlay(Drawable defaultMarker, MapView mapView,
			ConcurrentHashMap<String, ParkingArea> allP) {
		// boundCenter moves the default marker's bounds so the drawable is centred on its map
		// point.
		super(boundCenter(defaultMarker), mapView);
		context = mapView.getContext();
		allParkingAreas = allP;
		pinGreen = context.getResources().getDrawable(R.drawable.pgreen);
		pinYellow = context.getResources().getDrawable(R.drawable.pyellow);
		pinRed = context.getResources().getDrawable(R.drawable.pred);
		pinCar = context.getResources().getDrawable(R.drawable._0005_needle);
		// Each pin gets bounds of its intrinsic size; boundCenter then shifts those bounds so the
		// pin is centred on its point like the default marker.
		pinGreen.setBounds(0, 0, pinGreen.getIntrinsicWidth(), pinGreen.getIntrinsicHeight());
		pinYellow.setBounds(0, 0, pinYellow.getIntrinsicWidth(), pinYellow.getIntrinsicHeight());
		pinRed.setBounds(0, 0, pinRed.getIntrinsicWidth(), pinRed.getIntrinsicHeight());
		pinCar.setBounds(0, 0, pinCar.getIntrinsicWidth(), pinCar.getIntrinsicHeight());
		boundCenter(pinGreen);
		boundCenter(pinYellow);
		boundCenter(pinRed);
		boundCenter(pinCar);
		// getInstance returns null until PbolagetApplication.onCreate has run, which is why
		// createItem tests app for null.
		app = PbolagetApplication.getInstance();
	}

	@Override
	protected OverlayItem createItem(int index) {
		// Lookup parkingarea

		String id = mOverlays.get(index).getSnippet();
		// The id from the placeholder's snippet must still be a key in allParkingAreas when
		// populate() runs.
		ParkingArea p = allParkingAreas.get(id);
		// Example: 40 spaces with 12 free gives "Totalt 40 platser, varav 12 lediga". A negative
		// free count drops the second part, and 0 spaces drops the first.
		String pmess = (p.getParkingSpaces() > 0 ? String.format("Totalt %d platser", p.getParkingSpaces()) : "")
				+ (p.getParkingSpacesAvailable()>=0?String.format(", varav %d lediga",p.getParkingSpacesAvailable()):"");

		// Packing the id before "###" lets onBalloonTap recover the area from the title alone.
		OverlayItem item = new OverlayItem(mOverlays.get(index).getPoint(), id + "###" + p.getName(), pmess);

		int avail = p.getAvailability();
		// The car pin takes precedence over availability when this area's id matches the stored
		// car parking id.
		if (app != null && p.getId().equals(app.getCarAtParkingspaceNo())) {
			item.setMarker(pinCar); // override with car
		} else {
			// Availability 1, 2 and 3 map to green, yellow and red. Any other value sets no
			// marker, so the overlay's default marker is drawn.
			switch (avail) {
			case 1:
				item.setMarker(pinGreen); // good avail
				break;
			case 2:
				item.setMarker(pinYellow);
				break;
			case 3:
				item.setMarker(pinRed); // no avail
				break;

			}
		}
		return item;
	}

	@Override
	public int size() {
		// populate() calls createItem for each index from 0 to size()-1, so the placeholder list
		// sets the item count.
		return mOverlays.size();
	}

	@Override
	protected boolean onBalloonTap(int index, OverlayItem item) {

		// parts[0] is the parking-area id that createItem put before the separator.
		String[] parts = item.getTitle().split("###");
		ParkingArea p = allParkingAreas.get(parts[0]);

		Intent intent = new Intent(this.context, ParkingAreaActivity.class);
		intent.putExtra("ParkingArea", p);

		context.startActivity(intent);
		return true;
	}

	/**
	 * This does not call populate, so callers must call populateOverlay after adding items.
	 */
	public void addOverlay(OverlayItem overlay) {
		mOverlays.add(overlay);
	}

	public void clearOverlays() {
		mOverlays.clear();
		Log.d(TAG, "clearOverlays");
		// populate is called with the emptied list so the map stops showing stale items.
		populate();
	}

	public void populateOverlay() {
		populate();
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// The shadow pass is skipped, so pins are drawn without shadows.
		if (!shadow) {
			super.draw(canvas, mapView, false);
		}
	}

	/**
	 * New or changed areas are put first, then keys missing from updatedP are removed. Example:
	 * old {A,B} merged with new {B,C} leaves {B,C}. Removing while iterating a ConcurrentHashMap
	 * does not throw.
	 */
	public void updatePMap(ConcurrentHashMap<String, ParkingArea> updatedP) {
		for (ParkingArea pa : updatedP.values()) {
			allParkingAreas.put(pa.getId(), pa);
		}
		for (ParkingArea pa : allParkingAreas.values()) {

			if (!updatedP.containsKey(pa.getId())) {
				allParkingAreas.remove(pa.getId());
			}
		}
	}

	@Override
	protected boolean onTap(int index) {
		// Records the tapped index before the base class handles the tap and shows the balloon.
		tappedBaloon = index;
		return super.onTap(index);
	}
}
