package observer;

import com.drateto.variable.object.STKItem;

/**
 * The last stock data a stock screen kept for its pages (data, the item, its key and whether it
 * still holds); the stock detail screen empties it when its view goes.
 */
public class StockCache {
    public static Object cacheData;
    public static STKItem cacheItem;
    public static String cacheKey;
    public static boolean cacheValid;
    public static Object cacheExtra;
}
