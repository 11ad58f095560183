/*
 * Refreshes only the volume of StockQuote rows, copying STKItem.volume as given without any
 * formatting.
 */
package app.quote;

import android.os.BaseBundle;

import com.drateto.variable.object.STKItem;

import java.util.ArrayList;

public class VolumeQuoteModel extends QuoteTable<StockQuote> {
    @Override
    public void updateList(ArrayList<STKItem> stkItem) {
        for (int j = 0; j < stkItem.size(); j++) {
            for (int i = 0; i < this.items.size(); i++) {
                // Only the first row with the matching code is updated.
                if (stkItem.get(j).code.equals(this.items.get(i).getStockCode())) {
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
                BaseBundle bundle = getCodeBundle(stkItem.code).getBundle("updateBundle");
                // A volume change is applied and recorded as v only when the code's update bundle
                // has VOLUME set. Every row with the code is updated.
                if (bundle != null && bundle.getBoolean("VOLUME")) {
                    this.items.get(i).setVolume(stkItem.volume);
                    this.changeFlags.add("v");
                }
            }
        }
    }
}
