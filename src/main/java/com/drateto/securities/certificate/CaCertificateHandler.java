package com.drateto.securities.certificate;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import ca.CaSignRequest;
import ca.CertificateHelper;

import com.drateto.securities.object.UserInfo;

import security.CertificateSecurityManager;

import java.security.GeneralSecurityException;
import java.security.KeyPairGenerator;

/**
 * A certificate apply or renew for a user (stand-in of the certificate authority's library: the
 * key pair is made on the device and becomes the one orders are signed with). Apply asks the page for the certificate PIN (status
 * showCaApplyPwAndDateInputDialog); the page sets the message type, code and PIN and dispatches,
 * and the handler reports caApplyRegSuccess (apply) or caRegSuccess (renew), or caRegFailed.
 */
public class CaCertificateHandler {

    /** What the page answers with dispatch: the PIN of the certificate (CAMSG) or a cancel. */
    public enum MsgType {
        CAMSG,
        CANCEL,
    }

    public MsgType msgType = MsgType.CAMSG;
    public MsgType currentMsg;
    public int code;
    public String pin;

    private final CertificateHelper helper;
    private final UserInfo userInfo;
    private final CaSignRequest request;
    private ICAOrder.CaOrderListener listener;
    private boolean renew;

    public CaCertificateHandler(CertificateHelper helper, UserInfo userInfo, CaSignRequest request) {
        this.helper = helper;
        this.userInfo = userInfo;
        this.request = request;
    }

    public void setListener(ICAOrder.CaOrderListener listener) {
        this.listener = listener;
    }

    /** The library tells its listener on the main thread, whichever thread started the apply. */
    private void report(final ICAOrder.Status status) {
        if (listener != null) {
            final Bundle bundle = new Bundle();
            bundle.putString("USER", userInfo == null ? "" : userInfo.getUserId());
            bundle.putString("DEVICE", request == null ? "" : request.deviceId);
            new Handler(Looper.getMainLooper()).post(() -> listener.onStatusChanged(status, this, bundle));
        }
    }

    public void startApply() {
        renew = false;
        report(ICAOrder.Status.showCaApplyPwAndDateInputDialog);
    }

    public void startExtend() {
        renew = true;
        report(ICAOrder.Status.showCaApplyPwAndDateInputDialog);
    }

    /** Takes the page's answer: with a PIN the certificate's key is made and registered. */
    public void dispatch() {
        if (currentMsg != MsgType.CAMSG || pin == null || pin.isEmpty()) {
            report(ICAOrder.Status.caRegFailed);
            return;
        }
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            CertificateSecurityManager.install(generator.generateKeyPair());
            if (userInfo != null) {
                userInfo.getCaInfo().enabled = true;
                userInfo.getCaInfo().subject = userInfo.getUserId();
            }
        } catch (GeneralSecurityException e) {
            report(ICAOrder.Status.caRegFailed);
            return;
        }
        report(renew ? ICAOrder.Status.caRegSuccess : ICAOrder.Status.caApplyRegSuccess);
    }
}
