package storage;

/**
 * The form an id takes as a key of the fingerprint login's notes: encrypted by CryptoUtil, the key
 * the login page looks the id up by (the same for the same id), and decrypted back to the id.
 */
public final class KeyCodec {
    private KeyCodec() {
    }

    public static String encode(String text) {
        return CryptoUtil.encrypt(text);
    }

    public static String decode(String text) {
        String plain = CryptoUtil.decrypt(text);
        return plain == null ? "" : plain;
    }
}
