/*
 * Gates Android logcat output behind static switches that start false, so nothing is written until
 * setDebug(true) is called. Each method also drops null or empty messages. infoLog splits long
 * text into 4000-character pieces, and secretLog follows its own flag, which setDebug always sets
 * to the same value as the main one.
 */
package com.hikvision.automobile.utils;

import android.text.TextUtils;
import android.util.Log;

public class HikLog
{

    private static boolean DEBUG;
    private static boolean SECRET_DEBUG;

    private HikLog()
    {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * Both flags move together; nothing else in this class writes SECRET_DEBUG.
     */
    public static void setDebug(boolean flag)
    {
        DEBUG = flag;
        SECRET_DEBUG = flag;
    }

    /**
     * Send a DEBUG log message.
     * DEBUG < INFO < WARN < ERROR
     *
     * @param TAG service tag
     * @param msg service message
     */
    public static void debugLog(String TAG, String msg)
    {
        if (DEBUG && !TextUtils.isEmpty(msg))
        {
            Log.d(TAG, msg);
        }
    }

    public static void errorLog(String TAG, String msg)
    {
        if (DEBUG && !TextUtils.isEmpty(msg))
        {
            Log.e(TAG, msg);
        }
    }

    public static void infoLog(String TAG, String msg)
    {
        if (DEBUG && !TextUtils.isEmpty(msg))
        {
            int maxStrLength = 4000;
            // Splits long text into separate log entries, e.g. 9000 characters become entries of
            // 4000, 4000 and 1000.
            while (msg.length() > maxStrLength)
            {
                Log.i(TAG, msg.substring(0, maxStrLength));
                msg = msg.substring(maxStrLength, msg.length());
            }
            Log.i(TAG, msg);
        }
    }

    public static void verboseLog(String TAG, String msg)
    {
        if (DEBUG && !TextUtils.isEmpty(msg))
        {
            Log.v(TAG, msg);
        }
    }

    public static void warnLog(String TAG, String msg)
    {
        if (DEBUG && !TextUtils.isEmpty(msg))
        {
            Log.w(TAG, msg);
        }
    }

    /**
     * 极度重要的log，受 SECRET_DEBUG 控制输出
     *
     * @param TAG service tag
     * @param msg service message
     */
    public static void secretLog(String TAG, String msg)
    {
        // Logs at info level, but only while SECRET_DEBUG is on.
        if (SECRET_DEBUG && !TextUtils.isEmpty(msg))
        {
            Log.i(TAG, msg);
        }
    }
}
