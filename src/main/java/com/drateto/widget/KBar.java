package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The place of the day's candle in a quote card; the card shows or hides it (with the delay hint).
 */
public class KBar extends View {

	public KBar(Context context) {
		super(context);
	}

	public KBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
