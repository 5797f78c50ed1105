// Stand-in for android-mapviewballoons (BalloonOverlayView): a plain FrameLayout; not the real library.
package com.readystatesoftware.mapviewballoons;

import android.content.Context;
import android.widget.FrameLayout;

public class BalloonOverlayView extends FrameLayout {
	public BalloonOverlayView(Context context) {
		super(context);
	}
}
