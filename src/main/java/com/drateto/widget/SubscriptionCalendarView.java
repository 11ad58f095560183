/*
 * Shows a label on a disabled, non-clickable button whose background marks one of three statuses.
 * configure sets size, text, colour, background and top padding in one call. It also stores the
 * text width that later applyText calls use to fit their text. The smaller setters each change one
 * of these.
 */
package com.drateto.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.Button;

import com.drateto.variable.utility.DisplayUtil;

public class SubscriptionCalendarView extends Button {
	private final String tag = "SubscriptionCalenderView";
	private final boolean flag = false;
	public static int STATUS_START = 0;
	public static int STATUS_PURCHASE = 1;
	public static int STATUS_END = 2;
	private Activity activity;
	private final int textSize = 16;
	private int textWidth;

	public SubscriptionCalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Every dp conversion below takes an Activity, so any other context throws here.
		activity = (Activity) context;
		initView();
	}

	private void initView() {
		this.setBackgroundResource(DrawableResources.start);
		this.setText("default");
		this.setClickable(false);
		this.setEnabled(false);

	}

	public void applyText(String content , int fontSize ) {
		applyTextWithColor(content, fontSize, Color.BLACK);
	}

	public void applyTextWithColor(String content, int fontSize, int fontcolor) {
		// Before configure runs, textWidth is 0 and the current width is used instead. That width
		// is also 0 until the view has been laid out.
		DisplayUtil.setFitText(this, content, textWidth > 0 ? textWidth : getWidth(),
				DisplayUtil.dpToPixel(activity, fontSize), fontcolor);
		requestLayout();
		invalidate();
	}
	
	public void configure(int width, int height, String calendarText, int fontSize, int textColor, int textUpSpacing, int status) {
		// getLayoutParams returns null until the view has layout params, so this needs the view
		// inflated into or added to a parent first.
		getLayoutParams().width = (int) DisplayUtil.dpToPixel(activity, width);
		getLayoutParams().height = (int) DisplayUtil.dpToPixel(activity, height);
		textWidth = (int) DisplayUtil.dpToPixel(activity, width);
		DisplayUtil.setFitText(this, calendarText, textWidth,
				DisplayUtil.dpToPixel(activity, fontSize), textColor);

		// Any status other than 0 or 1 gets the end background.
		if (status == STATUS_START) {
			setBackgroundResource(DrawableResources.start);
		} else if (status == STATUS_PURCHASE) {
			setBackgroundResource(DrawableResources.puchase);
		} else {
			setBackgroundResource(DrawableResources.end);
		}
		setPadding(0, (int) DisplayUtil.dpToPixel(activity, textUpSpacing), 0, 0);
		requestLayout();
		invalidate();
	}

	public void setCalendarBackground(int status) {
		if (status == STATUS_START) {
			setBackgroundResource(DrawableResources.start);
		} else if (status == STATUS_PURCHASE) {
			setBackgroundResource(DrawableResources.puchase);
		} else {
			setBackgroundResource(DrawableResources.end);
		}
		requestLayout();
		invalidate();
	}

	public void setCalendarText(String calendarText) {
		// Passes a fixed 16 dp size and Color.BLACK through applyText.
		applyText(calendarText, textSize);
		requestLayout();
		invalidate();
	}

	public void setCalendarTextColor(int color) {
		this.setTextColor(color);
		requestLayout();
		invalidate();
	}

	public void setTextUpSpacing(int spacing) {
		// Left, right and bottom padding are reset to 0; only the top spacing is kept.
		this.setPadding(0, DisplayUtil.dpToPixelInt(activity, spacing), 0, 0);
		requestLayout();
		invalidate();
	}

}
