package com.drateto.trade.order;

import com.drateto.variable.utility.NumberUtil;

/**
 * Arithmetic of the order pages on price texts (exact decimals, through NumberUtil).
 */
public final class PriceCalculator {
    private PriceCalculator() {
    }

    /** a op b for op "+", "-", "*" or "/" (the quotient to NumberUtil's places); another op is an IllegalArgumentException. */
    public static String calculate(String op, String a, String b) {
        switch (op) {
            case "+":
                return NumberUtil.add(a, b);
            case "-":
                return NumberUtil.subtract(a, b);
            case "*":
                return NumberUtil.multiply(a, b);
            case "/":
                return NumberUtil.divide(a, b);
            default:
                throw new IllegalArgumentException(op);
        }
    }

    /**
     * The price a futures order starts from: by the account's default price kind (TradeAccount
     * setting 6: "1" the best buy, "2" the best sell, else the deal), the reference price when that
     * one is empty; nothing when the account clears the price.
     */
    public static String formatPrice(String deal, String buy, String sell, String reference,
                                     com.drateto.securities.object.TradeAccount account) {
        if (account != null && account.isClearPrice()) {
            return "";
        }
        String kind = account == null ? "" : account.getDefaultPayType();
        String price = "1".equals(kind) ? buy : "2".equals(kind) ? sell : deal;
        return price == null || price.isEmpty() ? (reference == null ? "" : reference) : price;
    }
}
