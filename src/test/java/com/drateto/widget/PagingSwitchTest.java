package com.drateto.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.widget.ScrollerCompat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * While a chart takes the touches (crosshair shown), the stock pages switch their pager and
 * scroll view off (setPagingEnabled(false)): they then take no touch; the finance list's column
 * strips follow the one scroller they share.
 */
@RunWith(RobolectricTestRunner.class)
public class PagingSwitchTest {
	private Activity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private static MotionEvent event(int action, float y) {
		long now = SystemClock.uptimeMillis();
		return MotionEvent.obtain(now, now, action, 10, y, 0);
	}

	@Test
	public void aSwitchedOffPagerOrScrollViewTakesNoTouch() {
		DratetoViewPager pager = new DratetoViewPager(activity);
		StockDetailScrollView scroll = new StockDetailScrollView(activity);
		View tall = new View(activity);
		tall.setMinimumHeight(2000);
		scroll.addView(tall);
		scroll.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
		scroll.layout(0, 0, 100, 300);

		assertTrue(scroll.onTouchEvent(event(MotionEvent.ACTION_DOWN, 200)));

		pager.setPagingEnabled(false);
		scroll.setPagingEnabled(false);
		assertFalse(pager.onInterceptTouchEvent(event(MotionEvent.ACTION_DOWN, 200)));
		assertFalse(pager.onTouchEvent(event(MotionEvent.ACTION_DOWN, 200)));
		assertFalse(scroll.onInterceptTouchEvent(event(MotionEvent.ACTION_DOWN, 200)));
		assertFalse(scroll.onTouchEvent(event(MotionEvent.ACTION_DOWN, 200)));

		scroll.setPagingEnabled(true);
		assertTrue(scroll.onTouchEvent(event(MotionEvent.ACTION_DOWN, 200)));
	}

	@Test
	public void theScrollViewReportsWhereItScrolledTo() {
		StockDetailScrollView scroll = new StockDetailScrollView(activity);
		final int[] reported = {-1};
		scroll.setScrollViewListener(new StockDetailScrollView.ScrollViewListener() {
			@Override
			public void onScrollChanged(StockDetailScrollView view, int x, int y, int oldX, int oldY) {
				reported[0] = y;
			}
		});
		View content = new View(activity);
		content.setMinimumHeight(2000);
		scroll.addView(content);
		scroll.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
		scroll.layout(0, 0, 100, 300);
		scroll.scrollTo(0, 450);
		assertEquals(450, reported[0]);
	}

	@Test
	public void columnStripsFollowTheirSharedScroller() {
		ScrollerCompat scroller = ScrollerCompat.create(activity);
		FinanceDataLayout title = new FinanceDataLayout(activity);
		FinanceDataLayout row = new FinanceDataLayout(activity);
		title.setScroller(scroller);
		row.setScroller(scroller);
		title.initLayout();
		row.initLayout();
		// A fling of 270 px over 100 ms, drawn frame by frame: the title and the row each take
		// the scroller's position when they draw.
		scroller.startScroll(0, 0, 270, 0, 100);
		SystemClock.sleep(40);
		title.computeScroll();
		row.computeScroll();
		assertEquals(title.getScrollX(), row.getScrollX());
		SystemClock.sleep(100);
		// The title's draw takes the last step; the row still ends where the fling ends.
		title.computeScroll();
		row.computeScroll();
		assertEquals(270, title.getScrollX());
		assertEquals(270, row.getScrollX());
		// Afterwards the strips keep where their owner scrolls them.
		row.scrollTo(30, 0);
		row.computeScroll();
		assertEquals(30, row.getScrollX());
	}
}
