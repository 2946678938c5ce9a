/*
 * Converts between hex strings, byte arrays and big-endian integers, and computes the difference
 * in seconds between two formatted timestamps.
 */
package com.calverel.library.util;

import com.calverel.library.CalverelApi;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ParseUtil {

    /**
     * convert hexString to bytes
     *
     * @param hexString hexString
     * @return byte[]
     */
    public static byte[] hexStrToBytes(String hexString) {
        // Empty input gives null. An odd final digit is ignored, so "abc" yields one byte 0xab,
        // and a non-hex digit is logged and yields null.
        if (hexString.length() < 1)
            return null;
        byte[] result = new byte[hexString.length() / 2];
        try {
            for (int i = 0; i < hexString.length() / 2; i++) {
                int high = Integer.parseInt(
                        hexString.substring(i * 2, i * 2 + 1), 16);
                int low = Integer.parseInt(
                        hexString.substring(i * 2 + 1, i * 2 + 2), 16);
                result[i] = (byte) (high * 16 + low);
            }
            return result;
        } catch (Exception e) {
            CalverelLog.errorLog(CalverelApi.TAG, e.getMessage());
            return null;
        }
    }

    /**
     * convert bytes to hexString
     *
     * @param b byte[]
     * @return String hexString
     */
    public static String bytesToHexString(byte[] b) {
        String result = "";
        if (b != null && b.length > 0) {
            for (byte aB : b) {
                // Adding 0x100 forces three hex digits, so dropping the first one keeps a leading
                // zero: byte 0x0a gives 266, then "10a", then "0a". Null or empty input returns
                // null.
                result += Integer.toString((aB & 0xff) + 0x100, 16).substring(1);
            }
            return result;
        } else {
            return null;
        }
    }

    /**
     * 读取字节数组中指定区间的前4个字节，并将其解析为int，offset表示距数组起始位置的字节数。
     */
    public static int byteArrayToInt(byte[] b, int offset) throws Exception {
        // Big-endian read of b[offset] through b[offset+3], so bytes 00 00 01 02 give 258. Fewer
        // than four bytes past offset throws ArrayIndexOutOfBoundsException.
        int value = 0;
        for (int i = 0; i < 4; i++) {
            int shift = (4 - 1 - i) * 8;
            value += (b[i + offset] & 0x000000FF) << shift;
        }
        return value;
    }

    /**
     * convert int to 4 byte[]
     */
    public static byte[] intToByteArray(int i) {
        // Big-endian inverse of byteArrayToInt: 258 gives 00 00 01 02.
        byte[] targets = new byte[4];
        targets[3] = (byte) (i & 0xFF);
        targets[2] = (byte) (i >> 8 & 0xFF);
        targets[1] = (byte) (i >> 16 & 0xFF);
        targets[0] = (byte) (i >> 24 & 0xFF);
        return targets;
    }

    /**
     * convert 2byte[] to short
     */
    public static short byte2Short(byte[] b) {
        // Null gives 0. Otherwise the first two bytes are read big-endian, so FF FE gives -2.
        if (b == null) {
            return 0;
        }
        return (short) (((b[0] & 0xff) << 8) | (b[1] & 0xff));
    }


    /**
     * calculate video duration
     *
     * @param start yyyy-MM-dd HH:mm:ss
     * @param end   yyyy-MM-dd HH:mm:ss
     * @return second
     */
    public static int getDurationByTimes(String start, String end) {
        try {
            // Parses both times in the default locale and returns end minus start in whole
            // seconds, which is negative if end is earlier. A parse failure is logged and gives 0.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            Date date_start = formatter.parse(start);
            Date date_end = formatter.parse(end);
            return (int) ((date_end.getTime() - date_start.getTime()) / 1000);
        } catch (Exception e) {
            CalverelLog.errorLog(CalverelApi.TAG, e.getMessage());
            return 0;
        }
    }


    /**
     * convert int to bytes of 2 length
     */
    public static byte[] intTo2Bytes(int i) {
        // Keeps only the low 16 bits, high byte first: 0x12345 gives 23 45.
        byte[] targets = new byte[2];
        targets[0] = (byte) (i >> 8 & 0xFF);
        targets[1] = (byte) (i & 0xFF);
        return targets;
    }
}
