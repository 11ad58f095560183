package core;

import android.content.Context;

import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.object.UserInfo;

import java.util.Hashtable;
import java.util.Map;

/**
 * The values of an order telegram: the order's own values (TradeInfo), the user's, the product's and the
 * device's, then the page's own values, which win. TPParameters picks the fields its lists name from them.
 */
public final class OrderParams {

    private OrderParams() {
    }

    public static Hashtable<String, String> build(Context context, Hashtable<String, String> page, TradeInfo tradeInfo,
            UserInfo userInfo, String productId, String brokerId, String version, String deviceId, String platform,
            String networkInfo) {
        Hashtable<String, String> params = new Hashtable<String, String>();
        if (tradeInfo != null) {
            for (Map.Entry<String, String> e : tradeInfo.getValues().entrySet()) {
                put(params, e.getKey(), e.getValue());
            }
        }
        if (userInfo != null) {
            put(params, "userId", userInfo.getId());
            put(params, "password", userInfo.getPassword());
            put(params, "tradePassword", userInfo.getTradePassword());
            put(params, "branchId", userInfo.getBranchId());
        }
        put(params, "productId", productId);
        put(params, "brokerId", brokerId);
        put(params, "version", version);
        put(params, "deviceId", deviceId);
        put(params, "platform", platform);
        put(params, "networkInfo", networkInfo);
        if (page != null) {
            params.putAll(page);
        }
        return params;
    }

    private static void put(Hashtable<String, String> params, String key, String value) {
        // Hashtable takes no null values: an unset value is sent empty.
        params.put(key, value == null ? "" : value);
    }
}
