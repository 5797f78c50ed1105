// Stand-in for the old Google Maps add-on (MapView): a plain FrameLayout; not the real library.
package com.google.android.maps;

import android.content.Context;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
	/**
	 * apiKey is ignored here.
	 */
	public MapView(Context context, String apiKey) {
		super(context);
	}
}
