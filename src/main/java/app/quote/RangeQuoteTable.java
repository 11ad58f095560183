/*
 * Updates a quote table's rows from the stock items that share their code. A batch via updateList
 * rewrites price, change, percent and volume unconditionally. A single item via updateItem
 * rewrites only the fields whose flags (DEAL, UPDN_PRICE, RANGE, VOLUME) are true in the bundle
 * stored for its code, and appends the matching marker to changeFlags.
 */
package app.quote;

import android.os.Bundle;

import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.PriceFormatter;

import java.util.ArrayList;

public class RangeQuoteTable extends QuoteTable<StockQuote>{

    @Override
    public void updateList(ArrayList<STKItem> datalist) {
        for(int i=0; i<datalist.size(); i++){
            for(int j=0; j<items.size(); j++){
                if(datalist.get(i).code.equals(items.get(j).getStockCode())) {
                    items.get(j).setDelta(PriceFormatter.format(datalist.get(i).marketType, datalist.get(i).dealPrice));
                    items.get(j).setChange(PriceFormatter.format(datalist.get(i).marketType, signedChange(datalist.get(i))));
                    // The "%" is removed, so "2.10%" is kept as "2.10".
                    items.get(j).setChangePercent(datalist.get(i).range.replace("%", ""));
                    items.get(j).setVolume(datalist.get(i).volume);
                    break;
                }
            }
        }
    }

    @Override
    public void updateItem(STKItem item) {
        for(int i=0; i<items.size(); i++) {
            if (item.code.equals(items.get(i).getStockCode())) {
                // The bundle comes from getCodes and holds flags only after storeUpdate has run
                // for this code; a code with no flags leaves its row unchanged.
                Bundle mapper = getCodeBundle(item.code);
                Bundle updateBundle = mapper.getBundle("updateBundle");
                if(updateBundle == null){
                    continue;
                }
                if (updateBundle.getBoolean("DEAL")) {
                    items.get(i).setDelta(PriceFormatter.format(item.marketType, item.dealPrice));
                    changeFlags.add("d");
                }
                if (updateBundle.getBoolean("UPDN_PRICE")) {
                    items.get(i).setChange(PriceFormatter.format(item.marketType, signedChange(item)));
                    changeFlags.add("chg");
                }
                // With DEAL and RANGE true and the other flags false, changeFlags gains "d" and
                // then "chgp".
                if (updateBundle.getBoolean("RANGE")) {
                    items.get(i).setChangePercent(item.range.replace("%", ""));
                    changeFlags.add("chgp");
                }
                if (updateBundle.getBoolean("VOLUME")) {
                    items.get(i).setVolume(item.volume);
                    changeFlags.add("v");
                }
            }
        }
    }
}
