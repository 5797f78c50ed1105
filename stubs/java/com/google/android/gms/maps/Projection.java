// Stand-in for Google Play services maps (Projection): Web Mercator between screen pixels and LatLng; not the real library.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * Only target and zoom are used; the library's projection also follows the camera's bearing and
 * tilt.
 */
public final class Projection {
	private final double world, cx, cy;
	private final int width, height;

	/** The camera target sits at the centre of a width x height view; the world is 256*2^zoom pixels. */
	Projection(CameraPosition camera, int width, int height) {
		world = 256 * Math.pow(2, camera.zoom);
		this.width = width;
		this.height = height;
		cx = worldX(camera.target.longitude);
		cy = worldY(camera.target.latitude);
	}

	public LatLng fromScreenLocation(Point p) {
		double x = cx + p.x - width / 2.0, y = cy + p.y - height / 2.0;
		double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / world))));
		return new LatLng(lat, x / world * 360 - 180);
	}

	public Point toScreenLocation(LatLng l) {
		return new Point((int) Math.round(worldX(l.longitude) - cx + width / 2.0),
				(int) Math.round(worldY(l.latitude) - cy + height / 2.0));
	}

	private double worldX(double lon) {
		return (lon + 180) / 360 * world;
	}

	private double worldY(double lat) {
		double s = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(lat))));
		return (0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI)) * world;
	}
}
