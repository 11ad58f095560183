package encoder;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the maker's encoder library (not served): it encodes a user's ID, or an ID with a time
 * offset, for the query string or header of a request to the broker's web services (the service menu's
 * pages, the portal's extra parameters). The broker's pages that decode it can't be had here; the
 * stand-in encodes the text's UTF-8 bytes as URL-safe Base64 without padding or line breaks.
 */
public class fbcode {

    public static String encode(String text) {
        byte[] bytes = (text == null ? "" : text).getBytes(StandardCharsets.UTF_8);
        return Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }
}
