package ca;

import com.drateto.securities.certificate.ICACallBack;

/**
 * Runs the certificate (CA) step of a login or an order: shows the server's message, takes the
 * user's PINs and OTP and hands them to the callback's onCaResult.
 */
public interface CertificateHelper {
    void startCaFlow(ICACallBack callback, String message);
}
