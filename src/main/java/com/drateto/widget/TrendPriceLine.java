package com.drateto.widget;

import chart.PriceLine;

/**
 * The point of the five-day trend under the crosshair, with the time of its tick.
 */
public class TrendPriceLine extends PriceLine {
	public String time;
}
