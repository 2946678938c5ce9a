/*
 * Holds independent string helpers: lenient integer parsing, seconds to clock strings, bytes to
 * hex, dotted version comparison, masking of phone and ID numbers, and decimal rounding. They
 * share only the log tag, and most of them log bad input and return a default instead of throwing.
 */
package com.hikvision.automobile.utils;

import android.text.TextUtils;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Locale;
import java.util.regex.Pattern;

public class StringUtil {

    private static final String TAG = StringUtil.class.getSimpleName();

    /**
     * Null, empty or unparsable input gives 0, so "12a" logs an error and returns 0, the same
     * result as a real "0".
     */
    public static int str2Int(String str) {
        if (TextUtils.isEmpty(str)) {
            return 0;
        } else {
            int integer = 0;
            try {
                integer = Integer.parseInt(str);
            } catch (NumberFormatException e) {
                HikLog.errorLog(TAG, "conver to int error: str is " + str);
            }
            return integer;
        }
    }

    /**
     * Splits seconds into hours, minutes and seconds, each padded to two digits. For example, 3725
     * becomes 1 h 2 min 5 s, giving "01:02:05". A negative value gives "00:00:00". Only the Long's
     * int value is used, and hours have no cap, so 360000 gives "100:00:00".
     */
    public static String formatLongToTimeStr(Long second) {
        int hour = 0;
        int minute = 0;
        int sec = 0;

        if (second.intValue() < 0){
            second = Long.valueOf(0);
        }

        sec = second.intValue();
        if (sec >= 60) {
            minute = second.intValue() / 60;
            sec = second.intValue() % 60;
            if (minute >= 60) {
                hour = minute / 60;
                minute = minute % 60;
            }
        }

        DecimalFormat format = new DecimalFormat("00");

        return format.format(hour) + ":" + format.format(minute) + ":"
                + format.format(sec);
    }

    /**
     * Uses the same split but prints only minutes and seconds, with minutes taken modulo 60, so
     * 3725 gives "02:05".
     */
    public static String formatLongToTimeStr2(Long second) {
        int minute = 0;
        int sec = 0;

        if (second.intValue() < 0){
            second = Long.valueOf(0);
        }

        sec = second.intValue();
        if (sec >= 60) {
            minute = second.intValue() / 60;
            sec = second.intValue() % 60;
            if (minute >= 60) {
                minute = minute % 60;
            }
        }

        DecimalFormat format = new DecimalFormat("00");

        return format.format(minute) + ":"
                + format.format(sec);
    }

    public static String bytes2HexString(byte[] b) {
        String ret = "";
        // Each byte is masked to 0..255 and written as two uppercase hex digits, so {0x0A, (byte)
        // 0xFF} gives "0AFF". An empty array gives "".
        for (int i = 0; i < b.length; i++) {
            String hex = Integer.toHexString(b[i] & 0xFF);
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            ret += hex.toUpperCase(Locale.US);
        }
        return ret;
    }

    /**
     * 是否是整数
     */
    public static boolean isInteger(String str){
        // Accepts an optional sign followed by one or more digits: "+12" and "-3" match, "" and
        // "1.0" do not. There is no range check, so a match can still overflow int, and a null str
        // throws.
        Pattern pattern = Pattern.compile("^[-\\+]?[\\d]+$");
        return  pattern.matcher(str).matches();
    }


    /**
     * 判断版本号大小 false 不大返回
     */
    public static boolean isVersionBigger(String version1, String version2){
        // Every 'V' and 'v' is stripped, the rest is split on dots, and up to three numeric fields
        // are compared left to right; the first field that differs decides. "V1.2.3" against
        // "1.2.1" gives true, and equal versions give false. If only version1 has a third field,
        // it wins when that field is above zero, so "1.2.1" beats "1.2". Any parse error,
        // including a null argument, is logged and gives false.
        try {
            String[] version1Array = version1.replaceAll("V", "").replaceAll("v", "").split("\\.");
            String[] version2Array = version2.replaceAll("V", "").replaceAll("v", "").split("\\.");
            if(version1Array.length > 0 && version2Array.length > 0){
                int firstNum1 = Integer.parseInt(version1Array[0]);
                int firstNum2 = Integer.parseInt(version2Array[0]);
                if(firstNum1 > firstNum2){
                    return true;
                }else if(firstNum1 < firstNum2){
                    return false;
                }
                if(version1Array.length > 1 && version2Array.length > 1){
                    int secondNum1 = Integer.parseInt(version1Array[1]);
                    int secondNum2 = Integer.parseInt(version2Array[1]);
                    if(secondNum1 > secondNum2){
                        return true;
                    }else if(secondNum1 < secondNum2){
                        return false;
                    }
                    if(version1Array.length > 2 && version2Array.length > 2){
                        int thirdNum1 = Integer.parseInt(version1Array[2]);
                        int thirdNum2 = Integer.parseInt(version2Array[2]);
                        if(thirdNum1 > thirdNum2){
                            return true;
                        }
                    }else if(version1Array.length > 2){
                        return Integer.parseInt(version1Array[2]) > 0;
                    }
                }
            }
        } catch (Exception e) {
            HikLog.errorLog(TAG,e.getMessage());
        }
        return false;
    }

    /**
     * 返回隐藏手机号中间4位后的字符串
     */
    public static String getHiddenMobileNum(String mobileNum){
        // Only an 11-character string is masked: the first 3 and last 4 characters stay, so
        // "13812345678" becomes "138****5678". Any other length is returned unchanged.
        if (mobileNum.length() != 11){
            return mobileNum;
        }
        return mobileNum.substring(0,3) + "****" + mobileNum.substring(7);
    }

    public static String getHiddenIdNum(String idNum){
        // Any length other than 18 gives an empty string. Otherwise the first 6 and last 4
        // characters stay, with 8 asterisks between them.
        if(idNum.length() != 18){
            return "";
        }
        return idNum.substring(0,6) + "********" + idNum.substring(14);
    }

    public static boolean isNoSpaceException(String exception){
        // Returns true only for a non-empty message that contains "No space"; null gives false.
        if (!TextUtils.isEmpty(exception) && exception.contains("No space")){
            return true;
        }
        return false;
    }

    public static String formatDoubleString(double num, int scale){
        // new BigDecimal(double) keeps the double's exact binary value, and rounding is half-up on
        // that value. For example, 0.125 at scale 2 gives "0.13".
        return   ""+ new BigDecimal(num).setScale(scale, BigDecimal.ROUND_HALF_UP);

    }
}
