package com.drateto.securities.object;

/**
 * Values of the order being placed that order helpers read without a reference to its screen.
 */
public class TradeGlobals {
    /** Stock type of the product on the odd-lot order screen. */
    public static String stockType = "";
}
