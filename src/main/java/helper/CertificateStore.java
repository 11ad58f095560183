package helper;

import android.content.Context;

import support.CertificateChecker;

/**
 * The users' certificates on the device, as the login page removes one (support.CertificateChecker's store).
 */
public class CertificateStore {

    public static void delete(Context context, String product, String user) {
        CertificateChecker.delete(context, product, user);
    }
}
