package codec;

import storage.CryptoUtil;

/**
 * Secrets the fingerprint account page keeps (the account as a note key, its password as the
 * value): encrypted by CryptoUtil, the form the login page looks them up and compares them by
 * (the same text always gives the same form, so stored keys compare).
 */
public class StringCodec {
    public static String encode(String text) {
        return CryptoUtil.encrypt(text);
    }

    public static String decode(String text) {
        return CryptoUtil.decrypt(text);
    }
}
