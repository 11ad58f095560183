package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * The stock detail page's vertical scroll view. It keeps the offset its owner last saved
 * (scrollY), tells its ScrollViewListener of each scroll, and while a chart inside it takes the
 * touches (setPagingEnabled(false), e.g. with the crosshair shown) it does not scroll.
 */
public class StockDetailScrollView extends ScrollView {

	public interface ScrollViewListener {
		void onScrollChanged(StockDetailScrollView view, int x, int y, int oldX, int oldY);
	}

	/** The vertical offset the owner keeps for this view (saved and restored with the page). */
	public int scrollY;

	private ScrollViewListener scrollViewListener;
	private boolean pagingEnabled = true;

	public StockDetailScrollView(Context context) {
		super(context);
	}

	public StockDetailScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollViewListener(ScrollViewListener listener) {
		this.scrollViewListener = listener;
	}

	public void setPagingEnabled(boolean enabled) {
		this.pagingEnabled = enabled;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return pagingEnabled && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return pagingEnabled && super.onTouchEvent(ev);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (scrollViewListener != null) {
			scrollViewListener.onScrollChanged(this, l, t, oldl, oldt);
		}
	}
}
