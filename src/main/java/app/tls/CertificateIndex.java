package app.tls;

import java.security.cert.X509Certificate;

/**
 * An index of trusted CA certificates, looked up when a certificate chain is built.
 */
public interface CertificateIndex {

    /** The trusted certificate that issued and signed cert, or null when none did. */
    X509Certificate findByIssuerAndSignature(X509Certificate cert);
}
