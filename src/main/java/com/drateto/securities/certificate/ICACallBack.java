package com.drateto.securities.certificate;

/**
 * What the certificate (CA) library reports back to the app: the PINs and OTP the user entered,
 * the answer telegram of a certificate request, and its messages.
 */
public interface ICACallBack {

    /** The certificate authorities the library can work with. */
    enum CAType {
        TWCA,
        CHT,
    }

    void onCaResult(String pin1, String otp, String pin2);

    void onCaTelegramResult(Object data);

    void onCaMessage(String message);

    void onCaNotify(String message, String code);
}
