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

    /** The futures month codes, January to December. */
    private static final String MONTH_CODES = "FGHJKMNQUVXZ";

    /** The month code of a month (1 to 12), e.g. 12 gives "Z". */
    public static String monthCode(int month) {
        return String.valueOf(MONTH_CODES.charAt(month - 1));
    }

    /** The two-digit month of a month code, e.g. "Z" gives "12"; "" for another letter. */
    public static String monthLetter(String code) {
        int index = code.length() == 1 ? MONTH_CODES.indexOf(code.charAt(0)) : -1;
        return index < 0 ? "" : String.format(java.util.Locale.US, "%02d", index + 1);
    }

    /** The four-digit year of a two-digit one, e.g. "25" gives "2025". */
    public static String yearSuffix(String year) {
        return "20" + year;
    }

    /** The number with the given count of decimals (rounded half up); the text as it is when it is no number. */
    public static String formatDecimals(int digits, String text) {
        try {
            return new java.math.BigDecimal(text.trim()).setScale(Math.max(0, digits), java.math.RoundingMode.HALF_UP)
                    .toPlainString();
        } catch (NumberFormatException e) {
            return text;
        }
    }

    /**
     * The price an order box order starts from: the best buy (option 8), the best sell (option 9),
     * else the deal; the reference price when that one is empty.
     */
    public static String computePrice(String deal, String buy, String sell, String reference,
                                      com.drateto.securities.object.OrderSetting setting) {
        String price = setting != null && setting.isEnabled(8) ? buy : setting != null && setting.isEnabled(9) ? sell : deal;
        return price == null || price.isEmpty() ? (reference == null ? "" : reference) : price;
    }
}
