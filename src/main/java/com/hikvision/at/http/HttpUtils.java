/*
 * Builds TLS SSLContext objects for HTTPS, either with the platform's default trust setup or with
 * one X.509 certificate read from a stream. For the certificate path, getSSLContextWithCertificate
 * runs the stream through getX509Certificate, then getKeyStoreWithCertificate builds an in-memory
 * PKCS12 store holding that certificate. Key and trust manager factories are built over that same
 * store, and the context is initialised with both. Every helper is static and keeps no state apart
 * from one shared hostname verifier, and the class cannot be instantiated.
 */
package com.hikvision.at.http;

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
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * A utility provides functions related with HTTP.
 * 
 * @see {@link Https }
 */
class HttpUtils {

    public static final String TAG = "HttpUtils";

    /**
     * Looks up HttpsURLConnection's default verifier on every call instead of capturing it once,
     * so a later setDefaultHostnameVerifier on the platform also changes what this shared instance
     * accepts.
     */
    private static final HostnameVerifier DEFAULT_HOSTNAME_VERIFIER = new HostnameVerifier() {

        @Override
        public boolean verify(String hostname, SSLSession session) {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    };

    protected HttpUtils() {
        // Throwing here blocks direct instances and also any subclass, since a subclass
        // constructor must call this one.
        throw new UnsupportedOperationException("Cannot be instantiated");
    }

    public static SSLContext getDefaultSSLContext() throws NoSuchAlgorithmException {
        // The context comes back uninitialised; callers must call init on it before use, as both
        // methods below do.
        return SSLContext.getInstance("TLS");
    }

    public static SSLContext getSSLContextWithoutCertificate() throws NoSuchAlgorithmException,
            KeyManagementException {
        final SSLContext context = getDefaultSSLContext();
        // Passing null key and trust managers makes JSSE use the installed providers' defaults, so
        // the server is checked against the platform trust store and no client key is offered.
        context.init(null, null, new SecureRandom());
        return context;
    }

    public static HostnameVerifier getDefaultHostnameVerifier() {
        return DEFAULT_HOSTNAME_VERIFIER;
    }

    /**
     * 
     * @param certificate
     *            The certificate's stream.
     * @return The created certificate.
     * @throws CertificateException
     */
    public static Certificate getX509Certificate(InputStream certificate) throws CertificateException {
        final CertificateFactory cf = CertificateFactory.getInstance("X.509");
        // Reads one certificate from the current position of the stream; nothing here closes the
        // stream, so the caller keeps ownership of it.
        return cf.generateCertificate(certificate);
    }

    public static KeyStore getKeyStoreWithCertificate(Certificate cert) throws KeyStoreException, CertificateException,
            NoSuchAlgorithmException, IOException {
        final KeyStore keyStore = KeyStore.getInstance("PKCS12");
        // load(null, null) creates an empty store; a KeyStore must be loaded before
        // setCertificateEntry, or it throws KeyStoreException.
        keyStore.load(null, null);
        // Load the certificate.
        keyStore.setCertificateEntry("trust", cert);

        // The store holds only a trusted-certificate entry under the alias "trust", with no
        // private key.
        return keyStore;
    }

    public static KeyManagerFactory getKeyManagerFactoryWithKeyStore(KeyStore keyStore,
            char[] password) throws NoSuchAlgorithmException, UnrecoverableKeyException, KeyStoreException {
        final KeyManagerFactory kmf =
                KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        // The password is what the factory uses to recover private keys from the store.
        kmf.init(keyStore, password);
        return kmf;
    }

    public static TrustManagerFactory getTrustManagerFactoryWithKeyStore(
            KeyStore keyStore) throws NoSuchAlgorithmException, KeyStoreException {
        final TrustManagerFactory trustManagerFactory =
                TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // Each trusted-certificate entry in the store becomes a trust anchor, so the resulting
        // trust managers accept only server chains that lead to those certificates.
        trustManagerFactory.init(keyStore);
        return trustManagerFactory;
    }

    public static SSLContext getSSLContextWithCertificate(
            InputStream certificate,
            char[] password)
            throws NoSuchAlgorithmException,
            CertificateException,
            KeyStoreException,
            IOException,
            UnrecoverableKeyException,
            KeyManagementException {
        // The steps run in order: stream to certificate, certificate to store, then both factories
        // over that single store. A bad stream fails in getX509Certificate before any factory is
        // created.
        final SSLContext sslContext = getDefaultSSLContext();
        final Certificate x509Certificate = HttpUtils.getX509Certificate(certificate);
        final KeyStore keyStore = HttpUtils.getKeyStoreWithCertificate(x509Certificate);

        final KeyManagerFactory kmf =
                HttpUtils.getKeyManagerFactoryWithKeyStore(keyStore, password);
        kmf.getKeyManagers();

        final TrustManagerFactory trustManagerFactory =
                HttpUtils.getTrustManagerFactoryWithKeyStore(keyStore);
        // A fresh SecureRandom is created for each context, so contexts share no random source.
        sslContext.init(kmf.getKeyManagers(), trustManagerFactory.getTrustManagers(), new SecureRandom());
        return sslContext;
    }
}
