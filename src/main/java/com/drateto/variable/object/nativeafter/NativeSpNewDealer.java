package com.drateto.variable.object.nativeafter;

/**
 * Main dealers' data of a stock for a date.
 */
public class NativeSpNewDealer {
    public String date;
}
