/*
 * Static wrappers over android.util.Log for the debug, error, info, verbose and warn levels, all
 * gated by one process-wide DEBUG flag that starts off and is changed through setDebug.
 */
package com.hikvision.playerlibrary;

import android.text.TextUtils;
import android.util.Log;

public class HikPlayerLog {
    private static boolean DEBUG = false; //调试开关默认关闭

    // util不允许被实例化
    private HikPlayerLog() {
        // Throwing here also blocks instantiation through reflection.
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    public static void setDebug(boolean isEnable) {
        DEBUG = isEnable;
    }

    public static void debugLog(String tag, String msg) {
        // TextUtils.isEmpty is also true for null, so null or empty messages are dropped even
        // while debugging is on.
        if (DEBUG && !TextUtils.isEmpty(msg)) {
            Log.d(tag, msg);
        }
    }

    public static void errorLog(String tag, String msg) {
        if (DEBUG && !TextUtils.isEmpty(msg)) {
            Log.e(tag, msg);
        }
    }

    public static void infoLog(String tag, String msg) {
        if (DEBUG && !TextUtils.isEmpty(msg)) {
            Log.i(tag, msg);
        }
    }

    public static void verboseLog(String tag, String msg) {
        if (DEBUG && !TextUtils.isEmpty(msg)) {
            Log.v(tag, msg);
        }
    }

    public static void warnLog(String tag, String msg) {
        if (DEBUG && !TextUtils.isEmpty(msg)) {
            Log.w(tag, msg);
        }
    }
}
