package com.drateto.variable.object.nativeafter;

/**
 * A year's dividend of a stock: cash, surplus and reserve stock dividends and their total.
 */
public class NativeDividenditem {
    public String date;
    public String rentYear;
    public String cash;
    public String surplus;
    public String reserve;
    public String total;
}
