/*
 * Copies quote fields from STKItem snapshots into the StockQuote rows of the inherited items list,
 * pairing them by stock code. updateList writes the deal, the signedChange value, the scaled
 * capital and the volume for every match. updateItem writes only the fields whose flag is true in
 * the code's "updateBundle", and records a short tag per written field in changeFlags.
 */
package app.quote;

import android.os.Bundle;

import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.PriceFormatter;

import java.util.ArrayList;

/**
 * 更新成交、股本、成交量
 */
public class DealCapitalVolumeUpdater extends QuoteTable<StockQuote> {
    /**
     * Turns a numeric string into a long and floors any decimal part: "12.7" gives 12 and "-1.5"
     * gives -2. The value must be non-null and numeric, or contains or the parse call throws.
     */
    private long toLongValue(String value) {
        if(value.contains(".")) {
            return (long) Math.floor(Double.parseDouble(value));
        } else {
            return Long.parseLong(value);
        }
    }

    @Override
    public void updateList(ArrayList<STKItem> stkItem) {
        // Each incoming item updates at most one row, because the break stops at the first row
        // with the same code. Items whose code matches no row are skipped.
        for (int i = 0; i < stkItem.size(); i++) {
            for (int j = 0; j < items.size(); j++) {
                if (stkItem.get(i).code.equals(items.get(j).getStockCode())) {
                    items.get(j).setDelta(PriceFormatter.formatPrice(stkItem.get(i).marketType, stkItem.get(i).deal));
                    items.get(j).setChange(PriceFormatter.formatPrice(stkItem.get(i).marketType, signedChange(stkItem.get(i))));
                    // Capital is floored and then multiplied by 1000 before formatting, so
                    // "1500.9" becomes 1500 and then "1500000".
                    items.get(j).setMarket(PriceFormatter.formatAmount(context, stkItem.get(i).marketType, String.valueOf(toLongValue(stkItem.get(i).capital)*1000)));
                    items.get(j).setVolume(stkItem.get(i).volume);
                    break;
                }
            }
        }
    }

    @Override
    public void updateItem(STKItem item) {
        for (int i = 0; i < items.size(); i++) {
            if (item.code.equals(items.get(i).getStockCode())) {
                Bundle stockCodeBundle = getCodeBundle(item.code);
                Bundle updateBundle = stockCodeBundle.getBundle("updateBundle");
                if(updateBundle != null) {
                    boolean isDeal = updateBundle.getBoolean("DEAL");
                    boolean isUdnPrice = updateBundle.getBoolean("UPDN_PRICE");
                    boolean isCapital = updateBundle.getBoolean("CAPITAL");
                    boolean isVolume = updateBundle.getBoolean("VOLUME");

                    if (isDeal) {
                        items.get(i).setDelta(PriceFormatter.formatPrice(item.marketType, item.deal));
                        changeFlags.add("d");
                    }
                    if (isUdnPrice) {
                        items.get(i).setChange(PriceFormatter.formatPrice(item.marketType, signedChange(item)));
                        changeFlags.add("chg");
                    }
                    if (isCapital) {
                        items.get(i).setMarket(PriceFormatter.formatAmount(context, item.marketType, String.valueOf(toLongValue(item.capital)*1000)));
                        changeFlags.add("m");
                    }
                    if(isVolume){
                        items.get(i).setVolume(item.volume);
                        changeFlags.add("v");
                    }
                }
            }
        }
    }
}
