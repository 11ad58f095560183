package com.drateto.trade.widget;

/**
 * The option pop-ups of the price detail and order pages. A model (PopOptionModel, DualPopOption)
 * names the kind of pop-up it is shown in.
 */
public class PopOption {

	public enum StyleType {
		/** a list of items, one of them selected */
		LIST,
		/** a price list with its tick units */
		PRICE,
		/** a primary and an alternate set of texts and values */
		DUAL
	}
}
