package com.hikvision.encryptelibrary;

/**
 * Base64 (RFC 4648, no line breaks) for the bytes the ciphers work on.
 */
public class Base64Utils {

    public static String encode(byte[] data) {
        return java.util.Base64.getEncoder().encodeToString(data);
    }

    /**
     * Line breaks and other MIME whitespace in the text are skipped.
     */
    public static byte[] decode(String text) {
        return java.util.Base64.getMimeDecoder().decode(text);
    }

}
