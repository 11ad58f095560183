package com.drateto.securities.object;

import android.content.Context;

import java.util.Map;

/**
 * Builds what is signed for a stock order (the order in current): {text to sign, sign data}.
 * The text to sign is the order's values as "name=value" joined by "&"; the sign data is
 * "vendor|kind|version|" followed by that text.
 */
public class SignRequest {
    /** The order build signs next. */
    public static OrderSignData current;

    public static String[] build(Context context, String vendor, String kind, String version) {
        Map<String, String> values = current == null ? new java.util.LinkedHashMap<String, String>() : current.getValues();
        return buildSign(vendor, kind, version, values);
    }

    static String[] buildSign(String vendor, String kind, String version, Map<String, String> values) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> e : values.entrySet()) {
            if (text.length() > 0) {
                text.append('&');
            }
            text.append(e.getKey()).append('=').append(e.getValue() == null ? "" : e.getValue());
        }
        String plain = text.toString();
        return new String[]{plain, vendor + "|" + kind + "|" + version + "|" + plain};
    }
}
