package crypto;

import android.content.Context;

import java.nio.charset.StandardCharsets;

/**
 * XOR cipher behind ACCInfo.encryptXor / decryptXor. initialize takes the default key from the
 * application (its package name, plain ASCII, so ASCII text stays ASCII after the XOR); a null key
 * argument means that default key. XOR is its own inverse, so decrypt undoes encrypt with the same
 * key and offset. Note the argument order: encrypt(key, data, offset), decrypt(data, key, offset).
 */
public final class XorCipher {
    private static byte[] defaultKey;

    private XorCipher() {
    }

    public static void initialize(Context context) {
        defaultKey = context.getPackageName().getBytes(StandardCharsets.US_ASCII);
    }

    public static byte[] encrypt(byte[] key, byte[] data, int offset) {
        return xor(data, key, offset);
    }

    public static byte[] decrypt(byte[] data, byte[] key, int offset) {
        return xor(data, key, offset);
    }

    /** Byte i of data is XORed with key byte (offset + i) mod key length. */
    private static byte[] xor(byte[] data, byte[] key, int offset) {
        if (key == null) {
            key = defaultKey;
        }
        if (key == null || key.length == 0) {
            throw new IllegalStateException("XorCipher.initialize has not run");
        }
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            out[i] = (byte) (data[i] ^ key[(offset + i) % key.length]);
        }
        return out;
    }
}
