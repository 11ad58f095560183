package app.tls

import java.security.cert.Certificate
import java.security.cert.X509Certificate
import javax.net.ssl.SSLPeerUnverifiedException

/**
 * Cleans a server's certificate chain: after the server's own certificate, each next one is the
 * one that signed the last, from the trusted CAs of the index or else from the certificates the
 * server sent; it ends at a trusted self-signed CA, or at the last signer found once one was
 * trusted. Certificates the server sent that sign nothing in the chain are left out.
 */
class BasicCertificateCleaner(private val index: CertificateIndex) : CertificateCleaner() {

    override fun clean(chain: List<Certificate>, hostname: String): List<Certificate> {
        val sent = ArrayDeque(chain)
        val result = mutableListOf(sent.removeFirst())
        var trusted = false
        repeat(MAX_SIGNERS) {
            val last = result.last() as X509Certificate
            val ca = index.findByIssuerAndSignature(last)
            if (ca != null) {
                if (ca == last) {
                    return result
                }
                result.add(ca)
                if (signs(ca, ca)) {
                    return result
                }
                trusted = true
                return@repeat
            }
            val signer = sent.firstOrNull { it is X509Certificate && signs(it, last) }
            if (signer != null) {
                sent.remove(signer)
                result.add(signer)
                return@repeat
            }
            if (trusted) {
                return result
            }
            throw SSLPeerUnverifiedException("No trusted certificate signed ${last.subjectX500Principal} (for $hostname)")
        }
        throw SSLPeerUnverifiedException("Certificate chain too long: $result")
    }

    private fun signs(issuer: X509Certificate, cert: X509Certificate): Boolean {
        if (cert.issuerX500Principal != issuer.subjectX500Principal) {
            return false
        }
        return try {
            cert.verify(issuer.publicKey)
            true
        } catch (e: Exception) {
            false
        }
    }

    companion object {
        private const val MAX_SIGNERS = 9
    }
}
