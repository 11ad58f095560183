/*
 * Indexes CA certificates by subject name and finds, for a given certificate, the CA whose public
 * key verifies its signature. Certificates sharing a subject are kept together in insertion order.
 */
package app.tls

import java.security.cert.X509Certificate
import java.util.LinkedHashMap
import java.util.LinkedHashSet
import javax.security.auth.x500.X500Principal

class CaCertificateIndex(vararg caCerts: X509Certificate) : CertificateIndex {

    private val caCertsByIssuer: Map<X500Principal, Set<X509Certificate>>

    init {
        // CA certificates grouped by their subject
        val map = LinkedHashMap<X500Principal, MutableSet<X509Certificate>>()
        for (caCert in caCerts) {
            map.getOrPut(caCert.subjectX500Principal) { LinkedHashSet() }.add(caCert)
        }
        caCertsByIssuer = map
    }

    override fun findByIssuerAndSignature(cert: X509Certificate): X509Certificate? {
        val issuer = cert.issuerX500Principal
        // If no CA has a subject matching this issuer, return null at once without attempting any
        // signature check.
        val issuH: Set<X509Certificate> = caCertsByIssuer[issuer] ?: return null

        for (issuC in issuH) {
            try {
                // A failed verify throws, the exception is ignored and the next candidate is
                // tried, so the first CA that verifies in insertion order wins.
                cert.verify(issuC.publicKey)
                return issuC
            } catch (ignored: Exception) {
            }
        }
        return null
    }

    /**
     * Equality and hash use the grouped map, so two indexes built from the same certificates
     * compare equal regardless of their order.
     */
    override fun equals(other: Any?): Boolean = other === this || other is CaCertificateIndex && other.caCertsByIssuer == caCertsByIssuer

    override fun hashCode(): Int = caCertsByIssuer.hashCode()
}
