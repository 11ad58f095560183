/*
 * Pairs one STKItem with its chart data and a list of child Bundles; the adapter reads those
 * children as alert rows. The stock code is stored as the item key when the item is built.
 * mergeChartData extends the stored series with newer points.
 */
package app.alert.diagram;

import android.os.Bundle;

import com.drateto.variable.object.ChartData;
import com.drateto.variable.object.STKItem;

import java.util.ArrayList;
import java.util.List;

import listmodel.ListItem;

public class DiagramItem implements ListItem {
    public STKItem item;
    private ChartData chartData;
    private List<Bundle> bundles = new ArrayList<>();

    private String key;
    public DiagramItem(STKItem stkItem, List<Bundle> bundles) {
        this.item = stkItem;
        // Replaces the default empty list; passing null leaves getChildren returning null, which
        // the adapter checks before searching children.
        this.bundles = bundles;
        if (this.item != null) {
            this.key = item.stockCode;
        }
    }
    @Override
    public boolean isExpandable() {
        return false;
    }

    @Override
    public List<?> getChildren() {
        return this.bundles;
    }

    public ChartData getChartData() {
        return chartData;
    }

    public String getKey() {
        return key;
    }

    public void setChartData(ChartData chartData) {
        this.chartData = chartData;
    }

    public void setBundles(List<Bundle> bundles) {
        this.bundles = bundles;
    }

    public void mergeChartData(ChartData data) {
        // Requires setChartData to have been called, since chartData is read directly. The range
        // only widens, while period and dates are taken from the incoming data.
        if (data.maxValue > chartData.maxValue) {
            chartData.maxValue = data.maxValue;
        }

        if (data.minValue < chartData.minValue) {
            chartData.minValue = data.minValue;
        }

        chartData.period = data.period;
        chartData.startDate = data.startDate;
        chartData.endDate = data.endDate;

        if ((data.xValues != null) && (data.yValues != null)) {
            if ((this.chartData.xValues.size() > 0) && (this.chartData.yValues.size() > 0)) {
                // Appends only points whose x is past the current last x, which grows as points
                // are added. Existing x [1,2,3] with incoming [2,3,4,5] appends 4 and 5 with their
                // y values. Incoming [5,4] appends only 5, because 4 is no longer past the end.
                for (int i = 0, j = data.xValues.size(); i < j; i++) {
                    int x = data.xValues.get(i);
                    if (x > this.chartData.xValues.get(this.chartData.xValues.size() - 1)) {
                        this.chartData.xValues.add(data.xValues.get(i));
                        this.chartData.yValues.add(data.yValues.get(i));
                    }
                }
            }
            else {
                this.chartData.xValues.addAll(data.xValues);
                this.chartData.yValues.addAll(data.yValues);
            }
        }
    }
}
