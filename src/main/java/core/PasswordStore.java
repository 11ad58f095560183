package core;

import android.content.Context;

import storage.FileStore;

/**
 * The passwords the order pages remember on the device (the trade password when the user ticks "remember"),
 * each under its key, in the app's key files.
 */
public final class PasswordStore {

    private PasswordStore() {
    }

    public static byte[] load(Context context, String key) {
        return FileStore.read(context, key);
    }

    public static boolean save(Context context, String key, byte[] data) {
        return FileStore.write(context, key, data);
    }

    public static boolean remove(Context context, String key) {
        return FileStore.delete(context, key);
    }

    /** The certificate password kept for a product's user; "" when none is kept. */
    public static String getCaPassword(Context context, String productId, String userId) {
        byte[] bs = load(context, caKey(productId, userId));
        return bs == null ? "" : new String(bs);
    }


    private static String caKey(String productId, String userId) {
        return "CAPWD_" + productId + "_" + userId;
    }
}
