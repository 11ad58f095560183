package com.drateto.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;

/**
 * A button of the custom action bar (back, cancel, save ...): a DratetoButton without the
 * platform's minimum size, so it fits the bar's height; white text on its placeholder (the bars'
 * code writes their buttons' text white), unless the bar's code gives it other colours.
 */
public class DratetoActionBarButton extends DratetoButton {

	public DratetoActionBarButton(Context context) {
		this(context, null);
	}

	public DratetoActionBarButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setMinWidth(0);
		setMinimumWidth(0);
		setMinHeight(0);
		setMinimumHeight(0);
		setBackgroundResource(com.pellaza.R.drawable.actionbar_button);
		setTextColor(Color.WHITE);
	}

	/** In pixels, as the bars' callers give it (DisplayUtil.getTextSize), like DratetoTextView's. */
	@Override
	public void setTextSize(float size) {
		setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}
}
