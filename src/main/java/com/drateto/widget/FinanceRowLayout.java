package com.drateto.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The fixed (name) part of a finance list row, or of the list's title row. initLayout lays its
 * cells side by side; in a title row their text is bold.
 */
public class FinanceRowLayout extends LinearLayout {
	private boolean title = true;

	public FinanceRowLayout(Context context) {
		super(context);
	}

	public FinanceRowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setIsTitle(boolean title) {
		this.title = title;
	}

	public boolean isTitle() {
		return title;
	}

	public void initLayout() {
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof TextView) {
				((TextView) child).setTypeface(null, title ? Typeface.BOLD : Typeface.NORMAL);
			}
		}
	}
}
