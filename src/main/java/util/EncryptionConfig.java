package util;

import android.content.Context;

/**
 * Holds the app's "encrypt" switch (R.bool.encrypt), set once by DratetoApplication.onCreate.
 */
public final class EncryptionConfig {
    private static Context appContext;
    private static boolean encrypt;

    private EncryptionConfig() {
    }

    public static void init(Context context, boolean isEncrypt) {
        appContext = context.getApplicationContext();
        encrypt = isEncrypt;
    }
}
