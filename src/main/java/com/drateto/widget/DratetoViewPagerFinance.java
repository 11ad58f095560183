package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * The pager of the finance list pages. The name column (its width set by setColumnNameWidth)
 * stands still: a swipe that starts on it does not turn pages. A swipe to the right on the first
 * page asks for the left menu (LeftMenuListener).
 */
public class DratetoViewPagerFinance extends DratetoViewPager {

	public interface LeftMenuListener {
		void onLeftMenuClick();
	}

	private LeftMenuListener leftMenuListener;
	private int columnNameWidth;
	private float downX;
	private boolean onNameColumn;
	private final int touchSlop;

	public DratetoViewPagerFinance(Context context) {
		this(context, null);
	}

	public DratetoViewPagerFinance(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledPagingTouchSlop();
	}

	public void setColumnNameWidth(int width) {
		this.columnNameWidth = width;
	}

	public void setLeftMenuListener(LeftMenuListener listener) {
		this.leftMenuListener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			onNameColumn = downX < columnNameWidth;
		}
		if (onNameColumn) {
			return false;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_UP && getCurrentItem() == 0 && leftMenuListener != null
				&& ev.getX() - downX > touchSlop * 4) {
			leftMenuListener.onLeftMenuClick();
		}
		return super.onTouchEvent(ev);
	}
}
