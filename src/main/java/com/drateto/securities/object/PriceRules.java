package com.drateto.securities.object;

/**
 * Formats of the price parts typed on the foreign futures order screen.
 */
public class PriceRules {
    /** The numerator of a fractional price: digits only. */
    public static String numericFormat = "^\\d+$";
}
