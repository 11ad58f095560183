package io;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/** Reads back the text that a Base64 encoder (helper.CodecHelper) wrote: the UTF-8 text of the decoded bytes. */
public class ReadUtil {
    public static String readString(String base64) {
        if (base64 == null || base64.isEmpty()) {
            return "";
        }
        return new String(Base64.decode(base64, Base64.DEFAULT), StandardCharsets.UTF_8);
    }
}
