package util;

import android.content.Context;

import com.drateto.securities.object.ACCInfo;

/**
 * The app's "encrypt" switch (R.bool.encrypt), set once by DratetoApplication.onCreate: it is the
 * flag ACCInfo.encryptXor / decryptXor go by (isXOREncrypt).
 */
public final class EncryptionConfig {
    private EncryptionConfig() {
    }

    public static void init(Context context, boolean isEncrypt) {
        ACCInfo.getInstance().isXOREncrypt = isEncrypt;
    }
}
