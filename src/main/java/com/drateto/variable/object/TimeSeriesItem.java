package com.drateto.variable.object;

/**
 * One point of a time series chart: its time and values.
 */
public class TimeSeriesItem {
    public float hour;
    public float minute;
    public float average;
    public float high;
    public float low;
    public float subValue;
}
