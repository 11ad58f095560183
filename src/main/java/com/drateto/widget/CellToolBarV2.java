/*
 * Lays out the shortcut cells in rows of five, stacked vertically, by replacing only the parent's
 * view building; cell views, selection and clicks still come from CellToolBar.createCellView.
 */
package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The shortcut bar: its cells in two rows of five.
 */
public class CellToolBarV2 extends CellToolBar {
	private static final int PER_ROW = 5;

	public CellToolBarV2(Context context) {
		this(context, null);
	}

	public CellToolBarV2(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	@Override
	public void updateCells() {
		removeAllViews();
		LinearLayout row = null;
		for (int i = 0; i < cells.size(); i++) {
			// A new row starts at every fifth index, so 12 cells give rows of 5, 5 and 2, and the
			// rows share the height equally. Because index 0 always opens a row, row is set before
			// its first use.
			if (i % PER_ROW == 0) {
				row = new LinearLayout(getContext());
				row.setOrientation(HORIZONTAL);
				addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
			}
			// The position passed on is the index in the whole list, not in the row, so selection
			// and listener positions match the flat cell list.
			row.addView(createCellView(cells.get(i), i), new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
		}
	}
}
