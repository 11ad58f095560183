package com.drateto.variable.object;

import java.util.ArrayList;

/**
 * Data of the time series chart: the points of the main chart, of the price-volume chart and of
 * the trade chart, each with its value range (top / bottom of the big and of the small chart),
 * and the session times ("count", then "HHmm" starts).
 */
public class TimeSeriesData {
    public int count;
    public String[] sessionTimes = new String[0];
    public ArrayList<TimeSeriesItem> mainItems = new ArrayList<TimeSeriesItem>();
    public float mainTop;
    public float mainBottom;
    public float mainSubTop;
    public float mainSubBottom;
    public ArrayList<TimeSeriesItem> priceVolumeItems = new ArrayList<TimeSeriesItem>();
    public float priceVolumeTop;
    public float priceVolumeBottom;
    public float priceVolumeSubTop;
    public float priceVolumeSubBottom;
    public ArrayList<TimeSeriesItem> tradeItems = new ArrayList<TimeSeriesItem>();
    public float tradeTop;
    public float tradeBottom;
    public float tradeSubTop;
    public float tradeSubBottom;
}
