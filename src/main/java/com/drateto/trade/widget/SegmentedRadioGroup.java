/*
 * Restyles the child buttons of a horizontal RadioGroup as one segmented control. Styling runs
 * once after inflation, so buttons added later need another call to changeButtonsImages. Each
 * child gets a state list of two rounded rectangles in the accent colour: a filled one when
 * checked and an outlined one otherwise.
 */
package com.drateto.trade.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * Radio buttons drawn as one segmented control (e.g. buy | sell): the outer corners rounded, the
 * checked segment filled, the others outlined.
 */
public class SegmentedRadioGroup extends RadioGroup {
	private static final int ACCENT = Color.rgb(0x01, 0xb6, 0xad);

	public SegmentedRadioGroup(Context context) {
		this(context, null);
	}

	public SegmentedRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		changeButtonsImages();
	}

	/** Gives each button the background of its place (first, middle, last). */
	public void changeButtonsImages() {
		int count = getChildCount();
		// The outer corner radius is 6dp.
		float radius = 6 * getResources().getDisplayMetrics().density;
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			float left = i == 0 ? radius : 0;
			float right = i == count - 1 ? radius : 0;
			// Radii run top-left, top-right, bottom-right, bottom-left, each as an x,y pair. The
			// first child rounds its left side, the last its right, and a lone child both.
			float[] corners = {left, left, right, right, right, right, left, left};
			StateListDrawable states = new StateListDrawable();
			// The checked state is added before the empty catch-all, because a StateListDrawable
			// uses the first state that matches.
			states.addState(new int[]{android.R.attr.state_checked}, segment(corners, true));
			states.addState(new int[]{}, segment(corners, false));
			child.setBackground(states);
			if (child instanceof RadioButton) {
				RadioButton button = (RadioButton) child;
				// This removes the radio circle, so only the segment's background shows the
				// choice.
				button.setButtonDrawable(null);
				button.setGravity(Gravity.CENTER);
				// The text is white on the filled checked segment and the accent colour otherwise.
				button.setTextColor(new ColorStateList(new int[][]{{android.R.attr.state_checked}, {}}, new int[]{Color.WHITE, ACCENT}));
			}
		}
	}

	private GradientDrawable segment(float[] corners, boolean checked) {
		GradientDrawable d = new GradientDrawable();
		d.setCornerRadii(corners);
		d.setColor(checked ? ACCENT : Color.WHITE);
		// The stroke is at least 1px. Density is truncated, so 2.75 gives 2px.
		d.setStroke(Math.max(1, (int) getResources().getDisplayMetrics().density), ACCENT);
		return d;
	}
}
