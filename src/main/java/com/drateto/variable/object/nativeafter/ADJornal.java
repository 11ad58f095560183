package com.drateto.variable.object.nativeafter;

/**
 * A dated event of a stock's journal.
 */
public class ADJornal {
    public String date;
    public String event;
}
