/*
 * Static helpers that build TLS SSLContext objects with the standard JSSE classes, plus a hostname
 * verifier that defers to HttpsURLConnection. getSSLContextWithCertificate chains the smaller
 * helpers in order. It parses one X.509 certificate from a stream, puts it in an empty in-memory
 * PKCS12 key store, builds key and trust managers from that store and initialises a TLS context
 * with them. getSSLContextWithoutCertificate instead passes null managers, so the platform's
 * default key and trust managers apply.
 */
package com.hikvision.at.mc.contract;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

class HttpUtils {
    public static final String TAG = "HttpUtils";


    /**
     * Throws on any call, including a call from a subclass constructor, because the class is meant
     * to be used only through its static methods.
     */
    protected HttpUtils() {
        throw new UnsupportedOperationException("Cannot be instantiated");
    }

    /**
     * Returns an uninitialised context. init must be called before use, as both builders below do.
     */
    public static SSLContext getDefaultSSLContext() throws NoSuchAlgorithmException {
        return SSLContext.getInstance("TLS");
    }

    public static SSLContext getSSLContextWithoutCertificate()
            throws NoSuchAlgorithmException, KeyManagementException {
        SSLContext sslContext = getDefaultSSLContext();
        sslContext.init(null, null, new SecureRandom());
        return sslContext;
    }

    /**
     * The platform default is looked up on every verify call, so a later change to
     * HttpsURLConnection's default verifier also applies here.
     */
    private static final HostnameVerifier DEFAULT_HOSTNAME_VERIFIER =
            new HostnameVerifier() {
                @Override
                public boolean verify(String s, SSLSession sslSession) {
                    return HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession);
                }
            };

    public static HostnameVerifier getDefaultHostnameVerifier() {
        return DEFAULT_HOSTNAME_VERIFIER;
    }

    /**
     * Reads one certificate from the stream's current position and does not close the stream, so
     * the caller keeps ownership of it. Malformed data raises CertificateException.
     */
    public static Certificate getX509Certificate(InputStream inputStream) throws CertificateException {
        CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
        return certificateFactory.generateCertificate(inputStream);
    }

    public static KeyStore getKeyStoreWithCertificate(Certificate certificate)
            throws KeyStoreException, CertificateException,
            NoSuchAlgorithmException, IOException {
        // Loading with a null stream creates an empty store, and a store must be loaded before any
        // entry can be set. The certificate is then added as a trusted entry under the alias
        // "trust".
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        keyStore.load(null, null);
        keyStore.setCertificateEntry("trust", certificate);
        return keyStore;
    }

    /**
     * keyPass is the password used to recover any private key entries held in keyStore.
     */
    public static KeyManagerFactory getKeyManagerFactoryWithKeyStore(KeyStore keyStore,
                                                                     char[] keyPass)
            throws NoSuchAlgorithmException, UnrecoverableKeyException, KeyStoreException {
        KeyManagerFactory keyManagerFactory =
                KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagerFactory.init(keyStore, keyPass);
        return keyManagerFactory;
    }

    public static TrustManagerFactory getTrustManagerFactoryWithKeyStore(KeyStore keyStore)
            throws NoSuchAlgorithmException, KeyStoreException {
        // The trust managers trust the certificate entries in keyStore. With the store built
        // above, that is the single certificate read from the stream.
        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagerFactory.init(keyStore);
        return trustManagerFactory;
    }

    public static SSLContext getSSLContextWithCertificate(
            InputStream certificateInputStream, char[] keyPass)
            throws NoSuchAlgorithmException, CertificateException, KeyStoreException, IOException, UnrecoverableKeyException, KeyManagementException {
        SSLContext sslContext = getDefaultSSLContext();

        // 读取证书文件并获取Certificate对象
        Certificate certificate = getX509Certificate(certificateInputStream);

        // Load keyStore
        KeyStore keyStore = getKeyStoreWithCertificate(certificate);

        // Set key manager from keyStore
        KeyManagerFactory keyManagerFactory =
                getKeyManagerFactoryWithKeyStore(keyStore, keyPass);
        KeyManager[] keyManagers = keyManagerFactory.getKeyManagers();

        // Set trust manager from keyStore
        TrustManagerFactory trustManagerFactory =
                getTrustManagerFactoryWithKeyStore(keyStore);
        TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();

        // Each call builds a separate context seeded by its own SecureRandom.
        sslContext.init(keyManagers, trustManagers, new SecureRandom());
        return sslContext;
    }

}
