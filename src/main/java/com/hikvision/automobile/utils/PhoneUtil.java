/*
 * Static helpers that read the locale and build properties of the running device, plus a click
 * debounce. isFastClick is the only stateful helper: it keeps the last accepted click time in a
 * static field shared by all callers.
 */
package com.hikvision.automobile.utils;

import android.os.Build;
import android.text.TextUtils;

import java.util.Locale;

public class PhoneUtil {
    private static final String TAG = "PhoneUtil";
    private static final String marshmallowMacAddress = "02:00:00:00:00:00";
    private static final String fileAddressMac = "/sys/class/net/wlan0/address";

    /**
     * 获取系统语言
     *
     * @return -
     */
    public static String getSystemLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * 获取系统支持语言
     *
     * @return -
     */
    public static Locale[] getSystemLanguageList() {
        return Locale.getAvailableLocales();
    }

    /**
     * 获取系统版本
     *
     * @return -
     */
    public static String getSystemVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    /**
     * 获取手机型号
     *
     * @return -
     */
    public static String getSystemModel() {
        return android.os.Build.MODEL;
    }

    /**
     * 获取手机厂商
     *
     * @return -
     */
    public static String getDeviceBrand() {
        return android.os.Build.BRAND;
    }

    /**
     * Starts at 0, so the first call is not treated as fast.
     */
    private static long lastClickTime;
    private static final long fastClickDiff = 1000;

    /**
     * 是否快速点击
     *
     * @return -
     */
    public static boolean isFastClick() {
        // A rejected click does not update lastClickTime, so clicks every 600 ms are accepted at
        // 0, 1200, 2400 and so on. Math.abs also treats a clock set back by under a second as
        // fast.
        if (Math.abs(System.currentTimeMillis() - lastClickTime) < fastClickDiff) {
            HikLog.infoLog(TAG, "fast click");
            return true;
        }
        lastClickTime = System.currentTimeMillis();
        return false;
    }

    /**
     * 某些手机型号特殊处理
     *
     * @return -
     */
    public static boolean isSpecialPhones() {
        String[] phoneNames = new String[]{"HUAWEI NXT-AL10", "HUAWEI VTR-AL00"};
        for (int i = 0; i < phoneNames.length; i++) {
            String str = phoneNames[i];
            // Compares against Build.MODEL ignoring case.
            if (str.equalsIgnoreCase(getSystemModel())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isMiuiPhone() {
        // TextUtils.equals is null-safe and case-sensitive, so the manufacturer must equal the
        // literal exactly.
        return TextUtils.equals("Xiaomi", android.os.Build.MANUFACTURER);
    }
}
