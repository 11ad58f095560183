/*
 * Quote table that discards every batch and single-item update, keeping its rows unchanged.
 */
package app.quote;

import com.drateto.variable.object.STKItem;

import java.util.ArrayList;

public class NullExtendedQuoteTable extends QuoteTable<StockQuote>{

    @Override
    public void updateList(ArrayList<STKItem> datalist) {
        return;
    }

    @Override
    public void updateItem(STKItem item) {
        return;
    }
}
