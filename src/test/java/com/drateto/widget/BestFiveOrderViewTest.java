/*
 * Checks how taps on the best-five price view reach its listener. The view is laid out at a fixed
 * 200 by 120 pixels with a 20 px title row and five 20 px rows, bids in the left half and asks in
 * the right. Each tap is a down and an up at one point. The listener records the side, level and
 * price in a string so each test can compare it or find it still null. Taps on titles, on empty
 * levels, or while the view is not on the order page produce no callback.
 */
package com.drateto.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.drateto.variable.object.STKItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A tap on the order page's best five prices hands the tapped price to the page: a bid to
 * onBuyClick, an ask to onSellClick, with its level.
 */
@RunWith(RobolectricTestRunner.class)
public class BestFiveOrderViewTest {
	private BestFiveOrderView view;
	private STKItem item;
	/**
	 * Holds the last callback as "side level price"; it stays null until a tap reaches the
	 * listener.
	 */
	private String last;

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		view = new BestFiveOrderView(activity);
		view.setTopHeight(20);
		view.setTextSize(16);
		view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY));
		// Fixes the geometry the taps rely on: 20 + 5 × 20 = 120 px tall, with x 50 on the bid
		// side and x 150 on the ask side.
		view.layout(0, 0, 200, 120);
		item = new STKItem();
		item.buyPrices = new String[]{"100.5", "100.0", "99.5", "99.0", "98.5"};
		// Only three asks are given, so ask levels 3 and 4 are empty.
		item.sellPrices = new String[]{"101.0", "101.5", "102.0"};
		view.setOnBuySellClick(new BestFiveOrderView.OnBuySellClickListener() {
			@Override
			public void onBuyClick(STKItem stock, int index, String price) {
				last = "buy " + index + " " + price;
			}

			@Override
			public void onSellClick(STKItem stock, int index, String price) {
				last = "sell " + index + " " + price;
			}
		});
	}

	private void tap(float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Down and up at the same point 50 ms apart, read as a single tap.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void aTappedPriceGoesToTheOrderPage() {
		view.setIsOrderPage(true);
		view.setStockItem(item, false);
		// Five rows of 20 px under the 20 px title: row 2 runs from y 60 to 80.
		tap(50, 70);
		assertEquals("buy 2 99.5", last);
		// y 30 falls in row 0 (20 to 40) on the ask side, the best ask at 101.0.
		tap(150, 30);
		assertEquals("sell 0 101.0", last);
	}

	@Test
	public void titlesEmptyLevelsAndOtherPagesTakeNoTap() {
		view.setIsOrderPage(true);
		view.setStockItem(item, false);
		tap(50, 10);
		assertNull(last);
		// The ask side has three levels: level 4 is empty.
		tap(150, 110);
		assertNull(last);

		view.setIsOrderPage(false);
		tap(50, 70);
		assertNull(last);
	}

	@Test
	public void tenLevelsForFutures() {
		// Stage mode 3 alone gives ten levels; mode 2 gives ten only once showTenPrice is set.
		view.setStageMode(3);
		assertEquals(10, view.getLevelCount());
		view.setStageMode(2);
		view.setShowTenPrice(true);
		assertEquals(10, view.getLevelCount());
	}
}
