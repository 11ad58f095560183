/*
 * Overrides both QuoteTable update entry points with empty bodies, so the displayed quotes stay
 * fixed whatever arrives.
 */
package app.quote;

import com.drateto.variable.object.STKItem;

import java.util.ArrayList;

public class NoOpPriceQuoteUpdaterD extends QuoteTable<StockQuote> {

    @Override
    public void updateList(ArrayList<STKItem> updItems) {
        // do nothing
    }

    @Override
    public void updateItem(STKItem item) {
        // do nothing
    }
}
