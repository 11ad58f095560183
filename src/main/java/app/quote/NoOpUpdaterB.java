/*
 * Placeholder updater: updateList and updateItem ignore their input and leave items and
 * changeFlags unchanged.
 */
package app.quote;

import com.drateto.variable.object.STKItem;

import java.util.ArrayList;

public class NoOpUpdaterB extends QuoteTable<StockQuote> {
    @Override
    public void updateList(ArrayList<STKItem> stkItem) {
        // Do Nothing
    }

    @Override
    public void updateItem(STKItem item) {
        // Do Nothing
    }
}
