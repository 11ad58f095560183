package com.drateto.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.drateto.variable.object.ChartData;
import com.drateto.variable.object.STKItem;

import java.math.BigDecimal;

/**
 * The small intraday chart of a quote card: the day's prices (ChartData's values over its x
 * positions, from the first to the last x) as a line scaled between the data's lowest and highest
 * value, and the reference price (yesterday's close) as a dashed line. The line is red when the
 * last price is above the reference, green below, white level.
 */
public class SmallNcView extends View {
	private static final int UP_COLOR = Color.rgb(0xe5, 0x39, 0x35);
	private static final int DOWN_COLOR = Color.rgb(0x2e, 0x9d, 0x4a);

	private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint referencePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private STKItem item;
	private ChartData data;

	public SmallNcView(Context context) {
		this(context, null);
	}

	public SmallNcView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeWidth(Math.max(1f, density));
		referencePaint.setStyle(Paint.Style.STROKE);
		referencePaint.setColor(Color.GRAY);
		referencePaint.setPathEffect(new DashPathEffect(new float[]{4 * density, 3 * density}, 0));
	}

	public void setItem(STKItem item) {
		this.item = item;
	}

	public void setSmallNCData(ChartData data) {
		this.data = data;
	}

	/** The reference price of the stock, or null. */
	private Float referencePrice() {
		if (item == null) {
			return null;
		}
		for (String s : new String[]{item.yClose, item.yclose, item.yesterdayClose, item.referencePrice}) {
			if (s != null && s.length() > 0) {
				try {
					return new BigDecimal(s).floatValue();
				} catch (NumberFormatException e) {
					return null;
				}
			}
		}
		return null;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (data == null || data.yValues == null || data.xValues == null || data.yValues.isEmpty()) {
			return;
		}
		int count = Math.min(data.xValues.size(), data.yValues.size());
		if (count == 0) {
			return;
		}
		Float reference = referencePrice();
		float min = data.minValue;
		float max = data.maxValue;
		if (reference != null) {
			min = Math.min(min, reference);
			max = Math.max(max, reference);
		}
		if (max <= min) {
			max = min + 1f;
		}
		int firstX = data.xValues.get(0);
		int lastX = data.xValues.get(count - 1);
		float spanX = Math.max(1, lastX - firstX);
		float w = getWidth() - getPaddingLeft() - getPaddingRight();
		float h = getHeight() - getPaddingTop() - getPaddingBottom();
		Path path = new Path();
		for (int i = 0; i < count; i++) {
			float x = getPaddingLeft() + (data.xValues.get(i) - firstX) / spanX * w;
			float y = getPaddingTop() + (max - data.yValues.get(i)) / (max - min) * h;
			if (i == 0) {
				path.moveTo(x, y);
			} else {
				path.lineTo(x, y);
			}
		}
		float last = data.yValues.get(count - 1);
		if (reference != null) {
			float ry = getPaddingTop() + (max - reference) / (max - min) * h;
			canvas.drawLine(getPaddingLeft(), ry, getPaddingLeft() + w, ry, referencePaint);
			linePaint.setColor(last > reference ? UP_COLOR : last < reference ? DOWN_COLOR : Color.WHITE);
		} else {
			linePaint.setColor(Color.WHITE);
		}
		canvas.drawPath(path, linePaint);
	}
}
