/*
 * Draws a multi-day price line from a trend's ticks on top of DiagramBase. setTrendData parses
 * each tick's close, fixes the vertical range min..max (widened to take in the reference close)
 * and asks for a redraw. getPointX and getPointY map a tick index into the plot, both for onDraw
 * and as DiagramBase overrides. onDraw draws the reference line, the day separators and labels,
 * and the coloured path before calling the base drawing.
 */
package com.drateto.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.drateto.telegram.object.AA5Dtrend;
import com.drateto.telegram.object.AA5DtrendItem;

import chart.PriceLine;

/**
 * The five-day trend: the ticks' closing prices as a line over the days, a dotted line at the
 * start of each new day and at the reference price, red where the last price is above the
 * reference, green below. The crosshair's point carries its tick's time (TrendPriceLine).
 */
public class TrendDiagram extends DiagramBase {
	private static final int UP_COLOR = Color.rgb(0xe5, 0x39, 0x35);
	private static final int DOWN_COLOR = Color.rgb(0x2e, 0x9d, 0x4a);

	private AA5Dtrend trend;
	private float min;
	private float max;

	public TrendDiagram(Context context) {
		this(context, null);
	}

	public TrendDiagram(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTrendData(AA5Dtrend trend) {
		this.trend = trend;
		// Starting from the opposite extremes lets the first parsed close set both bounds.
		min = Float.MAX_VALUE;
		max = -Float.MAX_VALUE;
		for (int i = 0; i < getPointCount(); i++) {
			float v = value(trend.tick[i].close);
			min = Math.min(min, v);
			max = Math.max(max, v);
		}
		Float reference = reference();
		// The reference is folded into the range, so the reference line drawn in onDraw lies
		// within the plot.
		if (reference != null && getPointCount() > 0) {
			min = Math.min(min, reference);
			max = Math.max(max, reference);
		}
		// A flat series, such as every close at 100, gives max == min, which would make yOf divide
		// by zero. Widening the range to 100..101 puts the line at the plot's bottom.
		if (max <= min) {
			max = min + 1f;
		}
		invalidate();
	}

	public AA5Dtrend getTrendData() {
		return trend;
	}

	public void clearData() {
		trend = null;
		hideCrosshair();
	}

	/**
	 * Strips thousands separators before parsing, so "1,234.5" gives 1234.5. Null, empty or
	 * unparsable text counts as 0.
	 */
	private static float value(String s) {
		try {
			return TextUtils.isEmpty(s) ? 0f : Float.parseFloat(s.replace(",", ""));
		} catch (NumberFormatException e) {
			return 0f;
		}
	}

	private Float reference() {
		if (trend == null || TextUtils.isEmpty(trend.close)) {
			return null;
		}
		return value(trend.close);
	}

	@Override
	protected int getPointCount() {
		return trend == null || trend.tick == null ? 0 : trend.tick.length;
	}

	@Override
	protected float getPointX(int index) {
		int count = getPointCount();
		float width = plotRight() - plotLeft();
		// Spreads the ticks evenly across the plot: with 5 ticks on a 400-pixel plot, index 2
		// lands 200 pixels in. A single tick sits at plotLeft.
		return count <= 1 ? plotLeft() : plotLeft() + width * index / (count - 1);
	}

	private float yOf(float v) {
		// These margins leave room for the range text drawn near the top and the day labels drawn
		// near the bottom in onDraw.
		float top = getPaddingTop() + textSize * 1.6f;
		float bottom = getHeight() - getPaddingBottom() - textSize * 1.4f;
		return top + (max - v) / (max - min) * (bottom - top);
	}

	@Override
	protected float getPointY(int index) {
		return yOf(value(trend.tick[index].close));
	}

	@Override
	protected PriceLine createPriceLine(int index) {
		TrendPriceLine line = new TrendPriceLine();
		line.time = trend.tick[index].time;
		return line;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = getPointCount();
		if (count > 0) {
			Float reference = reference();
			if (reference != null) {
				float ry = yOf(reference);
				canvas.drawLine(plotLeft(), ry, plotRight(), ry, gridPaint);
			}
			String day = null;
			Path path = new Path();
			for (int i = 0; i < count; i++) {
				AA5DtrendItem tick = trend.tick[i];
				float x = getPointX(i);
				// Labels the first tick of each run of equal dayFormat. A separator is drawn only
				// from the second day on, and ticks with a null dayFormat continue the current
				// day.
				if (tick.dayFormat != null && !tick.dayFormat.equals(day)) {
					if (day != null) {
						canvas.drawLine(x, 0, x, getHeight(), gridPaint);
					}
					day = tick.dayFormat;
					canvas.drawText(day, x + textSize / 4f, getHeight() - getPaddingBottom() - textSize * 0.3f, textPaint);
				}
				if (i == 0) {
					path.moveTo(x, getPointY(i));
				} else {
					path.lineTo(x, getPointY(i));
				}
			}
			float last = value(trend.tick[count - 1].close);
			// White when there is no reference or the last close equals it. For example, a last
			// close of 101 against a reference of 100 gives UP_COLOR.
			linePaint.setColor(reference == null || last == reference ? Color.WHITE : last > reference ? UP_COLOR : DOWN_COLOR);
			canvas.drawPath(path, linePaint);
			if (showRange && !TextUtils.isEmpty(trend.tick[count - 1].range)) {
				canvas.drawText(trend.tick[count - 1].range, plotLeft(), textSize * 1.15f, textPaint);
			}
		}
		super.onDraw(canvas);
	}
}
