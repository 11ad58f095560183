/*
 * Horizontal scroll view that reports each scroll position change to an optional
 * ScrollViewListener set through setScrollViewListener. The other overrides pass their events
 * straight to HorizontalScrollView.
 */
package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;
import listener.ScrollViewListener;

public class ObservableScrollView2 extends HorizontalScrollView {
	private ScrollViewListener scrollListener;

	protected ObservableScrollView2() {
		super(null);
	}

	public ObservableScrollView2(Context context) {
		super(context);
	}

	public ObservableScrollView2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * The listener is notified after the superclass has handled the change; with no listener set,
	 * scrolling works as in HorizontalScrollView.
	 */
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (scrollListener != null) {
			scrollListener.onScrollViewChanged(this, l, t, oldl, oldt);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The cast of the first child to CachedTableLayout sits in a try block, so a child of
		// another type or any exception still ends in the normal superclass touch handling.
		try {
			CachedTableLayout tb = (CachedTableLayout) this.getChildAt(0); // 拿到內容佈局
			if (ev.getAction() != MotionEvent.ACTION_MOVE || tb == null) {
				ev.getAction();
			}
		} catch (Exception e) { // 不管怎樣還是要讓他執行之前的工作
			return super.onTouchEvent(ev);
		}
		return super.onTouchEvent(ev);
	}

	public void setScrollViewListener(ScrollViewListener scrollViewListener) {
		scrollListener = scrollViewListener;
	}
}
