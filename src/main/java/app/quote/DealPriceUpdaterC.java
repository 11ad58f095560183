/*
 * Keeps the deal and signedChange fields of StockQuote rows in the inherited items list in step
 * with STKItem data of the same code. A full refresh through updateList sets both fields.
 * updateItem reads the "DEAL" and "UPDN_PRICE" flags from the code's "updateBundle", sets only the
 * flagged fields and tags each one in changeFlags.
 */
package app.quote;

import android.os.Bundle;

import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.PriceFormatter;

import java.util.ArrayList;

/**
 * 更新成交
 */
public class DealPriceUpdaterC extends QuoteTable<StockQuote> {
    @Override
    public void updateList(ArrayList<STKItem> stkItem) {
        // Work grows with incoming items times rows, since every item scans the row list from the
        // start. An empty list on either side writes nothing.
        for (int i = 0; i < stkItem.size(); i++) {
            for (int j = 0; j < items.size(); j++) {

                if (stkItem.get(i).code.equals(items.get(j).getStockCode())) {
                    items.get(j).setDelta(PriceFormatter.formatPrice(stkItem.get(i).marketType, stkItem.get(i).deal));
                    items.get(j).setChange(PriceFormatter.formatPrice(stkItem.get(i).marketType, signedChange(stkItem.get(i))));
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
                    if (isDeal) {
                        items.get(i).setDelta(PriceFormatter.formatPrice(item.marketType,
                                item.deal));
                        changeFlags.add("d");
                    }
                    // Tags follow the order of the checks, so when both flags are set changeFlags
                    // receives "d" before "chg".
                    if (isUdnPrice) {
                        items.get(i).setChange(PriceFormatter.formatPrice(item.marketType, signedChange(item)));
                        changeFlags.add("chg");
                    }
                }
            }
        }
    }
}
