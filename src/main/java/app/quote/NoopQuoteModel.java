/*
 * Quote table that ignores both list and single-item updates, so its rows keep the values they
 * already hold.
 */
package app.quote;

import com.drateto.variable.object.STKItem;

import java.util.ArrayList;

public class NoopQuoteModel extends QuoteTable<StockQuote> {
    @Override
    public void updateList(ArrayList<STKItem> stkItem) {
    }

    @Override
    public void updateItem(STKItem stkItem) {
    }
}
