package com.drateto.securities.object;

/**
 * State of the order being prepared that helpers read without a reference to its screen.
 */
public class TradeState {
    /** Code of the product on the order screen. */
    public static String currentStockCode = "";
}
