/*
 * A drop-down list of account labels shown as a popup under an anchor view. setItems fills the
 * list, and setOnItemClickListener stores a callback that the list's own click handler calls after
 * closing the popup. show sizes the window from the anchor's width and the row count given to the
 * constructor, not from the number of labels.
 */
package com.drateto.trade.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

/**
 * The order page's account list: a drop-down under the account title listing the accounts; a tap
 * picks one (OnItemClickListener) and closes the list.
 */
public class AccountPicker extends PopupWindow {
	private static final int MAX_VISIBLE_ROWS = 6;

	private final Activity activity;
	private final ListView listView;
	private final int count;
	private AdapterView.OnItemClickListener itemClickListener;

	public AccountPicker(Activity activity, int count) {
		super(activity);
		this.activity = activity;
		this.count = count;
		listView = new ListView(activity);
		listView.setBackgroundColor(Color.WHITE);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Every tap closes the list, even when no callback is set.
				dismiss();
				if (itemClickListener != null) {
					itemClickListener.onItemClick(parent, view, position, id);
				}
			}
		});
		setContentView(listView);
		setFocusable(true);
		// Focus, outside touches and a non-null background together let a tap outside the popup or
		// the back key close it.
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	public void setItems(String[] labels) {
		listView.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, labels));
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		this.itemClickListener = listener;
	}

	/** Shows the list under anchor, as wide as it, at most six rows high. */
	public void show(View anchor) {
		// One row is 48dp, converted to pixels for this display.
		int row = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, activity.getResources().getDisplayMetrics());
		// An anchor that is not laid out yet has width 0, so the popup wraps its content instead.
		setWidth(anchor.getWidth() > 0 ? anchor.getWidth() : ViewGroup.LayoutParams.WRAP_CONTENT);
		// For example, a count of 10 gives 6 rows (288dp) and a count of 0 still gives one row.
		setHeight(row * Math.max(1, Math.min(count, MAX_VISIBLE_ROWS)));
		showAsDropDown(anchor);
	}
}
