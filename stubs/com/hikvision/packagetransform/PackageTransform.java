// Stand-in for the packagetransform transcoder (native PS/RTMP to MP4 repackager, no registry serves it):
// it does not repackage; it passes on the bytes it is given and writes the files it is asked to write.
package com.hikvision.packagetransform;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

public class PackageTransform {

    public static final int TRANSFORM_OK = 0;
    public static final int TRANSFORM_FAIL = -1;

    private static OutputDataCallback sOutputCallback;

    /**
     * Writes the source file to the temporary path, then moves it to the destination.
     */
    public static synchronized int startTransform(String srcPath, String destPath, String tmpPath,
                                                  int srcType, int destType, int flag) {
        File src = new File(srcPath);
        File tmp = new File(tmpPath);
        File dest = new File(destPath);
        if (!src.isFile()) {
            return TRANSFORM_FAIL;
        }
        if (tmp.getParentFile() != null) {
            tmp.getParentFile().mkdirs();
        }
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(tmp)) {
            byte[] buffer = new byte[64 * 1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            return TRANSFORM_FAIL;
        }
        if (dest.getParentFile() != null) {
            dest.getParentFile().mkdirs();
        }
        if (dest.exists() && !dest.delete()) {
            return TRANSFORM_FAIL;
        }
        return tmp.renameTo(dest) ? TRANSFORM_OK : TRANSFORM_FAIL;
    }

    /**
     * Later {@link #inputData} calls go to this callback.
     */
    public static synchronized int startRealTimeTransform(int srcType, int destType, int flag,
                                                          OutputDataCallback callback) {
        sOutputCallback = callback;
        return callback == null ? TRANSFORM_FAIL : TRANSFORM_OK;
    }

    public static int inputData(byte[] data, int dataLen) {
        OutputDataCallback callback;
        synchronized (PackageTransform.class) {
            callback = sOutputCallback;
        }
        if (callback == null || data == null || dataLen < 0 || dataLen > data.length) {
            return TRANSFORM_FAIL;
        }
        callback.onDataCallback(Arrays.copyOf(data, dataLen), dataLen);
        return TRANSFORM_OK;
    }
}
