package com.drateto.trade.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The panel of an order page that holds its input rows, one under another.
 */
public class TradePanel extends LinearLayout {

	public TradePanel(Context context) {
		this(context, null);
	}

	public TradePanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}
}
