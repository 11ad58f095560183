package com.drateto.variable.utility;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/** Encodes the device signature text the tfb and braum servers take (Base64 of its UTF-8 bytes). */
public class StringEncoder {
    public String encode(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
