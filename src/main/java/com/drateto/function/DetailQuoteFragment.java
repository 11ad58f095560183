/*
 * Shows a label column beside a value column for one stock item, with the views built in code.
 * onCreate picks the item, onCreateView builds one row per label and keeps the value views, and
 * updateView fills them. setItem and onQuoteChanged swap the item and refill the values, so the
 * item and the value views are the state they share. updateView does nothing until both exist, so
 * it does not matter whether the item or the views come first.
 */
package com.drateto.function;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.PriceFormatter;
import com.pellaza.R;

import constants.PrefKeys;
import intent.AccessChecker;
import theme.StockColors;

/**
 * The detailed quote page of the stock detail: one row a value (deal, change, range, limits, best
 * bid and ask, average, volume, time) of the page's stock. The stock comes from the composite
 * page's bundle (CompositeKey) or the "stkItem" argument, and follows the page as it changes.
 */
public class DetailQuoteFragment extends BaseFragment {
    private STKItem item;
    private TextView[] values;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        STKItem fromArgs = pageArgs.getParcelable("stkItem");
        // The composite bundle is looked up only when the arguments carry CompositeKey, and its
        // item wins over the "stkItem" argument.
        Bundle composite = pageArgs.containsKey("CompositeKey") ? AccessChecker.getCompositeBundle(compositeKey) : null;
        STKItem fromComposite = composite == null ? null : (STKItem) composite.getParcelable(PrefKeys.STK_ITEM);
        item = fromComposite != null ? fromComposite : fromArgs;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String[] labels = getResources().getStringArray(R.array.detail_quote_labels);
        LinearLayout list = new LinearLayout(getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        // There is one value view per label. updateView bounds its loop by both this array and its
        // text list, so a label array of another length leaves extra rows blank or extra texts
        // unused instead of overflowing.
        values = new TextView[labels.length];
        for (int i = 0; i < labels.length; i++) {
            LinearLayout row = new LinearLayout(getContext());
            row.setOrientation(LinearLayout.HORIZONTAL);
            // setPadding takes pixels, so this spacing does not scale with screen density.
            row.setPadding(16, 8, 16, 8);
            TextView label = new TextView(getContext());
            label.setText(labels[i]);
            label.setTextColor(Color.LTGRAY);
            row.addView(label, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            values[i] = new TextView(getContext());
            values[i].setGravity(Gravity.END);
            values[i].setTextColor(Color.WHITE);
            row.addView(values[i], new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            list.addView(row);
        }
        ScrollView scroll = new ScrollView(getContext());
        // the detail's page scrolls too: a drag on the table scrolls the table first
        scroll.setNestedScrollingEnabled(true);
        scroll.setBackgroundColor(Color.BLACK);
        scroll.addView(list);
        // Fills the values now in case the item arrived before the views existed.
        updateView();
        return scroll;
    }

    @Override
    public void setItem(STKItem item) {
        if (item != null) {
            this.item = item;
            updateView();
        }
    }

    @Override
    public void onQuoteChanged(STKItem item, STKItem update) {
        // The update is preferred; the first item is only a fallback when no update comes.
        setItem(update != null ? update : item);
    }

    @Override
    public void updateView() {
        if (values == null || item == null) {
            return;
        }
        String market = item.marketType;
        // Flags "+" and "*" give a plus sign, and "-" and "/" give a minus sign. Any other flag,
        // null included, gives no sign, so a change of "0.5" with flag "-" shows as "-" followed
        // by the formatted 0.5.
        String sign = "+".equals(item.upDownFlag) || "*".equals(item.upDownFlag) ? "+"
                : "-".equals(item.upDownFlag) || "/".equals(item.upDownFlag) ? "-" : "";
        // Texts pair with labels by index (0 deal, 1 change, 2 change percent, and so on), so this
        // order has to follow the label array.
        String[] texts = {
                price(market, item.deal),
                TextUtils.isEmpty(item.upDownPrice) ? "--" : sign + price(market, item.upDownPrice),
                TextUtils.isEmpty(item.changePercent) ? "--" : sign + item.changePercent + "%",
                price(market, item.yClose),
                price(market, item.hi != null ? item.hi : item.high),
                price(market, item.low),
                price(market, item.upPrice),
                price(market, item.downPrice),
                price(market, item.buy),
                price(market, item.sell),
                price(market, item.averagePrice),
                TextUtils.isEmpty(item.volume) ? "--" : item.volume,
                TextUtils.isEmpty(item.time) ? "--" : item.time,
        };
        int color = StockColors.getItemColor(item);
        for (int i = 0; i < values.length && i < texts.length; i++) {
            values[i].setText(texts[i]);
            // Only the first three rows take the item's colour; the rest keep the white set when
            // the rows were built.
            if (i < 3) {
                values[i].setTextColor(color);
            }
        }
    }

    /**
     * A missing value shows "--"; if the formatter gives back nothing, the raw value is shown
     * instead.
     */
    private static String price(String market, String value) {
        if (TextUtils.isEmpty(value)) {
            return "--";
        }
        String text = PriceFormatter.formatPrice(market, value);
        return TextUtils.isEmpty(text) ? value : text;
    }
}
