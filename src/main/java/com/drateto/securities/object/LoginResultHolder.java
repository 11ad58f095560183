package com.drateto.securities.object;

import android.app.Dialog;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;

import androidx.fragment.app.FragmentActivity;

/**
 * The login's identity check (fingerprint or certificate) as the login screens drive it. The
 * trading library's adapter supplies the checks (the abstract methods); the screens use the
 * steps built on them, and hear the result through a FingerprintListener.
 */
public abstract class LoginResultHolder {
    /** Told how the check ended; set through setLoginListener. */
    protected LoginStateListener loginListener;

    private FingerprintManager.CryptoObject cryptoObject;
    private boolean userCanceled;

    public abstract void startCheck();

    public abstract void stopCheck();

    public abstract boolean isChecking();

    public abstract void cancel();

    public abstract void showCaCheck(FragmentActivity activity);

    public abstract void setAuthVisible(boolean visible);

    public abstract void initAuth(Context context);

    public abstract boolean isAuthEnabled();

    public abstract boolean isAuthPending();

    public abstract void setAuthEnabled(boolean enabled);

    public abstract void setAuthDialog(Dialog dialog);

    public abstract boolean signCa(String tpid, String certStr);

    public abstract void setLoginListener(LoginStateListener listener);

    public abstract void startFingerprint();

    public abstract void authenticate(FingerprintManager.CryptoObject cryptoObject);

    public abstract boolean isAuthAvailable();

    // ---- steps of the login screens ----

    /** A check is running. */
    public boolean isActive() {
        return isChecking();
    }

    /** The device can check the user. */
    public boolean isHardwareDetected() {
        return isAuthAvailable();
    }

    /** The user has a fingerprint registered for the login. */
    public boolean hasEnrolledFingerprints() {
        return isAuthEnabled();
    }

    /** The check must be set up before it can run. */
    public boolean needsSetup() {
        return isAuthPending();
    }

    public void setup(Context context) {
        initAuth(context);
    }

    public void showDialog(FragmentActivity activity) {
        showCaCheck(activity);
    }

    public void resetState() {
        stopCheck();
        userCanceled = false;
    }

    public void prepare() {
        startCheck();
    }

    public void setCryptoObject(FingerprintManager.CryptoObject cryptoObject) {
        this.cryptoObject = cryptoObject;
    }

    public void setListening(boolean listening) {
        setAuthVisible(listening);
    }

    public void startAuthenticate(Dialog dialog) {
        setAuthDialog(dialog);
        authenticate(cryptoObject);
    }

    /** Checks again after a failed attempt. */
    public void retry() {
        authenticate(cryptoObject);
    }

    public void setUserCanceled(boolean canceled) {
        this.userCanceled = canceled;
    }

    /** Hands the check's result to the screen's listener. */
    public void setListener(final FingerprintListener listener) {
        setLoginListener(listener == null ? null : new LoginStateListener() {
            @Override
            public void onSuccess() {
                listener.onSuccess();
            }

            @Override
            public void onError() {
                listener.onFailed();
            }

            @Override
            public void onCancel() {
                listener.onCancel();
            }
        });
    }
}
