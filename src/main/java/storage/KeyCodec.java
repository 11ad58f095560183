package storage;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * The form an id takes as a key of the fingerprint login's notes: plain Base64 (CryptoUtil.encode),
 * the same for the same id so that a stored entry is found again, and decoded back to the id.
 */
public final class KeyCodec {
    private KeyCodec() {
    }

    public static String encode(String text) {
        return CryptoUtil.encode(text);
    }

    public static String decode(String text) {
        if (text == null) {
            return "";
        }
        try {
            return new String(Base64.decode(text, Base64.NO_WRAP), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }
}
