/*
 * A String front end to a native AES library. The encrypt methods turn the hex key into bytes,
 * pass the text to native code and return the result in Base64. The decrypt methods reverse this:
 * they Base64-decode, decrypt natively, cut trailing zero bytes, then decode the bytes with UTF-8,
 * GB2312 or a given charset. A null from native code becomes a null return.
 */
package com.hikvision.encryptelibrary;

import java.nio.charset.Charset;

public class AESUtils {

    public static final String TAG = "AES";

    static {
        // Loads the native library once, when the class is initialised. If the library is missing,
        // the first use throws UnsatisfiedLinkError.
        System.loadLibrary("AESUtils");
    }


    public static String AESEncrypt(String text, String key) {
        // Unlike the other encrypt methods, the text reaches native code as a String, so its byte
        // encoding is decided there.
        byte[] enc = AESEncrypt((text), 16384, 16384, hexToBytes(key));
        if (null == enc) {
            return null;
        }

        return Base64Utils.encode(enc);
    }

    public static String AESEncryptGB2312(String text, String key) {
        byte[] pasJni = hexToBytes(key);
        byte[] plnJni = text.getBytes(Charset.forName("GB2312"));
        byte[] enc = AESEncryptGB2312(plnJni, 16384, 16384, pasJni);
        if (null == enc) {
            return null;
        }

        return Base64Utils.encode(enc);
    }

    public static String AESEncryptCharset(String text, String key, String charset) {
        byte[] pasJni = hexToBytes(key);
        byte[] plnJni = text.getBytes(Charset.forName(charset));
        // Calls the same native method as AESEncryptGB2312. Only the charset used to encode the
        // text differs.
        byte[] enc = AESEncryptGB2312(plnJni, 16384, 16384, pasJni);
        if (null == enc) {
            return null;
        }

        return Base64Utils.encode(enc);
    }

    public static String AESDecrypt(String encrypted, String key) {
        byte[] enc = Base64Utils.decode(encrypted);
        byte[] passJni = hexToBytes(key);
        // The ciphertext length is the first size argument. The second size is fixed here and
        // chosen by the caller in the overload that takes blksize.
        byte[] dec = AESDecrypt(enc, enc.length, 16384, passJni);
        if (null == dec) {
            return null;
        }

        // The decrypted buffer may be zero-padded, so the text ends at the last non-zero byte. For
        // example, [0x41, 0x42, 0, 0] gives "AB". Real trailing NUL characters are dropped too.
        int pos = getLastIndex(dec);
        byte[] realdec = new byte[pos];
        System.arraycopy(dec, 0, realdec, 0, pos);


        return new String(realdec, Charset.forName("UTF-8"));
    }

    public static String AESDecrypt(String encrypted, String key, int blksize) {
        byte[] enc = Base64Utils.decode(encrypted);
        byte[] passJni = hexToBytes(key);
        byte[] dec = AESDecrypt(enc, enc.length, blksize, passJni);
        if (null == dec) {
            return null;
        }

        int pos = getLastIndex(dec);
        byte[] realdec = new byte[pos];
        System.arraycopy(dec, 0, realdec, 0, pos);


        return new String(realdec, Charset.forName("UTF-8"));
    }

    public static String AESDecryptGB2312(String encrypted, String key) {
        byte[] enc = Base64Utils.decode(encrypted);
        byte[] passJni = hexToBytes(key);
        // Decrypts through the same native method as AESDecrypt. Only the charset of the final
        // decode differs.
        byte[] dec = AESDecrypt(enc, enc.length, 16384, passJni);
        if (null == dec) {
            return null;
        }

        int pos = getLastIndex(dec);
        byte[] realdec = new byte[pos];
        System.arraycopy(dec, 0, realdec, 0, pos);


        return new String(realdec, Charset.forName("GB2312"));
    }

    public static String AESDecryptGB2312(String encrypted, String key, int blksize) {
        byte[] enc = Base64Utils.decode(encrypted);
        byte[] passJni = hexToBytes(key);
        byte[] dec = AESDecrypt(enc, enc.length, blksize, passJni);
        if (null == dec) {
            return null;
        }

        int pos = getLastIndex(dec);
        byte[] realdec = new byte[pos];
        System.arraycopy(dec, 0, realdec, 0, pos);


        return new String(realdec, Charset.forName("GB2312"));
    }

    /**
     * The general form of the decrypt methods, with both the block size and the charset chosen by
     * the caller.
     */
    public static String AESDecryptCharset(String encrypted, String key, int blksize, String charset) {
        byte[] enc = Base64Utils.decode(encrypted);
        byte[] passJni = hexToBytes(key);
        byte[] dec = AESDecrypt(enc, enc.length, blksize, passJni);
        if (null == dec) {
            return null;
        }

        int pos = getLastIndex(dec);
        byte[] realdec = new byte[pos];
        System.arraycopy(dec, 0, realdec, 0, pos);


        return new String(realdec, Charset.forName(charset));
    }

    private static native byte[] AESEncrypt(String plnJni, int blksizepln, int blksizeskey, byte[] passJni);

    private static native byte[] AESEncryptGB2312(byte[] plnJni, int blksizepln, int blksizeskey, byte[] passJni);

    private static native byte[] AESDecrypt(byte[] encJni, int blksize, int blksize1, byte[] passJni);

    private static final char[] HEX_CHAR = {'0', '1', '2', '3', '4', '5', '6', '7', '8',
            '9', 'a', 'b', 'c', 'd', 'e', 'f'};
    /**
     * Each byte becomes two lower-case hex digits, with negative bytes first mapped into 0..255.
     * For example, -1 becomes 255 and then "ff", and 10 becomes "0a".
     */
    public static String bytesToHex(byte[] bytes) {
        char[] buf = new char[2 * bytes.length];
        int index = 0;

        for (byte b : bytes) {
            int unsignedVal = b < 0 ? b + 256 : b;
            buf[index++] = HEX_CHAR[unsignedVal / 16];
            buf[index++] = HEX_CHAR[unsignedVal % 16];
        }

        return new String(buf);
    }

    public static byte[] hexToBytes(String hexStr) {
        // Null or blank input gives an empty array.
        if (hexStr == null || hexStr.trim().equals("")) {
            return new byte[0];
        }

        // Two characters make one byte, so an odd length drops the last character. A non-hex pair
        // throws NumberFormatException.
        byte[] bytes = new byte[hexStr.length() / 2];
        for (int i = 0; i < hexStr.length() / 2; i++) {
            String subStr = hexStr.substring(i * 2, i * 2 + 2);
            // parseInt yields 0..255, and the byte cast wraps 128..255 to negative values. For
            // example, "0aff" gives {10, -1}.
            bytes[i] = (byte) Integer.parseInt(subStr, 16);
        }

        return bytes;
    }

    /**
     * Scans back from the end and returns how many bytes there are up to and including the last
     * non-zero one. An empty or all-zero array gives 0, which decodes to an empty string.
     */
    private static int getLastIndex(byte[] dec) {
        int length = dec.length;
        int index = length-1;
        for ( ; index >= 0 ; index-- ) {
            if ( dec[index] != 0 ) {
                break;
            }
        }
        return index+1;
    }

}
