/*
 * Builds the W1701 order telegram text through OrderRequestBuilder.telegram from the user's
 * account and session values and the trade's core fields. It then splices each extra trade value
 * in as a "name=value" line.
 */
package com.drateto.securities.object;

import java.util.Map;

/**
 * Builds the foreign futures order telegram: the user's current account, the signing values
 * and every value of the trade (format as OrderRequestBuilder's requests).
 */
public class TelegramBuilder {

    public static String buildOrder(UserInfo user, TradeInfo trade, Object version, Object imei, Object timeMargin,
                                    Object channel) {
        // A null user or trade gives empty strings for its fields, so a telegram is still built.
        StringBuilder sb = new StringBuilder(OrderRequestBuilder.telegram("W1701",
                "ID", user == null ? "" : user.getUserId(), "BROKER", user == null ? "" : user.getBrokerId(),
                "BRANCH", user == null ? "" : user.getBranch(), "ACCOUNT", user == null ? "" : user.getAccountNo(),
                "SESSION", user == null ? "" : user.getSessionKey(), "VERSION", version, "IMEI", imei,
                "TIME_MARGIN", timeMargin, "CHANNEL", channel,
                "STK", trade == null ? "" : trade.getProductId(), "BS", trade == null ? "" : trade.getSide(),
                "PRICE", trade == null ? "" : trade.getPrice(), "QTY", trade == null ? "" : trade.getVolume()));
        if (trade != null) {
            for (Map.Entry<String, String> e : trade.getValues().entrySet()) {
                // Each value goes in just before the last "\nMEMBER=" line, so the values keep
                // their iteration order; the built text must contain that marker, because a -1
                // from lastIndexOf makes insert throw.
                sb.insert(sb.lastIndexOf("\nMEMBER="), "\n" + e.getKey() + "=" + (e.getValue() == null ? "" : e.getValue()));
            }
        }
        return sb.toString();
    }
}
