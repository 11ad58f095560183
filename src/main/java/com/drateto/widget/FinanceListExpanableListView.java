package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ExpandableListView;

/**
 * The list of a finance list page. A sideways fling is handed to the SlidingListener (which
 * scrolls the column strips) instead of scrolling the list; pulling down past the top reloads
 * only while setPullDownEnable(true).
 */
public class FinanceListExpanableListView extends ExpandableListView {

	public interface SlidingListener {
		void onFling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY, int overX, int overY);
	}

	private GestureDetector gestureDetector;
	private boolean pullDownEnabled;

	public FinanceListExpanableListView(Context context) {
		super(context);
	}

	public FinanceListExpanableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnSlidingListener(Context context, final SlidingListener listener) {
		if (listener == null) {
			gestureDetector = null;
			return;
		}
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (Math.abs(velocityX) <= Math.abs(velocityY)) {
					return false;
				}
				// The strips fling to the left for a leftward swipe, so the velocity turns round.
				listener.onFling((int) e2.getX(), 0, (int) -velocityX, 0, 0, Integer.MAX_VALUE, 0, 0, 0, 0);
				return true;
			}
		});
	}

	public void setPullDownEnable(boolean enable) {
		this.pullDownEnabled = enable;
	}

	public boolean isPullDownEnabled() {
		return pullDownEnabled;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (gestureDetector != null && gestureDetector.onTouchEvent(ev)) {
			return true;
		}
		return super.onTouchEvent(ev);
	}
}
