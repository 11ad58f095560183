/*
 * Handles touch and the crosshair for price charts whose subclasses supply the points.
 * onTouchEvent records the touch, moves a shown crosshair on drag, then feeds each event to a
 * GestureDetector, whose long press picks the point nearest the finger. onDraw draws the crosshair
 * at that point and, when an owner is set, asks it for the point's values through a PriceLine and
 * draws them in a box. Subclasses draw their chart first and call super.onDraw last, so the
 * crosshair and box sit on top.
 */
package com.drateto.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.drateto.variable.object.STKItem;

import chart.PriceLine;

/**
 * A chart of a stock's prices with a crosshair: a long press shows the crosshair on the nearest
 * data point and dragging moves it, a tap hides it, a double tap is passed on. Under the
 * crosshair the owner (OnQueryPriceLine) gives the point's values (TIME or DATE, PRICE_CLOSE,
 * PRICE_HIGH, PRICE_LOW, VOLUME, RANGE), which are shown in a box at the top.
 */
public abstract class DiagramBase extends View implements IDiagramNC {

	public interface OnGestureEvent {
		void onTouchUp();

		/** The crosshair was shown (true) or hidden (false). */
		void onCrosshairChange(boolean shown);

		void onDoubleTap();
	}

	public interface OnQueryPriceLine {
		Bundle query(PriceLine priceLine);
	}

	/**
	 * Each pair is the owner's Bundle key and the prefix drawn before its value; the box lists
	 * them in this order, and DATE and TIME have no prefix.
	 */
	private static final String[][] QUERY_LABELS = {{"DATE", ""}, {"TIME", ""}, {"PRICE_CLOSE", "收"}, {"PRICE_HIGH", "高"},
			{"PRICE_LOW", "低"}, {"VOLUME", "量"}, {"RANGE", "幅"}};

	protected STKItem item;
	protected float lineWidth = 1f;
	protected float textSize = 24f;
	protected boolean showRange;
	protected final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	protected final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	protected final Paint gridPaint = new Paint();
	private final Paint crosshairPaint = new Paint();
	private final Paint boxPaint = new Paint();
	private OnGestureEvent gestureEvent;
	private OnQueryPriceLine queryPriceLine;
	private final GestureDetector gestureDetector;
	private boolean touching;
	/**
	 * -1 means the crosshair is hidden; otherwise it is the index of a data point.
	 */
	private int crosshairIndex = -1;

	public DiagramBase(Context context) {
		this(context, null);
	}

