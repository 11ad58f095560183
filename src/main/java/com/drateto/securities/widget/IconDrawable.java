package com.drateto.securities.widget;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableWrapper;

/**
 * An icon that keeps its shape: the wrapped drawable is drawn at the largest size of its own
 * proportions that fits the bounds, centred in them.
 */
public class IconDrawable extends DrawableWrapper {

	public IconDrawable(Drawable drawable) {
		super(drawable);
	}

	@Override
	protected void onBoundsChange(Rect bounds) {
		Drawable icon = getDrawable();
		if (icon == null) {
			return;
		}
		int w = icon.getIntrinsicWidth();
		int h = icon.getIntrinsicHeight();
		if (w <= 0 || h <= 0) {
			icon.setBounds(bounds);
			return;
		}
		float scale = Math.min((float) bounds.width() / w, (float) bounds.height() / h);
		int dw = Math.round(w * scale);
		int dh = Math.round(h * scale);
		int left = bounds.left + (bounds.width() - dw) / 2;
		int top = bounds.top + (bounds.height() - dh) / 2;
		icon.setBounds(left, top, left + dw, top + dh);
	}

	@Override
	public void draw(Canvas canvas) {
		Drawable icon = getDrawable();
		if (icon != null) {
			icon.draw(canvas);
		}
	}
}
