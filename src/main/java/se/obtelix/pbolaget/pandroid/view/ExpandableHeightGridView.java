/*
 * Lets a layout switch a grid between normal measuring and full-height measuring. The switch is
 * made through setExpanded, and onMeasure replaces the height spec only while the flag is set.
 */
package se.obtelix.pbolaget.pandroid.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A GridView that, once expanded, measures itself to the full height of its items, so that inside
 * a ScrollView every item shows and not just the first row.
 */
public class ExpandableHeightGridView extends GridView {
	private boolean expanded = false;

	public ExpandableHeightGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
		// requestLayout makes the change take effect at the next measure pass, without waiting for
		// some other layout trigger.
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (expanded) {
			// The largest AT_MOST height lets the grid take the height of all its rows.
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		}
		// When the grid is not expanded, the parent's height spec passes through unchanged, so the
		// grid measures like a plain GridView.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
