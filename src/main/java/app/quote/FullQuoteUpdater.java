/*
 * Copies incoming STKItem quote data into StockQuote rows of the inherited items list, matched by
 * stock code. updateList overwrites deal, signed change, percent and volume for each match, while
 * updateItem overwrites only the fields its update bundle flags and logs each one in changeFlags.
 */
package app.quote;

import android.os.BaseBundle;

import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.PriceFormatter;

import java.util.ArrayList;

public class FullQuoteUpdater extends QuoteTable<StockQuote> {

	@Override
	public void updateList(ArrayList<STKItem> updItems) {
		for (int i = 0; i < updItems.size(); i++) {
			for (int j = 0; j < items.size(); j++) {
				// Only the first row with a matching code is refreshed, because of the break
				// below.
				if (updItems.get(i).code.equals(items.get(j).getStockCode())) {
					items.get(j).setDelta(PriceFormatter.formatPrice(updItems.get(i).formatType, updItems.get(i).deal));
					items.get(j).setChange(PriceFormatter.formatPrice(updItems.get(i).formatType, signedChange(updItems.get(i))));
					// Percent signs are stripped before storing, so "+1.25%" becomes "+1.25".
					items.get(j).setChangePercent(updItems.get(i).range.replace("%", ""));
					items.get(j).setVolume(updItems.get(i).volume);
					break;
				}
			}
		}
	}

	@Override
	public void updateItem(STKItem item) {
		for (int i = 0; i < items.size(); i++) {
			// There is no break here, so every row sharing the code is refreshed.
			if (item.code.equals(items.get(i).getStockCode())) {
				BaseBundle update_bundle = getCodeBundle(item.code).getBundle("updateBundle");

				if (update_bundle != null) {
					// BaseBundle.getBoolean returns false for an absent key, so any field that is
					// not flagged keeps its old value.
					if (update_bundle.getBoolean("DEAL")) {
						items.get(i).setDelta(PriceFormatter.formatPrice(item.formatType, item.deal));
						changeFlags.add("d");
					}
					if (update_bundle.getBoolean("UPDN_PRICE")) {
						items.get(i).setChange(PriceFormatter.formatPrice(item.formatType, signedChange(item)));
						changeFlags.add("chg");
					}
					if (update_bundle.getBoolean("RANGE")) {
						items.get(i).setChangePercent(item.range.replace("%", ""));
						changeFlags.add("chgp");
					}
					if (update_bundle.getBoolean("VOLUME")) {
						items.get(i).setVolume(item.volume);
						changeFlags.add("v");
					}
				}
			}
		}
	}
}
