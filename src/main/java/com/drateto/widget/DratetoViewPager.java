/*
 * Wraps ViewPager with a switch that, when turned off, keeps the pager out of touch handling, so
 * only code can turn pages.
 */
package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager whose swiping can be turned off (setPagingEnabled(false)); pages then change only
 * through setCurrentItem.
 */
public class DratetoViewPager extends ViewPager {
	private boolean pagingEnabled = true;

	public DratetoViewPager(Context context) {
		super(context);
	}

	public DratetoViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPagingEnabled(boolean enabled) {
		this.pagingEnabled = enabled;
	}

	public boolean isPagingEnabled() {
		return pagingEnabled;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// With paging off, super is never reached, so the pager takes no touches from its children
		// and never moves.
		return pagingEnabled && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Returning false while paging is off leaves each event unconsumed, so it passes on.
		return pagingEnabled && super.onTouchEvent(ev);
	}
}
