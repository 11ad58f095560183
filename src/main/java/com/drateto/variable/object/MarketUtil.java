package com.drateto.variable.object;

/**
 * Tells the sub-brokerage market of a product by its code: Shanghai and Shenzhen codes end in
 * ".SH" / ".SZ", Hong Kong codes end in ".HK" or are five digits, US codes are letters.
 */
public class MarketUtil {
    private static String upper(String code) {
        return code == null ? "" : code.trim().toUpperCase();
    }

    public static boolean isCNStock(String code) {
        String c = upper(code);
        return c.endsWith(".SH") || c.endsWith(".SZ");
    }

    public static boolean isHKStock(String code) {
        String c = upper(code);
        return c.endsWith(".HK") || c.matches("\\d{5}");
    }

    public static boolean isUSStock(String code) {
        String c = upper(code);
        return c.endsWith(".US") || c.matches("[A-Z][A-Z.\\-]*");
    }
}
