package security;

import android.app.Dialog;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;

/**
 * The fingerprint check of the login, kept for the process: whether the device supports it and
 * has a fingerprint enrolled, whether the user turned it on, and the running check, whose outcome
 * goes to the registered callback (success closes the check's dialog).
 */
public final class LoginSecurityManager {

    public interface SecurityCallback {
        void onError();

        void onCancel();

        void onSuccess();
    }

    /** The device has fingerprint hardware (restored across a restart with nativeFingerOk). */
    public static boolean isSupported;
    public static boolean fingerprintSupported;
    /** A fingerprint is enrolled on the device. */
    public static boolean nativeFingerOk;
    /** The fingerprint login can be offered: a fingerprint is enrolled (initFingerprint). */
    public static boolean authEnabled;
    /** The check can run (hardware and an enrolled fingerprint). */
    public static boolean authActive;

    private static FingerprintManager manager;
    private static SecurityCallback callback;
    private static Dialog authDialog;
    private static CancellationSignal signal;
    private static boolean authOn;
    private static boolean authVisible;

    private LoginSecurityManager() {
    }

    public static void initFingerprint(Context context) {
        manager = context == null ? null : (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
        fingerprintSupported = isHardwareAvailable();
        isSupported = fingerprintSupported;
        nativeFingerOk = fingerprintSupported && manager.hasEnrolledFingerprints();
        authActive = nativeFingerOk;
        authEnabled = nativeFingerOk;
    }

    public static boolean isHardwareAvailable() {
        try {
            return manager != null && manager.isHardwareDetected();
        } catch (SecurityException e) {
            return false;
        }
    }

    public static void startAuth() {
        authOn = true;
    }

    public static void stopAuth() {
        authOn = false;
        cancelSignal();
    }

    public static boolean isAuthOn() {
        return authOn;
    }

    /** Stops the running check and tells the callback it was canceled. */
    public static void cancelAuth() {
        stopAuth();
        if (callback != null) {
            callback.onCancel();
        }
    }

    public static void setAuthVisible(boolean visible) {
        authVisible = visible;
    }

    public static boolean isAuthVisible() {
        return authVisible;
    }

    /** The hardware is there but no fingerprint is enrolled yet: the user must set one up. */
    public static boolean isAuthPending() {
        return fingerprintSupported && !nativeFingerOk;
    }

    public static void setAuthDialog(Dialog dialog) {
        authDialog = dialog;
    }

    public static void registerAuthCallback(SecurityCallback securityCallback) {
        callback = securityCallback;
    }

    /**
     * The login pages clear a listener here before a check; the check reports only to the callback registered by
     * registerAuthCallback, which stays.
     */
    public static void setListener(SecurityCallback securityCallback) {
    }

    public static void startFingerprint() {
        authenticate(null);
    }

    /** Runs the check; without hardware it fails at once. */
    public static void authenticate(FingerprintManager.CryptoObject cryptoObject) {
        if (!isHardwareAvailable()) {
            if (callback != null) {
                callback.onError();
            }
            return;
        }
        cancelSignal();
        signal = new CancellationSignal();
        authOn = true;
        if (authDialog != null) {
            authDialog.show();
        }
        manager.authenticate(cryptoObject, signal, 0, new FingerprintManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                if (authDialog != null) {
                    authDialog.dismiss();
                }
                // the check still runs while the callback hears it (a login page takes a success only then)
                if (callback != null) {
                    callback.onSuccess();
                }
                authOn = false;
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                authOn = false;
                if (callback != null) {
                    callback.onError();
                }
            }
        }, null);
    }

    /** Ends the check and forgets its dialog. */
    public static void release() {
        stopAuth();
        authDialog = null;
    }

    private static void cancelSignal() {
        if (signal != null) {
            signal.cancel();
            signal = null;
        }
    }
}
