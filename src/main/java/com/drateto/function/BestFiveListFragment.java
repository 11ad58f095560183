/*
 * Shows the bid and ask prices of the stock in its arguments as text rows, one row per level up to
 * LimitCount (5 when absent). A new or cleared stock and each frame update rebuild every row; a
 * quote update is first merged into the held item, then the rows are rebuilt through runOnUi.
 */
package com.drateto.function;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.StringUtil;

/**
 * Compact best five list of the dual pane and classic layouts: LimitCount rows (3 or 5) of
 * bid price and ask price of the STKItem in its arguments.
 */
public class BestFiveListFragment extends BaseFragment {

    private STKItem stkItem;
    private LinearLayout rowsLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        stkItem = args.getParcelable("stkItem");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_quote_rows, container, false);
        ((TextView) view.findViewById(R.id.quote_rows_title)).setText(R.string.best_five_list_title);
        rowsLayout = (LinearLayout) view.findViewById(R.id.quote_rows_list);
        showRows();
        return view;
    }

    /**
     * A level's entry from the price array when present and non-null; otherwise level 0 falls back
     * to the single best price and deeper levels are empty, e.g. a three-entry array at level 4
     * gives "".
     */
    private static String price(String[] prices, String best, int level) {
        if (prices != null && level < prices.length && prices[level] != null) {
            return prices[level];
        }
        return level == 0 && best != null ? best : "";
    }

    private void showRows() {
        // Before onCreateView there is no layout, so earlier changes are only kept in stkItem and
        // drawn when the view is made.
        if (rowsLayout == null) {
            return;
        }
        // Rows are removed before the null check so that a cleared stock leaves an empty list.
        rowsLayout.removeAllViews();
        if (stkItem == null) {
            return;
        }
        int limit = args.getInt("LimitCount", 5);
        for (int i = 0; i < limit; i++) {
            TextView text = new TextView(rowsLayout.getContext());
            text.setText(price(stkItem.buyPrices, stkItem.buy, i) + "  |  " + price(stkItem.sellPrices, stkItem.sell, i));
            rowsLayout.addView(text);
        }
    }

    @Override
    public void onStkItemChanged(STKItem item) {
        stkItem = item;
        showRows();
    }

    @Override
    public void onStkItemCleared() {
        stkItem = null;
        showRows();
    }

    @Override
    public void onQuoteChanged(STKItem item, STKItem update) {
        // Merges the update into the held item only when both exist.
        if (stkItem != null && update != null) {
            StringUtil.updateStkItem(stkItem, update, Boolean.TRUE);
        }
        runOnUi(this::showRows);
    }

    @Override
    public void onFrameUpdate() {
        showRows();
    }
}
