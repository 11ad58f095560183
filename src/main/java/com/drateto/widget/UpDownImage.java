/*
 * Draws a filled marker centred in the view: a downward triangle for DOWN, an upward triangle for
 * UP and a circle for BALANCE, the default. Colors are looked up from the skin on each draw.
 */
package com.drateto.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import com.drateto.variable.utility.SkinUtility;
import skin.ColorKeys;

public class UpDownImage extends View {

	public static enum UpDownType {
		UP, DOWN, BALANCE;
	}

	private float centerX;
	private float centerY;
	private float radius = 0;
	private Paint paint = null;
	private Path path = null;
	private UpDownType type = null;

	public UpDownImage(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public UpDownImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		paint = new Paint();
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		path = new Path();
		type = UpDownType.BALANCE;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// The integer division happens before widening: a 91 px width gives a centre of 45.
		centerX = getWidth() / 2;
		centerY = getHeight() / 2;

		// 图形大小取较短边的 2/3
		if (getWidth() > getHeight()) {
			// Example for a 90 x 60 view: 60 * 2 / 3 / 2 = 20, so the shape spans 40 px, two
			// thirds of the 60 px side.
			radius = getHeight() * 2 / 3 / 2;
		} else {
			radius = (getWidth() * 2 / 3 / 2);
		}

		path.reset();

		if (type == UpDownType.DOWN) {
			paint.setColor(SkinUtility.getSkinColor(ColorKeys.DOWN_COLOR));
			// The apex is at the bottom centre and the base runs along the top of a 2 * radius
			// square around the centre.
			path.moveTo(centerX, centerY + radius);
			path.lineTo(centerX - radius, centerY - radius);
			path.lineTo(centerX + radius, centerY - radius);
			path.lineTo(centerX, centerY + radius);
			path.close();
			canvas.drawPath(path, paint);

		} else if (type == UpDownType.UP) {
			paint.setColor(SkinUtility.getSkinColor(ColorKeys.UP_COLOR));
			path.moveTo(centerX, centerY - radius);
			path.lineTo(centerX - radius, centerY + radius);
			path.lineTo(centerX + radius, centerY + radius);
			path.lineTo(centerX, centerY - radius);
			path.close();
			canvas.drawPath(path, paint);
		} else {
			// A null type also reaches this branch and draws the circle.
			paint.setColor(SkinUtility.getSkinColor(ColorKeys.BALANCE_COLOR));
			canvas.drawCircle(centerX, centerY, radius, paint);
		}

	}

	/**
	 * Stores the type without invalidating; the change shows on the next draw.
	 */
	public void setUpDownType(UpDownType type) {
		this.type = type;
	}
}
