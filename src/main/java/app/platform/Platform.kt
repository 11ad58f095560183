package app.platform

import app.tls.BasicCertificateCleaner
import app.tls.CaCertificateIndex
import app.tls.CertificateCleaner
import javax.net.ssl.X509TrustManager

/** The TLS helpers of the platform the app runs on (the JVM's and Android's own providers). */
open class Platform {

    /** A cleaner that builds server chains up to one of the trust manager's accepted CAs. */
    open fun buildCertificateCleaner(trustManager: X509TrustManager): CertificateCleaner =
        BasicCertificateCleaner(CaCertificateIndex(*trustManager.acceptedIssuers))

    companion object {
        private val platform = Platform()

        @JvmStatic
        fun get(): Platform = platform
    }
}
