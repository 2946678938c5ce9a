/*
 * Builds TLS socket factories that trust only the certificates read from the given streams, and
 * can load client key managers from a BKS key store. The Context overload opens a bundled asset
 * and passes it to the varargs overload. That overload calls the key-manager overload with no
 * client keys, and getKeyManagers can supply its km argument. Each path logs or prints a failure
 * and returns null instead of throwing, so callers must check for null.
 */
package com.hikvision.automobile.utils;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class SSLUtil {

    /**
     * Passing null key managers gives a context that presents no client certificate, so only the
     * server is authenticated.
     */
    public static SSLSocketFactory getSSLSocketFactory(InputStream... caInstreams) {
        return getSSLSocketFactory(null, caInstreams);
    }
    public static SSLSocketFactory getSSLSocketFactory(Context context) {
        SSLSocketFactory sslSocketFactory = null;
        try {
            // The overload this stream is passed to closes it after reading its certificate.
            sslSocketFactory =SSLUtil.getSSLSocketFactory(context.getAssets().open("client_cert.cer"));
        } catch (IOException e) {
            HikLog.errorLog("httpUtils","IOException = "+e.getMessage());
        }
        return sslSocketFactory;
    }
    public static SSLSocketFactory getSSLSocketFactory(KeyManager[] km,InputStream... caInstreams) {
        CertificateFactory certificateFactory;
        try {
            certificateFactory = CertificateFactory.getInstance("X.509");
            // An empty in-memory store of the platform default type; load(null) is needed before
            // entries can be set.
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            keyStore.load(null);
            int index = 0;
            for (InputStream caInstream : caInstreams) {
                // Aliases are "0", "1", ... in argument order, so they never collide. With no
                // streams the store stays empty and the factory trusts nothing.
                keyStore.setCertificateEntry(Integer.toString(index++), certificateFactory.generateCertificate(caInstream));
                if (caInstream != null) {
                    try {
                        caInstream.close();
                    } catch (IOException e) {
                        //ignore
                    }
                }
            }

            SSLContext sslContext = SSLContext.getInstance("TLS");
            String algorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(algorithm);
            // Trust is built from keyStore alone, not from the system CA set.
            tmf.init(keyStore);
            sslContext.init(km, tmf.getTrustManagers(), new SecureRandom());
            return sslContext.getSocketFactory();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * The same password both opens the store and unlocks its keys. Each listed checked exception
     * is printed and gives null, but a null password throws NullPointerException, which is not
     * caught.
     */
    public static KeyManager[] getKeyManagers(InputStream inputStream, String password){

        try {
            KeyStore ks = KeyStore.getInstance("BKS");
            ks.load(inputStream, password.toCharArray());
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, password.toCharArray());
            return kmf.getKeyManagers();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (UnrecoverableKeyException e) {
            e.printStackTrace();
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }
}
