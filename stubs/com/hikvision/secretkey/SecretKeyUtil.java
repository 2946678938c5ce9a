// Stand-in for the maker's key library com.hikvision.secretkey (no registry serves it): plain keys, nothing hidden.
package com.hikvision.secretkey;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

/**
 * Keys the app uses: an RSA pair for the device session (the device returns its AES session key
 * encrypted with the public key, the app opens it with the private key) and two keys for the
 * Wi-Fi passwords the app keeps. The RSA pair is made once per process; the AES keys are the
 * plain values below.
 */
public class SecretKeyUtil {

    /** Hex AES-128 key for com.hikvision.encryptelibrary.AESUtils. */
    private static final String AES_PUBLIC_KEY = "000102030405060708090a0b0c0d0e0f";
    /** Seed for automobile.utils.AESUtil (the older password format). */
    private static final String AES_KEY = "dvr-standin-aes-seed";

    private static KeyPair sKeyPair;

    private static synchronized KeyPair keyPair() {
        if (sKeyPair == null) {
            try {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
                generator.initialize(1024);
                sKeyPair = generator.generateKeyPair();
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
        }
        return sKeyPair;
    }

    /** Base64 of the X.509 encoded RSA public key. */
    public static String getRSAPublicKey() {
        return Base64.getEncoder().encodeToString(keyPair().getPublic().getEncoded());
    }

    /** Base64 of the PKCS#8 encoded RSA private key. */
    public static String getRSAPrivateKey() {
        return Base64.getEncoder().encodeToString(keyPair().getPrivate().getEncoded());
    }

    public static String getAESPublicKey() {
        return AES_PUBLIC_KEY;
    }

    public static String getAESKey() {
        return AES_KEY;
    }
}
