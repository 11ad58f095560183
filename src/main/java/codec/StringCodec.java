package codec;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/** Text kept in the settings as Base64 of its UTF-8 bytes (the same text always gives the same form, so stored keys compare). */
public class StringCodec {
    public static String encode(String text) {
        return text == null ? null : Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String decode(String text) {
        return text == null ? null : new String(Base64.decode(text, Base64.NO_WRAP), StandardCharsets.UTF_8);
    }
}
