/*
 * Binds a list of drawable resource ids to image views inflated from one layout. It reuses a
 * recycled view when the list passes one in, and it always sets the image for the current
 * position.
 */
package se.obtelix.pbolaget.pandroid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import java.util.List;

/**
 * Shows one drawable per entry, each in its own copy of the given item layout, in list order.
 */
public class ImageArrayAdapter extends ArrayAdapter<Integer> {
	/**
	 * This layout is inflated for every new cell. Its root must be an ImageView, because getView
	 * casts the whole inflated view to one.
	 */
	private final int resource;

	public ImageArrayAdapter(Context context, int resource, List<Integer> drawableIds) {
		super(context, resource, drawableIds);
		this.resource = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			// attachToRoot is false because the adapter view adds the returned cell itself.
			view = LayoutInflater.from(getContext()).inflate(resource, parent, false);
		}
		((ImageView) view).setImageResource(getItem(position));
		return view;
	}
}
