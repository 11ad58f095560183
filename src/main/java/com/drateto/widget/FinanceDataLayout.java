package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import androidx.core.widget.ScrollerCompat;

/**
 * The scrolling column strip of a finance list row (and of its title row). All strips of a list
 * share one scroller, so a fling in the list moves the title and every row together.
 */
public class FinanceDataLayout extends LinearLayout {
	private ScrollerCompat scroller;
	private boolean crossExchange;
	private boolean following;

	public FinanceDataLayout(Context context) {
		super(context);
	}

	public FinanceDataLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScroller(ScrollerCompat scroller) {
		this.scroller = scroller;
	}

	/** The strip shows the columns of a cross-exchange list. */
	public void setIsCrossExchange(boolean crossExchange) {
		this.crossExchange = crossExchange;
	}

	public boolean isCrossExchange() {
		return crossExchange;
	}

	/** Lays the columns side by side, centred vertically, and draws the ones scrolled out of the strip. */
	public void initLayout() {
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		setClipChildren(false);
	}

	@Override
	public void computeScroll() {
		if (scroller == null) {
			return;
		}
		if (scroller.computeScrollOffset()) {
			following = true;
			scrollTo(scroller.getCurrX(), 0);
			postInvalidate();
		} else if (following) {
			// Another strip took the last step of the shared fling: this one catches up with its end.
			following = false;
			scrollTo(scroller.getFinalX(), 0);
		}
	}
}
