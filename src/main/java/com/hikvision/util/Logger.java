package com.hikvision.util;

import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;

/**
 * 工具类，用于记录日志。
 */
public enum Logger {
    /**
     * 记录调试日志的实例。
     */
    DEBUG {
        /**
         * {@inheritDoc}
         */
        @Override
        public void error(String tag, String message) {
            // Logging comes before the throw, so the message reaches logcat even though the call
            // never returns normally. In DEBUG every error call ends in RuntimeException.
            super.error(tag, message);
            throw new RuntimeException(message);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void error(String tag, String message, Throwable throwable) {
            super.error(tag, message, throwable);
            throw new RuntimeException(message, throwable);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void whatTerribleFailure(String tag, String message) {
            super.whatTerribleFailure(tag, message);
            // Error is thrown rather than RuntimeException, so catch (Exception) blocks do not
            // absorb a terrible failure in DEBUG.
            throw new Error(message);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void whatTerribleFailure(String tag, Throwable throwable) {
            super.whatTerribleFailure(tag, throwable);
            // This overload has no message of its own, so a fixed text is paired with the
            // throwable as cause.
            throw new Error("Logged what a terrible failure.", throwable);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void whatTerribleFailure(String tag, String message, Throwable throwable) {
            super.whatTerribleFailure(tag, message, throwable);
            throw new Error(message, throwable);
        }
    },

    /**
     * 记录发布日志的实例。
     */
    RELEASE {
        /**
         * {@inheritDoc}
         */
        @Override
        public void verbose(String tag, String message) {
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void verbose(String tag, String message, Throwable throwable) {
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void debug(String tag, String message) {
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void debug(String tag, String message, Throwable throwable) {
        }
    },

    /**
     * 记录 Beta 日志的实例。
     */
    BETA {
    };

    /**
     * 日志 TAG。
     */
    public static final String TAG = Logger.class.getSimpleName();

    /**
     * 主日志记录器。
     */
    private static Logger sLogger;

    // 初始化主日志记录器。
    static {
        // Enum constants are built before this block runs, so DEBUG is already non-null here.
        // setPrimaryLogger always throws, so sLogger stays DEBUG for the life of the class.
        sLogger = DEBUG;
    }

    /**
     * 记录日志并指定写入日志文件。
     *
     * @param logFile 日志文件，用于写入日志。
     * @param e 要记录的异常。
     */
    public void exception(File logFile, Throwable e) {
        // makeFileNew deletes any earlier file first, so each call leaves only the latest
        // exception in logFile. It also requires WRITE_EXTERNAL_STORAGE.
        Files.makeFileNew(logFile);

        PrintWriter out;
        try {
            // PrintWriter(File) declares FileNotFoundException. It is rethrown unchecked so the
            // method needs no throws clause.
            out = new PrintWriter(logFile);
        } catch (FileNotFoundException fnfe) {
            throw new RuntimeException(fnfe);
        }

        try {
            Throwable throwable = e;

            // Each cause in the chain is printed with its own full trace. A null e writes nothing
            // but still leaves a new empty file.
            while (throwable != null) {
                throwable.printStackTrace(out);
                throwable = throwable.getCause();
            }
        } finally {
            // Closing in finally flushes and releases the file even when printing throws.
            out.close();
        }
    }

    /**
     * 记录输入消息的详细日志消息。
     *
     * @param tag 日志 TAG。
     * @param message 日志消息。
     */
    public void verbose(String tag, String message) {
        Log.v(tag, message);
    }

    /**
     * 记录输入消息的详细日志消息。
     *
     * @param tag 日志 TAG。
     * @param message 日志消息。
     * @param throwable 导致此日志的异常。
     */
    public void verbose(String tag, String message, Throwable throwable) {
        Log.v(tag, message, throwable);
    }

    /**
     * 记录输入消息的调试日志消息。
     *
     * @param tag 日志 TAG。
     * @param message 日志消息。
     */
    public void debug(String tag, String message) {
        Log.d(tag, message);
    }

    /**
     * 记录输入消息的调试日志消息。
     *
     * @param tag 日志 TAG。
     * @param message 日志消息。
     * @param throwable 导致此日志的异常。
     */
    public void debug(String tag, String message, Throwable throwable) {
        Log.d(tag, message, throwable);
    }

    /**
     * 记录输入消息的信息日志消息。
     *
     * @param tag 日志 TAG。
     * @param message 日志消息。
     */
    public void info(String tag, String message) {
        Log.i(tag, message);
    }

    /**
     * 记录输入消息的信息日志消息。
     *
     * @param tag 日志 TAG。
     * @param message 日志消息。
     * @param throwable 导致此日志的异常。
     */
    public void info(String tag, String message, Throwable throwable) {
        Log.i(tag, message, throwable);
    }

    /**
     * 记录输入消息的警告日志消息。
     *
     * @param tag 日志 TAG。
     * @param message 日志消息。
     */
    public void warning(String tag, String message) {
        Log.w(tag, message);
    }

    /**
     * 记录输入异常的警告日志消息。
     *
     * @param tag 日志 TAG。
     * @param throwable 导致此日志的异常。
     */
    public void warning(String tag, Throwable throwable) {
        Log.w(tag, throwable);
    }

    /**
     * 记录输入消息和异常的警告日志消息。
     *
     * @param tag 日志 TAG。
     * @param message 日志消息。
     * @param throwable 导致此日志的异常。
     */
    public void warning(String tag, String message, Throwable throwable) {
        Log.w(tag, message, throwable);
    }

    /**
     * 记录输入消息的错误日志消息。
     *
     * @param tag 日志 TAG。
     * @param message 日志消息。
     */
    public void error(String tag, String message) {
        Log.e(tag, message);
    }

    /**
     * 记录输入消息和异常的错误日志消息。
     *
     * @param tag 日志 TAG。
     * @param message 日志消息。
     * @param throwable 导致此日志的异常。
     */
    public void error(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }

    /**
     * 记录输入消息的 <em>what a terrible failure</em> 日志消息。
     *
     * @param tag 日志 TAG。
     * @param message 日志消息。
     */
    public void whatTerribleFailure(String tag, String message) {
        Log.wtf(tag, message);
    }

    /**
     * 记录输入异常的 <em>what a terrible failure</em> 日志消息。
     *
     * @param tag 日志 TAG。
     * @param throwable 导致此日志的异常。
     */
    public void whatTerribleFailure(String tag, Throwable throwable) {
        Log.wtf(tag, throwable);
    }

    /**
     * 记录输入消息和异常的 <em>what a terrible failure</em> 日志消息。
     *
     * @param tag 日志 TAG。
     * @param message 日志消息。
     * @param throwable 导致此日志的异常。
     */
    public void whatTerribleFailure(String tag, String message, Throwable throwable) {
        Log.wtf(tag, message, throwable);
    }

    /**
     * 返回主日志记录器。
     *
     * @return 主日志记录器。
     * @deprecated 此方法已过时。
     */
    @Deprecated
    public static Logger getPrimaryLogger() {
        // This always returns DEBUG, the value set in the static initializer.
        return sLogger;
    }

    /**
     * 不支持设置主日志记录器，调用时总是抛出 <code>UnsupportedOperationException</code>。
     *
     * @param logger 要设置的主日志记录器。
     * @deprecated 此方法已过时。
     */
    @Deprecated
    public static void setPrimaryLogger(Logger logger) {
        // Always throws, so the primary logger cannot be swapped at run time.
        throw new UnsupportedOperationException("Method is deprecated:setPrimaryLogger(Logger)");
    }

    /**
     * 使用主日志记录器记录输入消息的详细日志消息。
     *
     * @param tag 日志 TAG。
     * @param message 日志消息。
     */
    public static void v(String tag, String message) {
        sLogger.verbose(tag, message);
    }

    /**
     * 使用主日志记录器记录输入消息的详细日志消息。
     *
     * @param tag 日志 TAG。
     * @param message 日志消息。
     * @param throwable 导致此日志的异常。
     */
    public static void v(String tag, String message, Throwable throwable) {
        sLogger.verbose(tag, message, throwable);
    }

    /**
     * 使用主日志记录器记录输入消息的调试日志消息。
     *
     * @param tag 日志 TAG。
     * @param message 日志消息。
     */
    public static void d(String tag, String message) {
        sLogger.debug(tag, message);
    }

    /**
     * 使用主日志记录器记录输入消息的调试日志消息。
     *
     * @param tag 日志 TAG。
     * @param message 日志消息。
     * @param throwable 导致此日志的异常。
     */
    public static void d(String tag, String message, Throwable throwable) {
        sLogger.debug(tag, message, throwable);
    }

    /**
     * 使用主日志记录器记录输入消息的信息日志消息。
     *
     * @param tag 日志 TAG。
     * @param message 日志消息。
     */
    public static void i(String tag, String message) {
        sLogger.info(tag, message);
    }

    /**
     * 使用主日志记录器记录输入消息的信息日志消息。
     *
     * @param tag 日志 TAG。
     * @param message 日志消息。
     * @param throwable 导致此日志的异常。
     */
    public static void i(String tag, String message, Throwable throwable) {
        sLogger.info(tag, message, throwable);
    }

    /**
     * 使用主日志记录器记录输入消息的警告日志消息。
     *
     * @param tag 日志 TAG。
     * @param message 日志消息。
     */
    public static void w(String tag, String message) {
        sLogger.warning(tag, message);
    }

    /**
     * 使用主日志记录器记录输入异常的警告日志消息。
     *
     * @param tag 日志 TAG。
     * @param throwable 导致此日志的异常。
     */
    public static void w(String tag, Throwable throwable) {
        sLogger.warning(tag, throwable);
    }

    /**
     * 使用主日志记录器记录输入消息的警告日志消息。
     *
     * @param tag 日志 TAG。
     * @param message 日志消息。
     * @param throwable 导致此日志的异常。
     */
    public static void w(String tag, String message, Throwable throwable) {
        sLogger.warning(tag, message, throwable);
    }

    /**
     * 使用主日志记录器记录输入消息的错误日志消息。
     *
     * @param tag 日志 TAG。
     * @param message 日志消息。
     */
    public static void e(String tag, String message) {
        // With sLogger fixed to DEBUG, this logs and then throws RuntimeException, so a caller
        // never continues past it.
        sLogger.error(tag, message);
    }

    /**
     * 使用主日志记录器记录输入消息的错误日志消息。
     *
     * @param tag 日志 TAG。
     * @param message 日志消息。
     * @param throwable 导致此日志的异常。
     */
    public static void e(String tag, String message, Throwable throwable) {
        sLogger.error(tag, message, throwable);
    }

    /**
     * 使用主日志记录器记录异常并输出到指定日志文件中。
     *
     * @param logFile 用于写入日志的日志文件。
     * @param e 要记录的异常。
     */
    public static void ex(File logFile, Throwable e) {
        // This writes only to logFile, not to logcat.
        sLogger.exception(logFile, e);
    }

    /**
     * 使用主日志记录器记录输入消息的 <em>what a terrible failure</em> 日志消息。
     *
     * @param tag 日志 TAG。
     * @param message 日志消息。
     */
    public static void wtf(String tag, String message) {
        // With sLogger fixed to DEBUG, all three wtf shortcuts throw Error after logging.
        sLogger.whatTerribleFailure(tag, message);
    }

    /**
     * 使用主日志记录器记录输入异常的 <em>what a terrible failure</em> 日志消息。
     *
     * @param tag 日志 TAG。
     * @param throwable 导致此日志的异常。
     */
    public static void wtf(String tag, Throwable throwable) {
        sLogger.whatTerribleFailure(tag, throwable);
    }

    /**
     * 使用主日志记录器记录输入消息的 <em>what a terrible failure</em> 日志消息。
     *
     * @param tag 日志 TAG。
     * @param message 日志消息。
     * @param throwable 导致此日志的异常。
     */
    public static void wtf(String tag, String message, Throwable throwable) {
        sLogger.whatTerribleFailure(tag, message, throwable);
    }
}
