package com.fubon.securities;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the outside encoder library with which the web screens (FbsMenuFragment, FinanceWebFragment,
 * FinanceTrustFragment, FbsExtraParamWebFragment, PostDataBuilder) encode a user's id before it goes into a web
 * address, a post body or a header. The library can't be had here: this encodes the text's UTF-8 bytes as URL-safe
 * Base64 (no padding, no line breaks), so that what it gives goes into an address as it is and decodes back.
 */
public final class fbcode {

    private fbcode() {
    }

    public static String encode(String text) {
        if (text == null) {
            return "";
        }
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    /** The id of a post body (PostDataBuilder). */
    public static String encodeId(String id) {
        return encode(id);
    }

    /** The id appended to a web address (FinanceWebFragment). */
    public static String encodeParam(String id) {
        return encode(id);
    }
}
