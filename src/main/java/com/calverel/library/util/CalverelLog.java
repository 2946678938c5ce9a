/*
 * Static Android logging helpers that print only after setDebug(true) and skip empty messages.
 * infoLog splits long text so that no single call passes more than 4000 characters.
 */
package com.calverel.library.util;

import android.text.TextUtils;
import android.util.Log;

/**
 * SDK Log util
 */
public class CalverelLog {

    /**
     * Both flags start false, so nothing is logged until setDebug is called, and setDebug always
     * keeps them equal.
     */
    private static boolean DEBUG;
    private static boolean SECRET_DEBUG;

    private CalverelLog() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * 设置是否打印debug日志
     *
     * @param debug true打印，false不打印
     */
    public static void setDebug(boolean debug) {
        DEBUG = debug;
        SECRET_DEBUG = debug;
    }

    /**
     * 自定义日志打印
     *
     * @param tag     标签
     * @param message 内容
     */
    public static void secretLog(String tag, String message) {
        // secretLog follows SECRET_DEBUG but logs at info level.
        if (SECRET_DEBUG && !TextUtils.isEmpty(message)) {
            Log.i(tag, message);
        }
    }

    public static void debugLog(String tag, String message) {
        if (DEBUG && !TextUtils.isEmpty(message)) {
            Log.d(tag, message);
        }
    }

    public static void errorLog(String tag, String message) {
        if (DEBUG && !TextUtils.isEmpty(message)) {
            Log.e(tag, message);
        }
    }

    public static void infoLog(String tag, String message) {
        if (DEBUG && !TextUtils.isEmpty(message)) {
            int maxLog = 4000;
            // Chunks of 4000 are printed while the remainder is longer. For example, 9000
            // characters log as 4000, 4000, then 1000 at the final call, and exactly 8000 log as
            // 4000 then 4000.
            if (message.length() > maxLog) {
                String info;
                while (message.length() > maxLog) {
                    info = message.substring(0, maxLog);
                    Log.i(tag, info);
                    message = message.substring(maxLog, message.length());
                }
            }
            Log.i(tag, message);
        }
    }

    public static void verboseLog(String tag, String message) {
        if (DEBUG && !TextUtils.isEmpty(message)) {
            Log.v(tag, message);
        }
    }

    public static void warnLog(String tag, String message) {
        if (DEBUG && !TextUtils.isEmpty(message)) {
            Log.w(tag, message);
        }
    }
}
