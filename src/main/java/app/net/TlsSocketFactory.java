/*
 * Builds TLS sockets whose certificate checks can pin RSA public keys. One static trust manager
 * handles both client and server chains. It rejects null or empty chains and non-RSA auth types.
 * Then, when no fingerprints are registered, it hands the chain to the platform's default trust
 * manager; otherwise it compares the first certificate's Base64-encoded key with the registered
 * list. Every createSocket overload builds through a delegate factory from an SSLContext using
 * that trust manager and then sets the enabled protocols. The fingerprint list is static, so
 * setAllowedFingerprints affects all instances.
 */
package app.net;

import android.annotation.SuppressLint;
import android.util.Base64;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class TlsSocketFactory extends SSLSocketFactory {
    /**
     * Shared by all instances and by the static trust manager; filled only through
     * setAllowedFingerprints.
     */
    private static ArrayList<String> allowedFingerprints;
    private static final String[] protocols;
    private static final X509TrustManager trustManager;
    private SSLSocketFactory delegate;

    static  {
        protocols = new String[]{""};
        allowedFingerprints = new ArrayList<>();
        // Client and server checks run the same steps: null or empty chains throw
        // IllegalArgumentException rather than CertificateException, and the auth type must
        // contain "RSA".
        trustManager = (new X509TrustManager() {
            @Override
            @SuppressLint("TrustAllX509TrustManager")
            public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                DebugLog.log("checkClientTrusted");
                if (chain == null) {
                    throw new IllegalArgumentException("checkClientTrusted:x509Certificate array isnull");
                } else if (chain.length <= 0) {
                    throw new IllegalArgumentException("checkClientTrusted: X509Certificate is empty");
                } else if (authType == null || !authType.contains("RSA")) {
                    throw new CertificateException("checkClientTrusted: AuthType is not RSA");
                } else if (allowedFingerprints.isEmpty()) {
                    // With no fingerprints registered, the chain is judged by the system default
                    // trust manager instead.
                    TlsSocketFactory.platformTrustManager().checkClientTrusted(chain, authType);
                } else if (!TlsSocketFactory.isKeyAllowed((RSAPublicKey) chain[0].getPublicKey())) {
                    throw new CertificateException("checkClientTrusted: RSAPublicKey is invalid");
                }
            }

            @Override
            @SuppressLint("TrustAllX509TrustManager")
            public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                DebugLog.log("checkServerTrusted");
                if (chain == null) {
                    throw new IllegalArgumentException("checkServerTrusted:x509Certificate array isnull");
                } else if (chain.length <= 0) {
                    throw new IllegalArgumentException("checkServerTrusted: X509Certificate is empty");
                } else if (authType == null || !authType.contains("RSA")) {
                    throw new CertificateException("checkServerTrusted: AuthType is not RSA");
                } else if (allowedFingerprints.isEmpty()) {
                    TlsSocketFactory.platformTrustManager().checkServerTrusted(chain, authType);
                } else if (!TlsSocketFactory.isKeyAllowed((RSAPublicKey) chain[0].getPublicKey())) {
                    throw new CertificateException("checkServerTrusted: RSAPublicKey is invalid");
                }
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return null;
            }
        });
    }

    public TlsSocketFactory() {
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // Every socket this factory makes uses the static trust manager above.
            sslContext.init(null, new TrustManager[]{trustManager}, new SecureRandom());
            this.delegate = sslContext.getSocketFactory();
        } catch (GeneralSecurityException e) {
            // A missing TLS provider becomes an AssertionError that carries no cause.
            throw new AssertionError();
        }
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return this.delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return this.delegate.getSupportedCipherSuites();
    }

    private static X509TrustManager platformTrustManager() throws CertificateException {
        try {
            // A fresh factory is built on each call, and a null KeyStore makes it use the
            // platform's default trust store.
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            for (TrustManager tm : factory.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    return (X509TrustManager) tm;
                }
            }
        } catch (GeneralSecurityException e) {
            throw new CertificateException(e);
        }
        // Reached only when none of the returned managers is an X509TrustManager.
        throw new CertificateException("No default X509TrustManager");
    }

    private static void enableProtocols(Socket socket) {
        // Plain sockets pass through untouched; only SSL sockets get the shared protocol list.
        if (socket instanceof SSLSocket) {
            ((SSLSocket) socket).setEnabledProtocols(protocols);
        }
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        Socket newSocket = this.delegate.createSocket(socket, host, port, autoClose);
        enableProtocols(newSocket);
        return newSocket;
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        Socket newSocket = this.delegate.createSocket(host, port);
        enableProtocols(newSocket);
        return newSocket;
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        Socket newSocket = this.delegate.createSocket(host, port, localHost, localPort);
        enableProtocols(newSocket);
        return newSocket;
    }

    @Override
    public Socket createSocket(InetAddress address, int port) throws IOException {
        Socket newSocket = this.delegate.createSocket(address, port);
        enableProtocols(newSocket);
        return newSocket;
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        Socket newSocket = this.delegate.createSocket(address, port, localAddress, localPort);
        enableProtocols(newSocket);
        return newSocket;
    }

    @Override
    public Socket createSocket() throws IOException {
        // Even the unconnected socket has its protocols set before it is returned, so a later
        // connect uses them.
        Socket newSocket = this.delegate.createSocket();
        enableProtocols(newSocket);
        return newSocket;
    }

    // An empty fingerprint list accepts every key.
    public static boolean isKeyAllowed(RSAPublicKey publicKey) {
        if (allowedFingerprints.size() <= 0) {
            return true;
        }
        // Compares the key's encoded form as Base64; Base64.DEFAULT wraps its output with
        // newlines, which are stripped so that a stored single-line entry can match, ignoring
        // case.
        String encodedKey = util.ByteUtils.toText(Base64.encode(publicKey.getEncoded(), Base64.DEFAULT)).replace("\n", "");
        for (String fingerprint : allowedFingerprints) {
            if (fingerprint.equalsIgnoreCase(encodedKey)) {
                return true;
            }
        }
        return false;
    }

    public static void setAllowedFingerprints(String fingerprints) {
        // Entries must be separated by CRLF; a bare newline leaves two keys in one entry, and
        // split drops trailing empty entries.
        String[] entries = fingerprints.split("\r\n");
        // The list is replaced, not appended to, and the change applies to all factories at once.
        allowedFingerprints.clear();
        for (String entry : entries) {
            allowedFingerprints.add(entry);
        }
    }
}
