package helper;

import android.util.Base64;

/**
 * Turns signed bytes into the text an order carries (Base64, one line).
 */
public class CodecHelper {
    public String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
