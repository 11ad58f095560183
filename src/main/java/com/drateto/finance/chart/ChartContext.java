package com.drateto.finance.chart;

import android.app.Application;

/** What the chart drawing needs from the app: the application (for resources) and the chart version in use. */
public class ChartContext {
    public static Application application;
    public static int chartVersionType;
}
