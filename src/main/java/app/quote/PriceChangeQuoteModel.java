/*
 * Refreshes only the change column of StockQuote rows. The value comes from signedChange and is
 * formatted by PriceFormatter for the item's market type.
 */
package app.quote;

import android.os.BaseBundle;

import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.PriceFormatter;

import java.util.ArrayList;

public class PriceChangeQuoteModel extends QuoteTable<StockQuote> {
    @Override
    public void updateList(ArrayList<STKItem> stkItem) {
        for (int j = 0; j < stkItem.size(); j++) {
            for (int i = 0; i < this.items.size(); i++) {
                // The break stops at the first row that has the same code.
                if (stkItem.get(j).code.equals(this.items.get(i).getStockCode())) {
                    this.items.get(i).setChange(PriceFormatter.format(stkItem.get(j).marketType, signedChange(stkItem.get(j))));
                    break;
                }
            }
        }
    }

    @Override
    public void updateItem(STKItem stkItem) {
        for (int i = 0; i < this.items.size(); i++) {
            if (stkItem.code.equals(this.items.get(i).getStockCode())) {
                BaseBundle bundle = getCodeBundle(stkItem.code).getBundle("updateBundle");
                // A change is applied and recorded as chg only when the code's update bundle
                // exists and has UPDN_PRICE set.
                if (bundle != null && bundle.getBoolean("UPDN_PRICE")) {
                    this.items.get(i).setChange(PriceFormatter.format(stkItem.marketType, signedChange(stkItem)));
                    this.changeFlags.add("chg");
                }
            }
        }
    }
}
