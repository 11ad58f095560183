/*
 * Draws two strings on one line, each in its own color, with the second starting right after the
 * first plus a gap. The text sizes and the gap come from dimension resources read in the
 * constructor.
 */
package com.drateto.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import com.drateto.variable.utility.DisplayUtil;

public class TwoColorTextView extends View {
	private String text = "";
	private int textColor = Color.BLACK;
	private String secondText = "";
	private int secondTextColor = Color.BLACK;
	private Paint paint = new Paint();

	private int secondTextSize;
	private int firstTextSize;
	private int textGap;

	public TwoColorTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setAntiAlias(true);
		// Both strings use the same size, taken from one dimension resource.
		secondTextSize = context.getResources().getDimensionPixelSize(BuySellAbilityFragment.PANEL_VOL_TICK_TEXT_SIZE);
		firstTextSize = secondTextSize;

		textGap = context.getResources().getDimensionPixelSize(BuySellAbilityFragment.PANEL_VOL_TICK_TEXT_GAP_WIDTH);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int start = 0;
		if (text.length() > 0) {
			paint.setColor(textColor);
			paint.setTextAlign(Paint.Align.LEFT);
			paint.setTextSize(firstTextSize);
			// The y coordinate is the baseline, and it is set to the text size, so the text sits
			// against the top of the view.
			canvas.drawText(text, start, firstTextSize, paint);
			// Example: a first text 60 px wide and an 8 px gap put the second text at x = 68; with
			// an empty first text the second starts at 0.
			int end = (int) DisplayUtil.getTextWidth(text, firstTextSize);
			// 第二段文字接在第一段文字之后，中间留出间距
			start = end + textGap;
		}

		if (secondText.length() > 0) {
			paint.setColor(secondTextColor);
			paint.setTextAlign(Paint.Align.LEFT);
			paint.setTextSize(secondTextSize);
			canvas.drawText(secondText, start, secondTextSize, paint);
		}
	}

	/**
	 * The setters do not call invalidate, so changes appear on the next redraw.
	 */
	public void setText(String text) {
		this.text = text;
	}

	public void setText2(String secondText) {
		this.secondText = secondText;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public void setTextColor2(int secondTextColor) {
		this.secondTextColor = secondTextColor;
	}
}
