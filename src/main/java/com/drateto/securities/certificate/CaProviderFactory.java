/*
 * Hands out providers for certificate apply or renew: a caller gets a Provider by CA type, then
 * calls create with the helper, user and sign request, receiving a CaCertificateHandler typed as
 * Object.
 */
package com.drateto.securities.certificate;

import ca.CaSignRequest;
import ca.CertificateHelper;

import com.drateto.securities.object.UserInfo;

/**
 * The certificate authorities' providers: each makes the handler of a certificate apply or renew.
 */
public final class CaProviderFactory {

    public interface Provider {
        Object create(CertificateHelper helper, UserInfo userInfo, CaSignRequest request);
    }

    private CaProviderFactory() {
    }

    /**
     * Every CAType gets a new Provider whose create builds the same CaCertificateHandler.
     */
    public static Provider getProvider(ICACallBack.CAType type) {
        return new Provider() {
            @Override
            public Object create(CertificateHelper helper, UserInfo userInfo, CaSignRequest request) {
                return new CaCertificateHandler(helper, userInfo, request);
            }
        };
    }
}
