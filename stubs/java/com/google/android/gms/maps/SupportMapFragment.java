// Stand-in for Google Play services maps (SupportMapFragment): a support Fragment whose view is the stand-in map; not the real library.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {
	private GoogleMap map;

	/** Made on first call once the fragment has its activity; null before. */
	public GoogleMap getMap() {
		if (map == null && getActivity() != null) map = new GoogleMap(getActivity());
		return map;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
		View v = getMap().view;
		if (v.getParent() instanceof ViewGroup) ((ViewGroup) v.getParent()).removeView(v);
		return v;
	}
}
