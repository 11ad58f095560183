package codec;

import android.util.Base64;

/** Base64 of bytes, as the servers carry binary data (PDF files, saved codec tables) inside text. */
public class ByteCodec {
    public static byte[] decode(byte[] text) {
        return Base64.decode(text, Base64.DEFAULT);
    }

    public static byte[] encode(byte[] data) {
        return Base64.encode(data, Base64.NO_WRAP);
    }
}
