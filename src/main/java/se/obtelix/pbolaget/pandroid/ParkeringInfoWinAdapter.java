/*
 * Fills a single reusable balloon view for map markers. getInfoWindow returns null, so the map
 * keeps its default frame and calls getInfoContents for the inner content. getInfoContents sets
 * the title and shows only the part of the snippet before the first "::".
 */
package se.obtelix.pbolaget.pandroid;

import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

public class ParkeringInfoWinAdapter implements GoogleMap.InfoWindowAdapter {
    private TextView titleView;
    private TextView snippetView;
    private View ballonView;

    	public ParkeringInfoWinAdapter(View view) {
	        // The same view instance is filled and returned for every marker.
	        ballonView = view;
	        titleView = ((TextView)view.findViewById(R.id.bTitel));
	        snippetView = ((TextView)view.findViewById(R.id.bSnippet));
    	}

    	@Override
    	public View getInfoContents(Marker marker) {
	        // The snippet must not be null. For example, "Garage::x" shows "Garage", and a snippet
	        // without "::" is shown whole.
	        String[] info = marker.getSnippet().split("::"); 
	        titleView.setText(marker.getTitle());
	        snippetView.setText(info[0]);

	        return ballonView;
	    }

    	@Override
    	public View getInfoWindow(Marker marker) {
    		return null;
    	}
}
