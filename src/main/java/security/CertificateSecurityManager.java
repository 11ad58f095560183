package security;

import android.app.AlertDialog;
import android.content.Context;
import android.util.Base64;

import androidx.fragment.app.FragmentActivity;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

/**
 * The device certificate (biometric CA) of the login: once set up, it signs a login's or an
 * order's text with the device's key (SHA256withRSA, Base64) and reports through the callback.
 */
public final class CertificateSecurityManager {
    /** The user turned the biometric certificate on. */
    public static boolean biometricEnabled;
    /** The certificate is set up and can sign. */
    public static boolean caActive;

    private static KeyPair keyPair;
    private static LoginSecurityManager.SecurityCallback callback;
    private static String lastSignature;

    private CertificateSecurityManager() {
    }

    /** Sets up the device key when the biometric certificate is on. */
    public static void initCa(Context context) {
        if (!biometricEnabled) {
            caActive = false;
            return;
        }
        try {
            if (keyPair == null) {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
                generator.initialize(2048);
                keyPair = generator.generateKeyPair();
            }
            caActive = true;
        } catch (GeneralSecurityException e) {
            caActive = false;
        }
    }

    /** Takes the key of a newly applied certificate; the certificate can sign from now on. */
    public static void install(KeyPair newKeyPair) {
        keyPair = newKeyPair;
        caActive = newKeyPair != null;
    }

    public static void registerCaCallback(LoginSecurityManager.SecurityCallback securityCallback) {
        callback = securityCallback;
    }

    /** Asks the user to confirm the certificate check; the answer goes to the callback. */
    public static void showCaCheck(FragmentActivity activity) {
        new AlertDialog.Builder(activity)
                .setMessage("CA")
                .setPositiveButton("OK", (dialog, which) -> {
                    if (callback != null) {
                        callback.onSuccess();
                    }
                })
                .setNegativeButton("Cancel", (dialog, which) -> {
                    if (callback != null) {
                        callback.onCancel();
                    }
                })
                .show();
    }

    /** Signs "tpid|certStr"; the signature is kept for the request (getLastSignature). */
    public static void signCa(String tpid, String certStr) {
        try {
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initSign(keyPair.getPrivate());
            signature.update((tpid + "|" + certStr).getBytes(StandardCharsets.UTF_8));
            lastSignature = Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
            if (callback != null) {
                callback.onSuccess();
            }
        } catch (GeneralSecurityException | RuntimeException e) {
            lastSignature = null;
            if (callback != null) {
                callback.onError();
            }
        }
    }

    public static String getLastSignature() {
        return lastSignature;
    }
}
