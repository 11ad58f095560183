package util;

import android.util.Base64;

/** Base64 text of bytes, as the web pages take ids and keys in their query strings. */
public class Codec {
    public String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public byte[] decode(String text) {
        return Base64.decode(text == null ? "" : text, Base64.DEFAULT);
    }
}
