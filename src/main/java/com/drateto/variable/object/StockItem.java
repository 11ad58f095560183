package com.drateto.variable.object;

/**
 * A product in a push alert setting: its market, code, alert limit and date.
 */
public class StockItem {
    /** The alert key left out of push settings. */
    public static String skipKey = "NONE";

    public String marketId = "";
    public String stockId = "";
    public String limit = "";
    public String date = "";
}
