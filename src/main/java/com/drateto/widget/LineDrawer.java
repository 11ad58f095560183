/*
 * Static drawing helpers for charts. One draws a dashed straight line onto a given canvas. The
 * other builds a vertical pair of yellow arrow views whose size and spacing scale from a given
 * width.
 */
package com.drateto.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 繪圖工具<br>
 * 工具(線, 或符號等)
 */
public class LineDrawer {
	/**
	 * 虛線
	 */
	public static void drawDashedLine(Canvas canvas, int color, int startX, int startY, int stopX, int stopY) {
		Paint pointPaint = new Paint();
		pointPaint.setStyle(Paint.Style.STROKE);
		pointPaint.setColor(color);
		Path path = new Path();
		path.moveTo(startX, startY);
		path.lineTo(stopX, stopY);
		// The dash pattern is 5 px drawn and then 5 px skipped, starting 1 px into the pattern. A
		// new Paint and Path are built on every call.
		pointPaint.setPathEffect(new DashPathEffect(new float[] {5, 5, 5, 5},
				1));

		canvas.drawPath(path, pointPaint);
	}
	
	/**
	 * Draws an up & down arrow pair.
	 * @param context
	 *            context
	 * @param messageNumber 
	 * 			1 hides the down arrow, 2 hides the up arrow
	 * @param width 
	 * 			view width
	 * @return the arrow pair view
	 */
	public static View createDotPair(Context context, int messageNumber, int width) {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		
		// Both sizes scale from width; for example, a width of 300 gives arrows 50 px square with
		// a 12 px margin above and below each arrow.
		int v_margin = width / 25;
		int th = width / 6;
		
		ArrowView upArrow = new ArrowView(context);
		upArrow.configure(th, 0, Color.YELLOW, true);
		// INVISIBLE rather than GONE keeps the hidden arrow's space, so the arrow that stays
		// visible does not move.
		if (messageNumber == 2) {
			upArrow.setVisibility(View.INVISIBLE);
		}
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(th, th);
		params.setMargins(0, v_margin, 0, v_margin);
		layout.addView(upArrow, params);
		
		ArrowView downArrow = new ArrowView(context);
		downArrow.configure(th, 1, Color.YELLOW, true);
		if (messageNumber == 1) {
			downArrow.setVisibility(View.INVISIBLE);
		}
		params = new LinearLayout.LayoutParams(th, th);
		params.setMargins(0, v_margin, 0, v_margin);
		layout.addView(downArrow, params);
		
		return layout;
	}
}
