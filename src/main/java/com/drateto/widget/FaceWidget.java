package com.drateto.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * One side of an appraisal row: value faces (round marks) in a row, filled in the fill colour
 * and outlined in the stroke colour. A smiling face when smile is set, else a plain one; the
 * faces stand against the right edge (toward the row's middle) when alignRight is set.
 */
public class FaceWidget extends View {
	private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int value;
	private int faceWidth;
	private int faceHeight;
	private boolean smile;
	private boolean alignRight;

	public FaceWidget(Context context) {
		this(context, null);
	}

	public FaceWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		fillPaint.setStyle(Paint.Style.FILL);
		strokePaint.setStyle(Paint.Style.STROKE);
	}

	/**
	 * width and height of 0 keep the view's own size; strokeWidth 0 draws a hairline.
	 */
	public void setFace(int value, int fillColor, int strokeColor, int width, int height, int strokeWidth, boolean smile, boolean alignRight) {
		this.value = Math.max(0, value);
		this.faceWidth = width;
		this.faceHeight = height;
		this.smile = smile;
		this.alignRight = alignRight;
		fillPaint.setColor(fillColor);
		strokePaint.setColor(strokeColor);
		strokePaint.setStrokeWidth(strokeWidth);
		invalidate();
	}

	public int getValue() {
		return value;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = faceWidth > 0 ? Math.min(faceWidth, getWidth()) : getWidth();
		int height = faceHeight > 0 ? Math.min(faceHeight, getHeight()) : getHeight();
		if (value == 0 || width == 0 || height == 0) {
			return;
		}
		float size = Math.min(height * 0.8f, (float) width / value);
		float gap = size * 0.1f;
		float top = (getHeight() - size) / 2f;
		for (int i = 0; i < value; i++) {
			float left = alignRight ? getWidth() - (i + 1) * size : i * size;
			RectF face = new RectF(left + gap, top + gap, left + size - gap, top + size - gap);
			canvas.drawOval(face, fillPaint);
			canvas.drawOval(face, strokePaint);
			float eye = face.width() * 0.08f;
			canvas.drawCircle(face.left + face.width() * 0.35f, face.top + face.height() * 0.38f, eye, strokePaint);
			canvas.drawCircle(face.left + face.width() * 0.65f, face.top + face.height() * 0.38f, eye, strokePaint);
			RectF mouth = new RectF(face.left + face.width() * 0.3f, face.top + face.height() * 0.45f,
					face.right - face.width() * 0.3f, face.bottom - face.height() * 0.25f);
			if (smile) {
				canvas.drawArc(mouth, 20, 140, false, strokePaint);
			} else {
				canvas.drawLine(mouth.left, mouth.bottom, mouth.right, mouth.bottom, strokePaint);
			}
		}
	}
}
