package util;

import java.nio.charset.StandardCharsets;

/**
 * Byte-to-text helper of the TLS key check (TlsSocketFactory).
 */
public class ByteUtils {
    public static String toText(byte[] data) {
        return data == null ? "" : new String(data, StandardCharsets.UTF_8);
    }
}
