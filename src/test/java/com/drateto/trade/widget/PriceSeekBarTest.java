package com.drateto.trade.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The order page's price slider steps one stock tick at a time between the limit prices and
 * writes the price at its position into the price field, as StockOrderPage drives it.
 */
@RunWith(RobolectricTestRunner.class)
public class PriceSeekBarTest {
	private PriceSeekBar bar;
	private EditText priceInput;

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		bar = new PriceSeekBar(activity);
		priceInput = new EditText(activity);
	}

	@Test
	public void stepsChangeSizeWhereTheTickTableDoes() {
		bar.setPriceRange("9.50", "10.50");
		// 9.50 .. 9.99 in 0.01 steps (50), then 10.00 .. 10.50 in 0.05 steps (11).
		assertEquals(60, bar.getMax());
		bar.setProgress(49);
		bar.updatePriceText(priceInput);
		assertEquals("9.99", priceInput.getText().toString());
		bar.setProgress(51);
		bar.updatePriceText(priceInput);
		assertEquals("10.05", priceInput.getText().toString());

		bar.setPriceRange("495", "505");
		// 495 .. 499.5 by 0.5 (10 steps), 500 .. 505 by 1 (6 steps).
		assertEquals(15, bar.getMax());
	}

	@Test
	public void limitButtonsAndTypedPricesMoveTheSlider() {
		bar.setPriceRange("9.50", "10.50");
		bar.toLimitUp();
		bar.updatePriceText(priceInput);
		assertEquals("10.50", priceInput.getText().toString());
		bar.toLimitDown();
		bar.updatePriceText(priceInput);
		assertEquals("9.50", priceInput.getText().toString());

		// A typed price off the tick grid lands on the step at or below it.
		bar.syncPrice("10.07");
		assertEquals("10.05", bar.getPrice());
		bar.syncPrice("abc");
		assertEquals("10.05", bar.getPrice());
	}

	@Test
	public void withoutAPriceRangeThePriceFieldIsLeftAlone() {
		priceInput.setText("12.3");
		bar.toLimitUp();
		bar.updatePriceText(priceInput);
		assertEquals("12.3", priceInput.getText().toString());
	}
}
