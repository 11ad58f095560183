/*
 * Quote table that ignores list and single-item updates, leaving its rows exactly as they are.
 */
package app.quote;

import com.drateto.variable.object.STKItem;

import java.util.ArrayList;

public class NoopRankModel extends QuoteTable<StockQuote> {
    @Override
    public void updateList(ArrayList<STKItem> stkItem) {
    }

    @Override
    public void updateItem(STKItem stkItem) {
    }
}
