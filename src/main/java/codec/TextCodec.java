package codec;

import java.nio.charset.StandardCharsets;

/** Text saved as bytes in its StringCodec (encrypted) form. */
public class TextCodec {
    public static byte[] encode(String text) {
        return StringCodec.encode(text == null ? "" : text).getBytes(StandardCharsets.UTF_8);
    }

    public static String decode(byte[] data) {
        return data == null ? null : StringCodec.decode(new String(data, StandardCharsets.UTF_8));
    }
}
