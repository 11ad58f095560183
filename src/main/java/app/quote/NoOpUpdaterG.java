/*
 * Updater that ignores every update call, so neither items nor changeFlags is modified through it.
 */
package app.quote;

import com.drateto.variable.object.STKItem;

import java.util.ArrayList;

public class NoOpUpdaterG extends QuoteTable<StockQuote> {
    @Override
    public void updateList(ArrayList<STKItem> stkItem) {
        // NoOp
    }

    @Override
    public void updateItem(STKItem item) {
        // NoOp
    }
}
