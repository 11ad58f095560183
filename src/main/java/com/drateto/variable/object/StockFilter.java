package com.drateto.variable.object;

import android.content.Context;
import android.text.TextUtils;

import com.pellaza.R;

import java.util.Arrays;

/**
 * Classifies products by their market type (see STKItem for the codes) and tells which quote
 * features apply to them. The lists that depend on the product (fixed-range sub-markets,
 * excluded markets and codes, dealer data markets) are string-array resources.
 */
public class StockFilter {
    /** Shown (and compared) where a price or quantity has no value. */
    public static final String NO_VALUE = "--";

    private static boolean in(String value, String... values) {
        return value != null && Arrays.asList(values).contains(value);
    }

    private static boolean inArray(Context context, int arrayId, String value) {
        if (context == null || value == null) {
            return false;
        }
        return Arrays.asList(context.getResources().getStringArray(arrayId)).contains(value);
    }

    private static boolean present(String value) {
        return !TextUtils.isEmpty(value) && !value.equals(NO_VALUE);
    }

    public static boolean isStock(String marketType) {
        return in(marketType, STKItem.MARKET_LISTED, STKItem.MARKET_OTC, STKItem.MARKET_EMERGING);
    }

    public static boolean isFutures(String marketType) {
        return in(marketType, STKItem.MARKET_FUTURES);
    }

    public static boolean isOptions(String marketType) {
        return in(marketType, STKItem.MARKET_OPTIONS);
    }

    public static boolean isOverseasFutures(String marketType) {
        return in(marketType, STKItem.MARKET_OVERSEAS_FUTURES);
    }

    public static boolean isHkStock(String marketType) {
        return in(marketType, STKItem.MARKET_HONG_KONG);
    }

    public static boolean isUsStock(String marketType) {
        return in(marketType, "11", "12", "13");
    }

    public static boolean isChinaStock(String marketType) {
        return in(marketType, STKItem.MARKET_SHANGHAI, STKItem.MARKET_SHENZHEN);
    }

    public static boolean isHK(String marketType) {
        return isHkStock(marketType);
    }

    public static boolean isUS(String marketType) {
        return isUsStock(marketType);
    }

    public static boolean isCN(String marketType) {
        return isChinaStock(marketType);
    }

    /** Listed, OTC and emerging stocks that are not indexes: the intraday chart has an average price line. */
    public static boolean isRdxItem(STKItem item) {
        return item != null && isStock(item.marketType) && !"ZZ".equals(item.subMarket);
    }

    /**
     * The intraday chart can switch between the up/down (limit) and the high/low price axis: stocks
     * with price limits, that is listed, OTC and emerging stocks that are not indexes.
     */
    public static boolean supportsPriceType(STKItem item) {
        return isRdxItem(item) && item.error == null;
    }

    /** The item has its limit-up and limit-down prices (upPrice, downPrice). */
    public static boolean hasLimitPrice(STKItem item) {
        return item != null && present(item.upPrice) && present(item.downPrice);
    }

    /** The item has its limit-up and limit-down prices (limitUpPrice, limitDownPrice). */
    public static boolean hasLimitPrices(STKItem item) {
        return item != null && present(item.limitUpPrice) && present(item.limitDownPrice);
    }

    /** The item's limits are real price limits: it has them and is not an index. */
    public static boolean hasRealUpDown(STKItem item) {
        return hasLimitPrice(item) && !STKItem.isIndex(item);
    }

    public static boolean isFixedRangeSubMarket(Context context, String subMarket) {
        return inArray(context, R.array.fixed_range_sub_markets, subMarket);
    }

    /** Markets without dealer entry and exit data. */
    public static boolean isExcluded(Context context, String marketType) {
        return inArray(context, R.array.dealer_excluded_markets, marketType);
    }

    public static boolean isExcludedCode(Context context, String code) {
        return inArray(context, R.array.excluded_codes, code);
    }

    public static boolean isDealerSupported(Context context, String marketType) {
        return inArray(context, R.array.dealer_markets, marketType);
    }
}
