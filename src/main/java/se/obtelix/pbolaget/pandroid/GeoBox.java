/*
 * An axis-aligned latitude/longitude box in decimal degrees, built from a center plus radii in
 * microdegrees, from one point with a fixed half-size, or from four explicit edges. The
 * microdegree and explicit-edge constructors check all four edges and, if any falls outside
 * latitude 55–60 or longitude 11–13, replace the whole box with a fixed default box. The point
 * constructor does no such check. The fields are public and can be changed after construction.
 */
package se.obtelix.pbolaget.pandroid;

import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.maps.GeoPoint;

public class GeoBox {
	private static final String TAG = "GeoBox";
	public double maxLat;
	public double minLat;
	public double maxLong;
	public double minLong;
	
	public GeoBox(GeoPoint centerOfMap, int radiusLat, int radiusLong) {
		// Center and radii are both integer microdegrees, so they are added before dividing. For
		// example, 57700000 + 5000 gives 57.705.
		this.maxLat = (centerOfMap.getLatitudeE6() + radiusLat) / 1000000d;
		this.minLat = (centerOfMap.getLatitudeE6() - radiusLat) / 1000000d;
		this.maxLong = (centerOfMap.getLongitudeE6() + radiusLong) / 1000000d;
		this.minLong = (centerOfMap.getLongitudeE6() - radiusLong) / 1000000d;
		if(invalidLat(minLat) || invalidLat(maxLat) || invalidLong(minLong) || invalidLong(maxLong) ) {
			Log.w(TAG, " invalid GeoBox values, using defaults");
			maxLat = 57.75; // default to centrala Göteborg
			minLat = 57.65;
			maxLong = 12.02;
			minLong = 11.9;
		}
	}
	
	public GeoBox(LatLng userLoc) {
		// Gives a box 0.012 degrees tall and 0.024 wide around the point, with no range check.
		double  latR = 0.006; // half-size of the box in degrees
		double longR = 0.012;
		
		maxLat = userLoc.latitude + latR;
		minLat = userLoc.latitude - latR;
		maxLong = userLoc.longitude + longR;
		minLong = userLoc.longitude - longR;
	}
	
	public GeoBox(double maxLat, double minLat, double maxLong, double minLong) {
		this.maxLat = maxLat;
		this.minLat = minLat;
		this.maxLong = maxLong;
		this.minLong = minLong;
		if(invalidLat(minLat) || invalidLat(maxLat) || invalidLong(minLong) || invalidLong(maxLong) ) {
			Log.w(TAG, " invalid GeoBox values, using defaults");
			this.maxLat = 57.75; // default to centrala Göteborg
			this.minLat = 57.65;
			this.maxLong = 12.02;
			this.minLong = 11.9;
		}
	}
	
	private boolean invalidLat(double lat) {
		// Written as negations so that NaN also counts as invalid. Both limits are exclusive, so
		// exactly 55.0 is rejected.
		return ( !(lat > 55) || !(lat < 60) );
	}
	
	private boolean invalidLong(double lon) {
		return ( !(lon > 11) || !(lon < 13) );
	}
	
}
