package com.drateto.variable.object;

import java.util.ArrayList;

/**
 * A small line chart's data: x positions with their values, the value range and the period
 * shown.
 */
public class ChartData {
    public ArrayList<Integer> xValues = new ArrayList<Integer>();
    public ArrayList<Float> yValues = new ArrayList<Float>();
    public float maxValue = -Float.MAX_VALUE;
    public float minValue = Float.MAX_VALUE;
    public String period = "";
    public String startDate = "";
    public String endDate = "";
}
