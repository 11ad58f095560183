/*
 * A single-line text view that measures its text against the width inside its padding whenever the
 * text or the size changes. It starts from the largest size set through setTextSize and steps down
 * 1px at a time until the text fits or reaches a third of that size.
 */
package com.drateto.trade.widget;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A one-line text view whose text shrinks (down to a third of its size) until it fits the
 * view's width.
 */
public class AutoResizeTextView extends TextView {
	private float maxTextSize;

	public AutoResizeTextView(Context context) {
		this(context, null);
	}

	public AutoResizeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSingleLine(true);
		maxTextSize = getTextSize();
	}

	@Override
	public void setTextSize(int unit, float size) {
		super.setTextSize(unit, size);
		maxTextSize = getTextSize();
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		refit(getWidth());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		refit(w);
	}

	private void refit(int width) {
		int available = width - getPaddingLeft() - getPaddingRight();
		// This returns early before the view is laid out, and while the TextView constructor sets
		// text before maxTextSize is recorded.
		if (available <= 0 || maxTextSize <= 0) {
			return;
		}
		String text = getText().toString();
		float size = maxTextSize;
		// Measuring uses a copy so the view's own paint keeps its size until the end.
		Paint paint = new Paint(getPaint());
		paint.setTextSize(size);
		// With a maximum of 30px, the loop stops at 10px at the latest, even if the text is still
		// too wide.
		while (size > maxTextSize / 3f && paint.measureText(text) > available) {
			size -= 1f;
			paint.setTextSize(size);
		}
		// Calling super skips the override, so maxTextSize keeps the size set from outside.
		super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}
}
