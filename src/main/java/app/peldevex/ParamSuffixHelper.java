package app.peldevex;

import com.drateto.finance.chart.ChartContext;

/** The suffix the chart settings are kept under: one set of settings per chart version in use. */
public class ParamSuffixHelper {
    public static String getSuffix() {
        return String.valueOf(ChartContext.chartVersionType);
    }
}
