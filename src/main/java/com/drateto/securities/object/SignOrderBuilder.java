package com.drateto.securities.object;

import android.content.Context;

import java.util.Map;

/**
 * Builds what is signed for a stock order form's order (currentOrder): {text to sign, sign
 * data}, as SignRequest does.
 */
public class SignOrderBuilder {
    /** The order build signs next. */
    public static OrderData currentOrder;

    public static String[] build(Context context, String vendor, String kind, String version) {
        Map<String, String> values = currentOrder == null ? new java.util.LinkedHashMap<String, String>() : currentOrder.getValues();
        return SignRequest.buildSign(vendor, kind, version, values);
    }
}
