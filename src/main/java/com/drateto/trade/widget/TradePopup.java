package com.drateto.trade.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

/**
 * A pop-up of the order page (e.g. the best five prices) opened from a floating icon, its anchor.
 * The page puts its view in getContainer(); a tap outside closes it.
 */
public class TradePopup extends PopupWindow {
	private final FrameLayout container;
	private View anchor;

	public TradePopup(Activity activity) {
		super(activity);
		container = new FrameLayout(activity);
		container.setBackgroundColor(Color.WHITE);
		setContentView(container);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	public void setAnchor(View anchor) {
		this.anchor = anchor;
	}

	public FrameLayout getContainer() {
		return container;
	}

	/** Opens under view (or under the anchor when view is null); a second tap closes it. */
	public void show(View view) {
		if (isShowing()) {
			dismiss();
			return;
		}
		View at = view != null ? view : anchor;
		if (at != null) {
			showAsDropDown(at);
		}
	}
}
