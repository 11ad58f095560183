package app.vallavio;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.pellaza.R;

/**
 * One card of the trend chart row (TrendChartAdapter): the chart of the slot's stock in its
 * container, the add icon of an empty slot, the remove icon and the tap area over the chart.
 */
public class TrendChartItem extends RecyclerView.ViewHolder {
    public final TrendChart chart;
    public final ViewGroup chartContainer;
    public final View addIcon;
    public final View removeIcon;
    public final View selectionOverlay;

    public TrendChartItem(View view) {
        super(view);
        chartContainer = view.findViewById(R.id.trend_diagram);
        addIcon = view.findViewById(R.id.empty_view);
        removeIcon = view.findViewById(R.id.iv_remove);
        selectionOverlay = view.findViewById(R.id.view_selection);
        chart = new TrendChart();
        chartContainer.addView(chart.createView(view.getContext(), chartContainer));
    }
}
