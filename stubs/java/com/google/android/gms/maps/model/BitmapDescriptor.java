// Stand-in for Google Play services maps (BitmapDescriptor): a bitmap or a drawable resource for a marker icon; not the real library.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;
import android.widget.ImageView;

public final class BitmapDescriptor {
	private final Bitmap bitmap;
	private final int resId;

	BitmapDescriptor(Bitmap bitmap, int resId) {
		this.bitmap = bitmap;
		this.resId = resId;
	}

	/** Used by the stand-in map to show the icon. */
	public void applyTo(ImageView view) {
		if (bitmap != null) view.setImageBitmap(bitmap);
		else view.setImageResource(resId);
	}
}