	public DiagramBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		linePaint.setStyle(Paint.Style.STROKE);
		textPaint.setColor(Color.LTGRAY);
		gridPaint.setColor(Color.DKGRAY);
		gridPaint.setPathEffect(new DashPathEffect(new float[]{6f, 4f}, 0));
		crosshairPaint.setColor(Color.WHITE);
		boxPaint.setColor(Color.argb(0xcc, 0x20, 0x20, 0x20));
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Returning true on down makes the view take the gesture, so the detector goes on
				// to see the events that make a long press or a tap.
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				moveCrosshair(e.getX());
				if (gestureEvent != null) {
					gestureEvent.onCrosshairChange(true);
				}
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				// A tap hides a shown crosshair and does nothing when it is hidden; either way the
				// tap counts as handled.
				if (crosshairIndex >= 0) {
					hideCrosshair();
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (gestureEvent != null) {
					gestureEvent.onDoubleTap();
				}
				return true;
			}
		});
	}

	public void setItem(STKItem item) {
		this.item = item;
	}

	public void setLineWidth(float width) {
		this.lineWidth = width;
		linePaint.setStrokeWidth(width);
	}

	public void setTextSize(float size) {
		this.textSize = size;
		textPaint.setTextSize(size);
	}

	public void setShowRange(boolean show) {
		this.showRange = show;
	}

	public void setOnGestureEvent(OnGestureEvent event) {
		this.gestureEvent = event;
	}

	public void setOnQueryPriceLine(OnQueryPriceLine query) {
		this.queryPriceLine = query;
	}

	/** A finger is on the chart. */
	public boolean isTouching() {
		return touching;
	}

	public boolean isCrosshairShown() {
		return crosshairIndex >= 0;
	}

	public void hideCrosshair() {
		// Read before the reset, so the listener hears of a hide only when the crosshair was
		// actually shown.
		boolean wasShown = crosshairIndex >= 0;
		crosshairIndex = -1;
		invalidate();
		if (wasShown && gestureEvent != null) {
			gestureEvent.onCrosshairChange(false);
		}
	}

	/** The number of data points. */
	protected abstract int getPointCount();

	/** Where data point index is drawn. */
	protected abstract float getPointX(int index);

	protected abstract float getPointY(int index);

	/** The point under the crosshair, as the owner's query takes it. */
	protected PriceLine createPriceLine(int index) {
		return new PriceLine();
	}

	/** The left and right edges of the plotting area. */
	protected float plotLeft() {
		return getPaddingLeft();
	}

	protected float plotRight() {
		return getWidth() - getPaddingRight();
	}

	private void moveCrosshair(float x) {
		int count = getPointCount();
		if (count == 0) {
			return;
		}
		// Picks the point with the smallest horizontal distance; with strict less-than a tie keeps
		// the earlier index. With points at x 10, 30, 50 and a finger at 20, both of the first two
		// are 10 away and index 0 wins.
		int nearest = 0;
		float best = Float.MAX_VALUE;
		for (int i = 0; i < count; i++) {
			float d = Math.abs(getPointX(i) - x);
			if (d < best) {
				best = d;
				nearest = i;
			}
		}
		crosshairIndex = nearest;
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			touching = true;
		}
		// Dragging moves the crosshair only once a long press has shown it, and a scrolling parent
		// is then stopped from taking over the drag.
		if (action == MotionEvent.ACTION_MOVE && crosshairIndex >= 0) {
			moveCrosshair(event.getX());
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		// Every event reaches the detector, so taps and long presses are still found after the
		// view's own handling.
		boolean handled = gestureDetector.onTouchEvent(event);
		// Up and cancel both end the touch; the crosshair stays where it was after the finger
		// lifts.
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			touching = false;
			if (gestureEvent != null) {
				gestureEvent.onTouchUp();
			}
		}
		return handled || super.onTouchEvent(event);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The index is also checked against the count because the data can shrink while the
		// crosshair is shown.
		if (crosshairIndex < 0 || crosshairIndex >= getPointCount()) {
			return;
		}
		float x = getPointX(crosshairIndex);
		float y = getPointY(crosshairIndex);
		// Drawn at least one pixel wide even when the chart line is thinner.
		crosshairPaint.setStrokeWidth(Math.max(1f, lineWidth));
		canvas.drawLine(x, 0, x, getHeight(), crosshairPaint);
		canvas.drawLine(plotLeft(), y, plotRight(), y, crosshairPaint);
		if (queryPriceLine == null) {
			return;
		}
		PriceLine line = createPriceLine(crosshairIndex);
		line.index = crosshairIndex;
		line.x = x;
		line.y = y;
		Bundle values = queryPriceLine.query(line);
		if (values == null) {
			return;
		}
		StringBuilder sb = new StringBuilder();
		for (String[] label : QUERY_LABELS) {
			String v = values.getString(label[0]);
			// Missing or empty values are left out, and two spaces are put only between values.
			if (v != null && v.length() > 0) {
				sb.append(sb.length() == 0 ? "" : "  ").append(label[1]).append(v);
			}
		}
		if (sb.length() == 0) {
			return;
		}
		String text = sb.toString();
		// The box is the text width plus half a text size of padding on each side, capped at the
		// view width.
		float width = Math.min(textPaint.measureText(text) + textSize, getWidth());
		// The box is centred on the crosshair and clamped at the left edge, but is pushed against
		// the right edge whenever x plus the whole width overflows. In a 400-wide view with a
		// 120-wide box, x 350 gives 470, so left is 280; x 30 gives max(0, -30), so left is 0.
		float left = x + width > getWidth() ? getWidth() - width : Math.max(0f, x - width / 2f);
		canvas.drawRect(new RectF(left, 0, left + width, textSize * 1.6f), boxPaint);
		canvas.drawText(text, left + textSize / 2f, textSize * 1.15f, textPaint);
	}
}
