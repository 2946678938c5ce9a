/*
 * Derives a 256-bit AES key from a seed string, then encrypts or decrypts UTF-8 text with
 * AES/CBC/PKCS5Padding and an IV of one block of zero bytes. The public encrypt returns the
 * ciphertext as uppercase hex, and decrypt takes that hex back. Both return null after logging if
 * anything throws. getRawKey seeds a SecureRandom chosen by API level and lets KeyGenerator draw
 * the key from it, so both directions must go through the same derivation with the same seed.
 */
package com.hikvision.automobile.utils;

import android.os.Build;

import java.nio.charset.Charset;
import java.security.Provider;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESUtil {
    public static final String TAG = "AESUtil";

    /**
     * The result is two hex characters per ciphertext byte. PKCS5 pads to a multiple of 16 bytes,
     * so "hello" (5 bytes) becomes one 16-byte block, or 32 hex characters, while a 16-byte input
     * gains a full extra block and yields 64. A null seed or text throws inside the try, so the
     * method returns null.
     */
    public static String encrypt(String seed, String cleartext) {
        try {
            byte[] rawKey = getRawKey(seed.getBytes(Charset.forName("UTF-8")));
            byte[] result = encrypt(rawKey, cleartext.getBytes(Charset.forName("UTF-8")));
            HikLog.secretLog(TAG, cleartext);
            HikLog.secretLog(TAG, toHex(result));
            return toHex(result);
        } catch (Exception e) {
            HikLog.errorLog(TAG, "encrypt exception = " + e.getMessage());
            return null;
        }
    }

    /**
     * Runs encrypt in reverse: hex to bytes, decrypt, then bytes to UTF-8. A different seed or
     * damaged hex can make doFinal throw, for example on bad padding, and the method then returns
     * null.
     */
    public static String decrypt(String seed, String encrypted) {
        try {
            byte[] rawKey = getRawKey(seed.getBytes(Charset.forName("UTF-8")));
            byte[] enc = toByte(encrypted);
            byte[] result = decrypt(rawKey, enc);
            HikLog.secretLog(TAG, encrypted);
            HikLog.secretLog(TAG, new String(result, Charset.forName("UTF-8")));
            return new String(result, Charset.forName("UTF-8"));
        } catch (Exception e) {
            HikLog.errorLog(TAG, "decrypt exception = " + e.getMessage());
            return null;
        }
    }

    private static byte[] getRawKey(byte[] seed) throws Exception {
        KeyGenerator kgen = KeyGenerator.getInstance("AES");
        SecureRandom sr;
        // The random source depends on API level. P and above use the default SecureRandom. Levels
        // above M and below P use SHA1PRNG from the local CryptoProvider. JELLY_BEAN_MR1 through M
        // ask for SHA1PRNG from the provider named "Crypto". Older levels take any SHA1PRNG.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            sr = new SecureRandom();
        } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            sr = SecureRandom.getInstance("SHA1PRNG", new CryptoProvider());
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            sr = SecureRandom.getInstance("SHA1PRNG", "Crypto");
        } else {
            sr = SecureRandom.getInstance("SHA1PRNG");
        }
        // The seed has to be set before kgen.init, because init keeps this source and generateKey
        // draws the 256 key bits (32 bytes) from it.
        sr.setSeed(seed);
        kgen.init(256, sr);
        SecretKey skey = kgen.generateKey();
        return skey.getEncoded();
    }

    private static byte[] encrypt(byte[] raw, byte[] clear) throws Exception {
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The IV length follows the cipher's block size, which is 16 bytes for AES. Decrypt builds
        // the same zero-filled IV, and a differing IV would change the first decrypted block.
        IvParameterSpec ivParameterSpec = new IvParameterSpec(new byte[cipher.getBlockSize()]);
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivParameterSpec);
        return cipher.doFinal(clear);
    }

    private static byte[] decrypt(byte[] raw, byte[] encrypted) throws Exception {
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        IvParameterSpec ivParameterSpec = new IvParameterSpec(new byte[cipher.getBlockSize()]);
        cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivParameterSpec);
        return cipher.doFinal(encrypted);
    }

    public static String toHex(String txt) {
        return toHex(txt.getBytes(Charset.forName("UTF-8")));
    }

    public static String fromHex(String hex) {
        return new String(toByte(hex), Charset.forName("UTF-8"));
    }

    /**
     * Reads the string two characters at a time. An odd length drops the last character, so "0A1"
     * gives {0x0A}. A non-hex pair throws NumberFormatException. "FF" parses to 255, and byteValue
     * turns it into -1.
     */
    private static byte[] toByte(String hexString) {
        int len = hexString.length() / 2;
        byte[] result = new byte[len];
        for (int i = 0; i < len; i++) {
            result[i] = Integer.valueOf(hexString.substring(2 * i, 2 * i + 2), 16).byteValue();
        }
        return result;
    }

    private static String toHex(byte[] buf) {
        if (buf == null) {
            return "";
        }
        StringBuffer result = new StringBuffer(2 * buf.length);
        for (int i = 0; i < buf.length; i++) {
            appendHex(result, buf[i]);
        }
        return result.toString();
    }

    private static void appendHex(StringBuffer sb, byte b) {
        String HEX = "0123456789ABCDEF";
        // The mask drops sign extension: for b = -1 (0xFF), b >> 4 is -1, and & 0x0f turns it into
        // 15, which is 'F'. Without the mask, the index would be negative.
        sb.append(HEX.charAt((b >> 4) & 0x0f)).append(HEX.charAt(b & 0x0f));
    }

    /**
     * Registers SHA1PRNG under the provider name "Crypto", pointing at the Harmony implementation
     * class. getRawKey uses it for API levels above M and below P.
     */
    private static class CryptoProvider extends Provider {
        CryptoProvider() {
            super("Crypto", 1.0, "HARMONY (SHA1 digest; SecureRandom; SHA1withDSA signature)");
            put("SecureRandom.SHA1PRNG",
                    "org.apache.harmony.security.provider.crypto.SHA1PRNG_SecureRandomImpl");
            put("SecureRandom.SHA1PRNG ImplementedIn", "Software");
        }
    }
}
