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

		/** The touch steps of a sideways drag: down, each move (by how far the strips go), up or cancel. */
		default void onTouchDown(float x, float y) {
		}

		default void onSliding(int deltaX) {
		}

		default void onHorizontalScroll(int deltaX, String isXPlus) {
		}

		default void onHorizontalFling(int velocityX, String isXPlus) {
		}

		default void onSlidingStop() {
		}

		default void onSlidingEnd() {
		}

		default void onTouchUp(float x, float y) {
		}

		default void onTouchCancel() {
		}
	}

	private SlidingListener slidingListener;
	private float lastTouchX;
	private float downX;
	private float downY;
	private boolean sliding;

	private GestureDetector gestureDetector;
	private boolean pullDownEnabled;

	public FinanceListExpanableListView(Context context) {
		super(context);
	}

	public FinanceListExpanableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnSlidingListener(Context context, final SlidingListener listener) {
		slidingListener = listener;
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
				listener.onHorizontalFling((int) velocityX, velocityX < 0 ? "X+" : "X-");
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
		if (slidingListener != null) {
			followDrag(ev);
		}
		if (gestureDetector != null && gestureDetector.onTouchEvent(ev)) {
			return true;
		}
		return super.onTouchEvent(ev);
	}

	/** A sideways drag moves the rows' column strips with the finger (a move to the left scrolls them on). */
	private void followDrag(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastTouchX = ev.getX();
			downY = ev.getY();
			sliding = false;
			slidingListener.onTouchDown(downX, downY);
			break;
		case MotionEvent.ACTION_MOVE:
			if (!sliding && Math.abs(ev.getX() - downX) > Math.abs(ev.getY() - downY)) {
				sliding = true;
			}
			if (sliding) {
				int delta = (int) (lastTouchX - ev.getX());
				lastTouchX = ev.getX();
				slidingListener.onSliding(delta);
				slidingListener.onHorizontalScroll(delta, delta > 0 ? "X+" : "X-");
			}
			break;
		case MotionEvent.ACTION_UP:
			slidingListener.onTouchUp(ev.getX(), ev.getY());
			if (sliding) {
				slidingListener.onSlidingStop();
				slidingListener.onSlidingEnd();
			}
			sliding = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			sliding = false;
			slidingListener.onTouchCancel();
			break;
		default:
			break;
		}
	}
}
