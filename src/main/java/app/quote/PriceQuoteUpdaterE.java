/*
 * Maps STKItem updates onto StockQuote rows by stock code and rewrites only their signed change,
 * formatted with each item's formatType. updateList does this for every match without flagging it,
 * and updateItem does so only when UPDN_PRICE is set, marking "chg" in changeFlags.
 */
package app.quote;

import android.os.BaseBundle;

import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.PriceFormatter;

import java.util.ArrayList;

public class PriceQuoteUpdaterE extends QuoteTable<StockQuote> {

    @Override
    public void updateList(ArrayList<STKItem> updItems) {
        for (int i = 0; i < updItems.size(); i++) {
            for (int j = 0; j < items.size(); j++) {
                // Only the first row with the matching code gets the new change, because of the
                // break.
                if (updItems.get(i).code.equals(items.get(j).getStockCode())) {
                    items.get(j).setChange(PriceFormatter.formatPrice(updItems.get(i).formatType, signedChange(updItems.get(i))));
                    break;
                }
            }
        }
    }

    @Override
    public void updateItem(STKItem item) {
        for (int i = 0; i < items.size(); i++) {
            // The scan continues after a match, so duplicate codes are each updated.
            if (item.code.equals(items.get(i).getStockCode())) {
                BaseBundle update_bundle = getCodeBundle(item.code).getBundle("updateBundle");

                if (update_bundle != null) {
                    // getBoolean returns false for a missing key, so nothing changes without the
                    // flag.
                    if (update_bundle.getBoolean("UPDN_PRICE")) {
                        items.get(i).setChange(PriceFormatter.formatPrice(item.formatType, signedChange(item)));
                        changeFlags.add("chg");
                    }
                }
            }
        }
    }
}
