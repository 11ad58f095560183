package com.drateto.trade.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.SeekBar;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * The order page's price slider. It runs over every valid price from the limit-down to the
 * limit-up price, one stock tick a step (0.01 below 10, 0.05 below 50, 0.1 below 100, 0.5 below
 * 500, 1 below 1000, 5 from 1000 up); reset moves it to the reference price, midway between the
 * limits.
 */
public class PriceSeekBar extends SeekBar {
	private final List<BigDecimal> prices = new ArrayList<BigDecimal>();

	public PriceSeekBar(Context context) {
		this(context, null);
	}

	public PriceSeekBar(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.seekBarStyle);
	}

	public PriceSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setMax(0);
	}

	/** The tick of a listed stock's price. */
	public static BigDecimal tickOf(BigDecimal price) {
		if (price.compareTo(BigDecimal.TEN) < 0) return new BigDecimal("0.01");
		if (price.compareTo(new BigDecimal(50)) < 0) return new BigDecimal("0.05");
		if (price.compareTo(new BigDecimal(100)) < 0) return new BigDecimal("0.1");
		if (price.compareTo(new BigDecimal(500)) < 0) return new BigDecimal("0.5");
		if (price.compareTo(new BigDecimal(1000)) < 0) return BigDecimal.ONE;
		return new BigDecimal(5);
	}

	/** Sets the range from the limit-down to the limit-up price; the slider goes to the reference price. */
	public void setPriceRange(String limitDown, String limitUp) {
		prices.clear();
		try {
			BigDecimal low = new BigDecimal(limitDown.trim());
			BigDecimal high = new BigDecimal(limitUp.trim());
			for (BigDecimal p = low; p.compareTo(high) <= 0; p = p.add(tickOf(p))) {
				prices.add(p);
			}
		} catch (RuntimeException e) {
			prices.clear();
		}
		setMax(Math.max(prices.size() - 1, 0));
		reset();
	}

	/** The price at the slider's position, or null with no range. */
	public String getPrice() {
		if (prices.isEmpty()) {
			return null;
		}
		return prices.get(Math.min(getProgress(), prices.size() - 1)).toPlainString();
	}

	/** Moves the slider to the reference price, the step at the midpoint of the two limits. */
	public void reset() {
		setProgress(getMax() / 2);
		if (!prices.isEmpty()) {
			syncPrice(prices.get(0).add(prices.get(prices.size() - 1)).divide(new BigDecimal(2)).toPlainString());
		}
	}

	public void setEnable(boolean enable) {
		setEnabled(enable);
	}

	/**
	 * side 1 buy, 2 sell, 0 none; colorRes is the colour of that side, which the bar takes.
	 */
	public void setTradeSide(int side, int colorRes) {
		int color = getResources().getColor(colorRes);
		setProgressTintList(ColorStateList.valueOf(color));
		setThumbTintList(ColorStateList.valueOf(color));
		setTag(side);
	}

	/** Moves the slider to the given price (the nearest step at or below it). */
	public void syncPrice(String price) {
		if (prices.isEmpty() || price == null) {
			return;
		}
		BigDecimal value;
		try {
			value = new BigDecimal(price.trim());
		} catch (NumberFormatException e) {
			return;
		}
		int index = 0;
		while (index + 1 < prices.size() && prices.get(index + 1).compareTo(value) <= 0) {
			index++;
		}
		setProgress(index);
	}

	public void toLimitUp() {
		setProgress(getMax());
	}

	public void toLimitDown() {
		setProgress(0);
	}

	/** Writes the price at the slider's position into the price field. */
	public void updatePriceText(EditText priceText) {
		String price = getPrice();
		if (price != null && priceText != null) {
			priceText.setText(price);
			priceText.setSelection(price.length());
		}
	}
}
