package com.drateto.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A tool bar of function cells: each cell shows its icon over its label. A cell with no code is
 * an empty place. A click on a selectable cell marks it selected and tells the OnCellClickListener.
 */
public class CellToolBar extends LinearLayout {

	/** One cell: the function's code, its icon and label; a non-selectable cell (e.g. "More") only toggles. */
	public static class CellItem {
		public String code;
		public Drawable icon;
		public String label;
		public boolean selectable = true;
	}

	public interface OnCellClickListener {
		void onCellClick(CellItem cell, int position);
	}

	protected final List<CellItem> cells = new ArrayList<CellItem>();
	private OnCellClickListener cellClickListener;
	private int selected = -1;

	public CellToolBar(Context context) {
		this(context, null);
	}

	public CellToolBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	public void setCellList(List<CellItem> list) {
		cells.clear();
		if (list != null) {
			cells.addAll(list);
		}
	}

	public void setOnCellClickListener(OnCellClickListener listener) {
		this.cellClickListener = listener;
	}

	/** Builds the cells' views again from the cell list. */
	public void updateCells() {
		removeAllViews();
		for (int i = 0; i < cells.size(); i++) {
			addView(createCellView(cells.get(i), i), new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
		}
	}

	protected View createCellView(final CellItem cell, final int position) {
		TextView view = new TextView(getContext());
		view.setGravity(Gravity.CENTER);
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		if (cell.code == null) {
			return view;
		}
		view.setText(cell.label);
		view.setCompoundDrawablesWithIntrinsicBounds(null, cell.icon, null, null);
		view.setSelected(position == selected);
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (cell.selectable) {
					selected = position;
					updateCells();
				}
				if (cellClickListener != null) {
					cellClickListener.onCellClick(cell, position);
				}
			}
		});
		return view;
	}
}
