/*
 * Binds a list of ParkingArea objects to list rows, showing name, distance, price text and number
 * of spaces. Rows are recycled, and each row keeps a holder of its TextViews as its tag.
 */
package se.obtelix.pbolaget.pandroid;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class ParkingAreaListAdapter extends ArrayAdapter<ParkingArea> {

	/**
	 * Caches a row's TextViews so findViewById runs once per inflated row, not on every bind.
	 */
	static class ViewHolder {
		protected TextView name;
		protected TextView price;
		protected TextView places;
		protected TextView distance;
	}

	private final Activity context;
	private final List<ParkingArea> list;

	public ParkingAreaListAdapter(Activity context, List<ParkingArea> list) {
		super(context, R.layout.parking_area_list_cell, list);
		this.context = context;
		this.list = list;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		// A null convertView means no row can be reused: a new cell is inflated and its holder
		// attached as the tag. Recycled rows already carry a holder.
		if (convertView == null) {
			LayoutInflater inflator = context.getLayoutInflater();

			view = inflator.inflate(R.layout.parking_area_list_cell, null);
			final ViewHolder viewHolder = new ViewHolder();

			viewHolder.name = (TextView) view.findViewById(R.id.parea_cell_name);
			viewHolder.distance = (TextView) view.findViewById(R.id.parea_cell_distance);
			viewHolder.price = (TextView) view.findViewById(R.id.parea_cell_price);
			viewHolder.places = (TextView) view.findViewById(R.id.parea_cell_places);

			view.setTag(viewHolder);
		} else {
			view = convertView;
		}

		ViewHolder holder = (ViewHolder) view.getTag();
		ParkingArea pa = list.get(position);
		holder.name.setText(pa.getName());
		// The distance is truncated to whole metres, e.g. 152.8 shows as "152m".
		int dist = (int) pa.getDist();
		holder.distance.setText(String.valueOf(dist) + "m");
		holder.price.setText(pa.getChargeDescr() );
		holder.places.setText(pa.getParkingSpaces() + " platser");
		return view;
	}
}
