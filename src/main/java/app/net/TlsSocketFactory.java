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
    private static ArrayList<String> allowedFingerprints;
    private static final String[] protocols;
    private static final X509TrustManager trustManager;
    private SSLSocketFactory delegate;

    static  {
        protocols = new String[]{""};
        allowedFingerprints = new ArrayList<>();
        trustManager = (new X509TrustManager() {
            @Override
            @SuppressLint("TrustAllX509TrustManager")
            public void checkClientTrusted(X509Certificate[] x509CertificateArr, String str) throws CertificateException {
                DebugLog.log("checkClientTrusted");
                if (x509CertificateArr == null) {
                    throw new IllegalArgumentException("checkClientTrusted:x509Certificate array isnull");
                } else if (x509CertificateArr.length <= 0) {
                    throw new IllegalArgumentException("checkClientTrusted: X509Certificate is empty");
                } else if (str == null || !str.contains("RSA")) {
                    throw new CertificateException("checkClientTrusted: AuthType is not RSA");
                } else if (allowedFingerprints.isEmpty()) {
                    TlsSocketFactory.platformTrustManager().checkClientTrusted(x509CertificateArr, str);
                } else if (!TlsSocketFactory.isKeyAllowed((RSAPublicKey) x509CertificateArr[0].getPublicKey())) {
                    throw new CertificateException("checkClientTrusted: RSAPublicKey is invalid");
                }
            }

            @Override
            @SuppressLint("TrustAllX509TrustManager")
            public void checkServerTrusted(X509Certificate[] x509CertificateArr, String str) throws CertificateException {
                DebugLog.log("checkServerTrusted");
                if (x509CertificateArr == null) {
                    throw new IllegalArgumentException("checkServerTrusted:x509Certificate array isnull");
                } else if (x509CertificateArr.length <= 0) {
                    throw new IllegalArgumentException("checkServerTrusted: X509Certificate is empty");
                } else if (str == null || !str.contains("RSA")) {
                    throw new CertificateException("checkServerTrusted: AuthType is not RSA");
                } else if (allowedFingerprints.isEmpty()) {
                    TlsSocketFactory.platformTrustManager().checkServerTrusted(x509CertificateArr, str);
                } else if (!TlsSocketFactory.isKeyAllowed((RSAPublicKey) x509CertificateArr[0].getPublicKey())) {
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
            SSLContext sSLContext = SSLContext.getInstance("TLS");
            sSLContext.init(null, new TrustManager[]{trustManager}, new SecureRandom());
            this.delegate = sSLContext.getSocketFactory();
        } catch (GeneralSecurityException e) {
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
        throw new CertificateException("No default X509TrustManager");
    }

    private static void enableProtocols(Socket socket) {
        if (socket instanceof SSLSocket) {
            ((SSLSocket) socket).setEnabledProtocols(protocols);
        }
    }

    @Override
    public Socket createSocket(Socket socket, String str, int i, boolean z) throws IOException {
        Socket createSocket = this.delegate.createSocket(socket, str, i, z);
        enableProtocols(createSocket);
        return createSocket;
    }

    @Override
    public Socket createSocket(String str, int i) throws IOException {
        Socket createSocket = this.delegate.createSocket(str, i);
        enableProtocols(createSocket);
        return createSocket;
    }

    @Override
    public Socket createSocket(String str, int i, InetAddress inetAddress, int localPort) throws IOException {
        Socket createSocket = this.delegate.createSocket(str, i, inetAddress, localPort);
        enableProtocols(createSocket);
        return createSocket;
    }

    @Override
    public Socket createSocket(InetAddress inetAddress, int i) throws IOException {
        Socket createSocket = this.delegate.createSocket(inetAddress, i);
        enableProtocols(createSocket);
        return createSocket;
    }

    @Override
    public Socket createSocket(InetAddress inetAddress, int i, InetAddress inetAddress2, int localPort) throws IOException {
        Socket createSocket = this.delegate.createSocket(inetAddress, i, inetAddress2, localPort);
        enableProtocols(createSocket);
        return createSocket;
    }

    @Override
    public Socket createSocket() throws IOException {
        Socket createSocket = this.delegate.createSocket();
        enableProtocols(createSocket);
        return createSocket;
    }

    // An empty fingerprint list accepts every key.
    public static boolean isKeyAllowed(RSAPublicKey rSAPublicKey) {
        if (allowedFingerprints.size() <= 0) {
            return true;
        }
        String replace = util.ByteUtils.toText(Base64.encode(rSAPublicKey.getEncoded(), 0)).replace("\n", "");
        for (String fingerprint : allowedFingerprints) {
            if (fingerprint.equalsIgnoreCase(replace)) {
                return true;
            }
        }
        return false;
    }

    public static void setAllowedFingerprints(String str) {
        String[] entries = str.split("\r\n");
        allowedFingerprints.clear();
        for (String entry : entries) {
            allowedFingerprints.add(entry);
        }
    }
}
