// Stand-in for Google Play services maps (GoogleMap): a plain FrameLayout map for Robolectric; not the real library.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Markers are ImageView children of the map's FrameLayout (contentDescription = title), placed by
 * translation; the info window is one more child. A click on the map view itself is a map click.
 */
public class GoogleMap {
	public static final int MAP_TYPE_NORMAL = 1, MAP_TYPE_SATELLITE = 2, MAP_TYPE_TERRAIN = 3, MAP_TYPE_HYBRID = 4;

	public interface InfoWindowAdapter { View getInfoWindow(Marker m); View getInfoContents(Marker m); }
	public interface OnMarkerClickListener { boolean onMarkerClick(Marker m); }
	public interface OnMapClickListener { void onMapClick(LatLng point); }
	public interface OnInfoWindowClickListener { void onInfoWindowClick(Marker m); }
	public interface OnCameraChangeListener { void onCameraChange(CameraPosition position); }
	public interface CancelableCallback { void onFinish(); void onCancel(); }

	private final Context context;
	final FrameLayout view;
	private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
	private final Map<Marker, ImageView> markers = new LinkedHashMap<>();
	private Marker infoMarker;
	private View infoView;
	private InfoWindowAdapter adapter;
	private OnMarkerClickListener markerClick;
	private OnMapClickListener mapClick;
	private OnInfoWindowClickListener infoClick;
	private OnCameraChangeListener cameraChange;
	private int mapType = MAP_TYPE_NORMAL;
	private boolean traffic, myLocation;
	private Point touch;

	GoogleMap(Context context) {
		this.context = context;
		view = new FrameLayout(context);
		// Touches only record a point; dragging never pans or zooms the camera as it does on the
		// real map.
		view.setOnTouchListener((v, e) -> {
			if (e.getAction() == MotionEvent.ACTION_DOWN || e.getAction() == MotionEvent.ACTION_UP)
				touch = new Point((int) e.getX(), (int) e.getY());
			return false;
		});
		view.setOnClickListener(v -> {
			// A click without a touch (performClick) is taken at the centre.
			Point p = touch != null ? touch : new Point(width() / 2, height() / 2);
			touch = null;
			hideInfoWindow();
			if (mapClick != null) mapClick.onMapClick(getProjection().fromScreenLocation(p));
		});
		view.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> place());
	}

	public final CameraPosition getCameraPosition() { return camera; }

	public final Projection getProjection() { return new Projection(camera, width(), height()); }

	public final void animateCamera(CameraUpdate update) { animateCamera(update, null); }

	/** Moves once the main thread is free, as the real map does at the end of its animation. */
	public final void animateCamera(CameraUpdate update, CancelableCallback callback) {
		// The jump is instant, and onCancel is never called, even when another move follows.
		new Handler(Looper.getMainLooper()).post(() -> {
			camera = new CameraPosition(update.target, Float.isNaN(update.zoom) ? camera.zoom : update.zoom);
			place();
			if (cameraChange != null) cameraChange.onCameraChange(camera);
			if (callback != null) callback.onFinish();
		});
	}

	public final Marker addMarker(MarkerOptions o) {
		Marker m = new Marker(o, this::showInfoWindow);
		ImageView iv = new ImageView(context);
		if (o.getIcon() != null) o.getIcon().applyTo(iv);
		iv.setContentDescription(o.getTitle());
		iv.setOnClickListener(v -> {
			// Without a consuming listener, the real map also centres the camera on the marker;
			// here only the info window opens.
			if (markerClick == null || !markerClick.onMarkerClick(m)) showInfoWindow(m);
		});
		view.addView(iv, params());
		markers.put(m, iv);
		place();
		return m;
	}

	public final void clear() {
		hideInfoWindow();
		for (ImageView iv : markers.values()) view.removeView(iv);
		markers.clear();
	}

	private void showInfoWindow(Marker m) {
		if (!markers.containsKey(m)) return;
		View v = null;
		if (adapter != null) {
			v = adapter.getInfoWindow(m);
			if (v == null) v = adapter.getInfoContents(m);
		}
		if (v == null) {
			TextView t = new TextView(context);
			t.setText((m.getTitle() == null ? "" : m.getTitle()) + (m.getSnippet() == null ? "" : "\n" + m.getSnippet()));
			v = t;
		}
		hideInfoWindow();
		if (v.getParent() instanceof ViewGroup) ((ViewGroup) v.getParent()).removeView(v);
		v.setOnClickListener(x -> {
			if (infoClick != null) infoClick.onInfoWindowClick(m);
		});
		// The real info window is drawn as a still image, so its inner views get no clicks; here
		// it is a live view whose children could take clicks.
		view.addView(v, params());
		infoMarker = m;
		infoView = v;
		place();
	}

	private void hideInfoWindow() {
		if (infoView != null) view.removeView(infoView);
		infoView = null;
		infoMarker = null;
	}

	/** Puts each marker's icon bottom-centre on its point, and the info window above its marker. */
	private void place() {
		Projection pr = getProjection();
		for (Map.Entry<Marker, ImageView> e : markers.entrySet()) {
			Point p = pr.toScreenLocation(e.getKey().getPosition());
			ImageView iv = e.getValue();
			iv.setTranslationX(p.x - iconSize(iv, true) / 2f);
			iv.setTranslationY(p.y - iconSize(iv, false));
		}
		if (infoView != null) {
			Point p = pr.toScreenLocation(infoMarker.getPosition());
			infoView.setTranslationX(p.x - infoView.getWidth() / 2f);
			infoView.setTranslationY(p.y - iconSize(markers.get(infoMarker), false) - infoView.getHeight());
		}
	}

	private static int iconSize(ImageView iv, boolean width) {
		Drawable d = iv.getDrawable();
		return d == null ? 0 : Math.max(0, width ? d.getIntrinsicWidth() : d.getIntrinsicHeight());
	}

	private static FrameLayout.LayoutParams params() {
		return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT);
	}

	/** The view's size, or the display's while the view has none. */
	private int width() {
		return view.getWidth() > 0 ? view.getWidth() : context.getResources().getDisplayMetrics().widthPixels;
	}

	private int height() {
		return view.getHeight() > 0 ? view.getHeight() : context.getResources().getDisplayMetrics().heightPixels;
	}

	public final void setMyLocationEnabled(boolean enabled) { myLocation = enabled; }

	/** The last known GPS (else network) location, or null. */
	public final Location getMyLocation() {
		if (!myLocation) return null;
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (lm == null) return null;
		try {
			Location l = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			return l != null ? l : lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		} catch (SecurityException e) {
			return null;
		}
	}

	/**
	 * Type, traffic and my-location are only stored; no tiles, traffic or location dot is drawn.
	 */
	public final void setMapType(int type) { mapType = type; }
	public final int getMapType() { return mapType; }
	public final void setTrafficEnabled(boolean enabled) { traffic = enabled; }
	public final boolean isTrafficEnabled() { return traffic; }
	public final void setInfoWindowAdapter(InfoWindowAdapter a) { adapter = a; }
	public final void setOnMarkerClickListener(OnMarkerClickListener l) { markerClick = l; }
	public final void setOnMapClickListener(OnMapClickListener l) { mapClick = l; }
	public final void setOnInfoWindowClickListener(OnInfoWindowClickListener l) { infoClick = l; }
	public final void setOnCameraChangeListener(OnCameraChangeListener l) { cameraChange = l; }
}
