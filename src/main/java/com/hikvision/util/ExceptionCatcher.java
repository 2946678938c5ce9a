/*
 * Records uncaught exceptions to files. When an instance is created, it resolves a log directory
 * on external storage under the app label. Each thread passed to keep gets a handler. When that
 * thread dies, the handler writes the throwable to a new file named after the current local time.
 * If write-storage permission is missing, only a warning is logged.
 */
package com.hikvision.util;

import com.hikvision.app.Apps;
import com.hikvision.permission.Permission;
import com.hikvision.time.DateTimeFormatter;
import com.hikvision.time.LocalDateTime;

import java.io.File;

/**
 * {@link ExceptionCatcher} 提供了捕获控制台异常的功能。
 */
public final class ExceptionCatcher {

    private static final String TAG = "ExceptionCatcher";
    
    private final File mDirectory;

    private ExceptionCatcher() {
        mDirectory = com.hikvision.os.System.externalFile(Apps.appLabel(), "log");
    }

    /**
     * 保有指定线程的异常进行日志记录。
     * 
     * @param thread 期望保有异常并进行记录的线程
     */
    public void keep(Thread thread) {
        // Replaces any handler already set on that thread. The new handler does not forward to the
        // previous one.
        thread.setUncaughtExceptionHandler(asUncaughtExceptionHandler());
    }
    
    private Thread.UncaughtExceptionHandler asUncaughtExceptionHandler() {
        return new Thread.UncaughtExceptionHandler() {
            
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                // 生成基于当前时间的文件
                String format = DateTimeFormatter.ISO_LOCAL_DATE_TIME.format(LocalDateTime.now());
                // The file name is the ISO local date-time, with the colons of the time part
                // replaced by '-', followed by ".log".
                String fileName = format.replace(':', '-') + ".log";
                File file = new File(mDirectory, fileName);
                
                // Permission is checked at crash time, not when keep is called, so a later grant
                // takes effect.
                if (Permission.WRITE_EXTERNAL_STORAGE.isGrantedIn(Apps.appContext())) {
                    Logger.ex(file, ex);
                } else {
                    Logger.w(
                            TAG, 
                            "Cannot log the exception without permission:WRITE_EXTERNAL_STORAGE");
                }
                
            }
        };
    }
    
    /**
     * 获取用于捕获一般异常的捕获控制台。
     * 
     * @return 返回捕获一般异常的捕获控制台
     */
    public static ExceptionCatcher ofGeneral() {
        return new ExceptionCatcher();
    }
}
