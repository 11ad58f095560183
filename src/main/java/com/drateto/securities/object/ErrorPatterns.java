package com.drateto.securities.object;

/**
 * Formats an order price must match, by market: checked before an order is sent.
 */
public class ErrorPatterns {
    /** Stocks: up to 5 digits and 2 decimals. */
    public static String stockPattern = "^\\d{1,5}(\\.\\d{1,2})?$";
    /** Domestic futures and options: up to 6 digits and 2 decimals. */
    public static String futuresPattern = "^\\d{1,6}(\\.\\d{1,2})?$";
    /** US stocks (sub-brokerage): up to 6 digits and 4 decimals. */
    public static String usPattern = "^\\d{1,6}(\\.\\d{1,4})?$";
    /** Foreign futures with decimal prices: a sign, up to 8 digits and 7 decimals. */
    public static String osfPattern1 = "^-?\\d{1,8}(\\.\\d{1,7})?$";
    /** Foreign futures with fractional prices: the whole part only (the numerator is asked apart). */
    public static String osfPattern2 = "^-?\\d{1,8}$";
}
