// Stand-in for Google Play services maps (Marker): a marker placed by the stand-in GoogleMap; not the real library.
package com.google.android.gms.maps.model;

import java.util.function.Consumer;

public final class Marker {
	private final LatLng position;
	private final String title, snippet;
	private final Consumer<Marker> showInfo;

	/** Made by the stand-in map; showInfo shows this marker's info window. */
	public Marker(MarkerOptions o, Consumer<Marker> showInfo) {
		position = o.getPosition();
		title = o.getTitle();
		snippet = o.getSnippet();
		this.showInfo = showInfo;
	}

	public LatLng getPosition() { return position; }
	public String getTitle() { return title; }
	public String getSnippet() { return snippet; }

	public void showInfoWindow() {
		showInfo.accept(this);
	}
}
