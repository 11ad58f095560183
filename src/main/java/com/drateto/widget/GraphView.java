/*
 * Draws a small up or down triangle, or a level bar, centred in the view; its size comes from a
 * radius, and the view is measured as a square twice that radius wide.
 */
package com.drateto.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * The small change mark beside a price: a filled triangle pointing up or down (TYPE_FILL), or a
 * level bar (TYPE_LINE) for no change, radius pixels from its centre, in the given colour.
 */
public class GraphView extends View {
	public static final int TYPE_FILL = 0;
	public static final int TYPE_LINE = 1;
	public static final int DIRECTION_UP = 0;
	public static final int DIRECTION_DOWN = 1;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int type = TYPE_FILL;
	private int direction = DIRECTION_UP;
	private float radius;

	public GraphView(Context context) {
		this(context, null);
	}

	public GraphView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.FILL);
		// The default is 6 dp, so at density 2 the radius is 12 px.
		radius = 6 * getResources().getDisplayMetrics().density;
	}

	public void setType(int type) {
		this.type = type;
		invalidate();
	}

	public void setDirection(int direction) {
		this.direction = direction;
		invalidate();
	}

	public void setRadius(float radius) {
		this.radius = radius;
		// The measured size depends on the radius, so a new layout is needed; the other setters
		// only redraw.
		requestLayout();
		invalidate();
	}

	public void setColor(int color) {
		paint.setColor(color);
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The diameter is rounded up, so radius 12.3 gives 25 px; resolveSize lets an exact or
		// smaller limiting spec win.
		int size = (int) Math.ceil(radius * 2);
		setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// The radius is capped at half the smaller side, so the mark stays inside a view laid out
		// smaller than its diameter.
		float r = Math.min(radius, Math.min(cx, cy));
		if (type == TYPE_LINE) {
			// The bar is 2r wide and r/2 tall, so r 12 gives 24 by 6 px.
			canvas.drawRect(cx - r, cy - r / 4f, cx + r, cy + r / 4f, paint);
			return;
		}
		Path path = new Path();
		// Any direction other than DIRECTION_UP draws the downward triangle, with its apex at the
		// bottom centre.
		if (direction == DIRECTION_UP) {
			path.moveTo(cx, cy - r);
			path.lineTo(cx + r, cy + r);
			path.lineTo(cx - r, cy + r);
		} else {
			path.moveTo(cx, cy + r);
			path.lineTo(cx + r, cy - r);
			path.lineTo(cx - r, cy - r);
		}
		path.close();
		canvas.drawPath(path, paint);
	}
}
