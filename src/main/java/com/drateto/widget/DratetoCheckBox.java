/*
 * Builds the app's check box, whose text size and box tint come from one of three looks chosen by
 * setStyle; until setStyle is called, the theme's look stands.
 */
package com.drateto.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.CheckBox;

/**
 * The app's check box. setStyle picks one of its looks: 0 plain (dialog rows), 1 large
 * (settings lists), 2 the order page's, with the box tinted in the order colour.
 */
public class DratetoCheckBox extends CheckBox {
	public static final int STYLE_NORMAL = 0;
	public static final int STYLE_LARGE = 1;
	public static final int STYLE_ORDER = 2;

	/**
	 * Indexed by style and given in sp; BOX_COLORS below is indexed the same way, so both arrays
	 * must keep the same length.
	 */
	private static final float[] TEXT_SIZES_SP = {15, 18, 14};
	private static final int[] BOX_COLORS = {Color.rgb(0x01, 0xb6, 0xad), Color.rgb(0x01, 0xb6, 0xad), Color.rgb(0xe5, 0x39, 0x35)};

	private int style = STYLE_NORMAL;

	public DratetoCheckBox(Context context) {
		this(context, null);
	}

	public DratetoCheckBox(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.checkboxStyle);
	}

	public DratetoCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setStyle(int style) {
		// Any other number falls back to the plain look, so setStyle(7) gives 15 sp and the first
		// colour.
		if (style < 0 || style >= TEXT_SIZES_SP.length) {
			style = STYLE_NORMAL;
		}
		this.style = style;
		setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZES_SP[style]);
		// The checked set must come first, because the empty set matches every state and would
		// otherwise make every box gray.
		int[][] states = {{android.R.attr.state_checked}, {}};
		setButtonTintList(new ColorStateList(states, new int[]{BOX_COLORS[style], Color.GRAY}));
	}

	public int getStyle() {
		return style;
	}
}
