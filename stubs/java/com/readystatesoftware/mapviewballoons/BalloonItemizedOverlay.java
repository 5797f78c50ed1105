// Stand-in for android-mapviewballoons (BalloonItemizedOverlay): keeps populated items and routes a tap to onBalloonTap; not the real library.
package com.readystatesoftware.mapviewballoons;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;
import java.util.List;

public abstract class BalloonItemizedOverlay<Item extends OverlayItem> {
	private final List<Item> items = new ArrayList<>();

	/**
	 * Both arguments are ignored; the library keeps them for markers and balloons.
	 */
	public BalloonItemizedOverlay(Drawable defaultMarker, MapView mapView) {}

	/** Bounds the drawable so its intrinsic size is centred on (0,0). */
	protected static Drawable boundCenter(Drawable d) {
		int w = d.getIntrinsicWidth(), h = d.getIntrinsicHeight();
		d.setBounds(-w / 2, -h / 2, w - w / 2, h - h / 2);
		return d;
	}

	protected abstract Item createItem(int index);

	public abstract int size();

	/** Asks createItem for each of size() items and keeps them. */
	protected final void populate() {
		items.clear();
		for (int i = 0, n = size(); i < n; i++) items.add(createItem(i));
	}

	/** A tap on a populated item acts as a tap on its balloon. */
	protected boolean onTap(int index) {
		return index >= 0 && index < items.size() && onBalloonTap(index, items.get(index));
	}

	protected boolean onBalloonTap(int index, Item item) {
		return false;
	}

	/**
	 * Draws nothing, unlike the library.
	 */
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {}
}
