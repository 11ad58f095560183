package support;

import android.content.Context;

import com.drateto.securities.object.ACCInfo;

/**
 * Which authority a user's certificate on this device is of, and where it is held. Certificates are
 * kept by CertificateChecker in the app's private settings, so the "path" is the certificate's name there.
 */
public class CertificateUtils {
    /** "" without a certificate; "TWCA" when the product signs with TWCA certificates, else "FSCA". */
    public static String getCaType(Context context, String product, String user) {
        if (!CertificateChecker.hasCertificate(context, product, user)) {
            return "";
        }
        return ACCInfo.getInstance().getTWCA() ? "TWCA" : "FSCA";
    }

    public static String getCertificatePath(Context context, String product, String user) {
        return CertificateChecker.getCertName(context, product, user);
    }
}
