/*
 * Abstract step that turns a certificate chain for a hostname into a list. The companion's get
 * asks the current Platform to build one for a trust manager.
 */
package app.tls

import java.security.cert.Certificate
import javax.net.ssl.X509TrustManager
import app.platform.Platform

abstract class CertificateCleaner {

    abstract fun clean(chain: List<Certificate>, hostname: String): List<Certificate>

    companion object {
        operator fun get(trustManager: X509TrustManager): CertificateCleaner {
            return Platform.get().buildCertificateCleaner(trustManager)
        }
    }
}
