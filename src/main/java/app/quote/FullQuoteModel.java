/*
 * Copies deal price, signed change, change percent and volume from STKItem updates into StockQuote
 * rows, matching rows by stock code. updateList sets every one of these fields on each matched
 * row. updateItem sets only the fields flagged in the code's update bundle and records each one it
 * sets in changeFlags.
 */
package app.quote;

import android.os.BaseBundle;

import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.PriceFormatter;

import java.util.ArrayList;

public class FullQuoteModel extends QuoteTable<StockQuote> {
    @Override
    public void updateList(ArrayList<STKItem> stkItem) {
        for (int j = 0; j < stkItem.size(); j++) {
            for (int i = 0; i < this.items.size(); i++) {
                // The break means only the first row with a matching code is updated. Incoming
                // items with no matching row are skipped.
                if (stkItem.get(j).code.equals(this.items.get(i).getStockCode())) {
                    this.items.get(i).setDelta(PriceFormatter.format(stkItem.get(j).marketType, stkItem.get(j).deal));
                    this.items.get(i).setChange(PriceFormatter.format(stkItem.get(j).marketType, signedChange(stkItem.get(j))));
                    // Every percent sign is removed, so a range of 3.25% is stored as 3.25.
                    this.items.get(i).setChangePercent(stkItem.get(j).range.replace("%", ""));
                    this.items.get(i).setVolume(stkItem.get(j).volume);
                    break;
                }
            }
        }
    }

    @Override
    public void updateItem(STKItem stkItem) {
        for (int i = 0; i < this.items.size(); i++) {
            if (stkItem.code.equals(this.items.get(i).getStockCode())) {
                // Without an update bundle this row is left unchanged. Unlike updateList, this
                // loop has no break, so every row with the code is visited.
                BaseBundle bundle = getCodeBundle(stkItem.code).getBundle("updateBundle");
                if (bundle != null) {
                    if (bundle.getBoolean("DEAL")) {
                        this.items.get(i).setDelta(PriceFormatter.format(stkItem.marketType, stkItem.deal));
                        this.changeFlags.add("d");
                    }
                    if (bundle.getBoolean("UPDN_PRICE")) {
                        this.items.get(i).setChange(PriceFormatter.format(stkItem.marketType, signedChange(stkItem)));
                        this.changeFlags.add("chg");
                    }
                    if (bundle.getBoolean("RANGE")) {
                        this.items.get(i).setChangePercent(stkItem.range.replace("%", ""));
                        this.changeFlags.add("chgp");
                    }
                    if (bundle.getBoolean("VOLUME")) {
                        this.items.get(i).setVolume(stkItem.volume);
                        this.changeFlags.add("v");
                    }
                }
            }
        }
    }
}
