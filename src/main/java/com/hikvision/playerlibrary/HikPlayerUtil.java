/*
 * Helpers for files, storage and byte conversion. createNewFile creates missing parent folders and
 * removes any existing file through deleteFile before it creates an empty file, and bytesToFile
 * writes a byte array after calling it. The other methods read the external storage state and free
 * space, or convert bytes to and from lowercase hex and ints to and from four-byte big- or
 * little-endian arrays.
 */
package com.hikvision.playerlibrary;

import android.os.Environment;
import android.os.StatFs;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class HikPlayerUtil {

    public static final String TAG = "HikPlayerUtil";

    /**
     * 为防止在创建文件的时候出现一些问题，将创建文件方法统一到此方法
     *
     * @param filePath 要创建的文件完整路径
     * @return 是否创建成功
     */
    public static boolean createNewFile(String filePath) {

        boolean isFileCreate = false;
        try {
            File file = new File(filePath);
            // filePath must have a parent directory: with none, getParent() is null and this
            // constructor throws NullPointerException, which the IOException catch does not
            // handle.
            File parentFile = new File(file.getParent());

            // 创建文件夹
            if (!parentFile.exists()) {
                if (!parentFile.mkdirs()) {
                    HikPlayerLog.errorLog(TAG, "mkdirs() return false " + parentFile.getPath());
                    return false;
                }
            }

            // 删除文件
            if (file.exists()) {
                if (!deleteFile(file)) {
                    HikPlayerLog.errorLog(TAG, "deleteFile return false " + filePath);
                    return false;
                }
            }

            // 创建文件
            if (!file.exists()) {
                if (!file.createNewFile()) {
                    HikPlayerLog.errorLog(TAG, "createNewFile() return false " + filePath);
                    return false;
                }
            }

            isFileCreate = true;
        } catch (IOException e) {
            e.printStackTrace();
            isFileCreate = false;
        }
        return isFileCreate;

    }

    /**
     * 此方法只是删除文件，并判断是否删除成功
     *
     * @param file 要删除的文件
     * @return 是否删除成功
     */
    public static boolean deleteFile(File file) {
        boolean isSuccess = false;
        // Renames the file, then deletes the renamed copy, e.g. /sdcard/a.mp4 becomes
        // /sdcard/a.mp4<millis>; returns true only if both steps succeed. If the rename works but
        // the delete fails, the renamed file stays and the original path is already free.
        File destFile = new File(file.getAbsolutePath() + System.currentTimeMillis());
        if (file.renameTo(destFile)) {
            if (destFile.delete()) {
                isSuccess = true;
            }
        }
        return isSuccess;
    }

    /**
     * 将byte[]类型的数据保存到文件中
     *
     * @param buff     要保存到文件中的数据
     * @param filePath 要保存到文件的完整路径
     */
    public static void bytesToFile(byte[] buff, String filePath) {
        BufferedOutputStream bos = null;
        FileOutputStream fos = null;
        try {
            // The result here is ignored; FileOutputStream itself creates or truncates the file,
            // and any failure, including a null buff, is printed and swallowed, so callers get no
            // success signal.
            createNewFile(filePath);
            fos = new FileOutputStream(filePath);
            bos = new BufferedOutputStream(fos);
            bos.write(buff);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing the buffered stream first flushes its buffered bytes into fos.
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    /**
     * 返回SD卡剩余大小
     *
     * @return SD卡剩余大小，单位为字节
     */
    public static long getSDCardRemainSize() {
        File path = Environment.getExternalStorageDirectory();
        StatFs statfs = new StatFs(path.getPath());
        long blocSize = statfs.getBlockSize();
        long availaBlock = statfs.getAvailableBlocks();
        // The product is taken in long, so it cannot overflow int: 4096-byte blocks × 1,000,000
        // free blocks gives 4,096,000,000 bytes.
        return blocSize * availaBlock;
    }

    public static boolean isSDCardAvailable() {
        // Only MEDIA_MOUNTED can make this true. The later checks read the state again and can
        // only force false, so the result is true only if the first read is mounted and no later
        // read is checking, nofs, removed, unmounted or shared.
        boolean isAvailable = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_CHECKING)
                || Environment.getExternalStorageState().equals(Environment.MEDIA_NOFS)) {
            isAvailable = false;
        }
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_REMOVED)
                || Environment.getExternalStorageState().equals(Environment.MEDIA_UNMOUNTED)) {
            isAvailable = false;
        }
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_SHARED)) {
            isAvailable = false;
        }
        return isAvailable;
    }

    public static String bytesToHex(byte[] bytes) {
        char[] hexDigits = {'0', '1', '2', '3', '4', '5',
                '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        char[] resultCharArray = new char[bytes.length * 2];
        int index = 0;
        for (byte b : bytes) {
            int temp = b;
            // Maps a signed byte into 0..255: (byte)-1 becomes 255, which gives hexDigits[15]
            // twice, so "ff"; 0x0A gives "0a". An empty array yields "".
            if (b < 0)
                temp = 256 + b;
            resultCharArray[index++] = hexDigits[temp / 16];
            resultCharArray[index++] = hexDigits[temp % 16];
        }

        return new String(resultCharArray);
    }

    public static byte[] hexStrToBytes(String s) {
        // Empty input returns null, not an empty array; with an odd length the last character is
        // dropped because of length / 2.
        if (s.length() < 1)
            return null;

        byte[] result = new byte[s.length() / 2];
        for (int i = 0; i < s.length() / 2; i++) {

            int high = Integer.parseInt(
                    s.substring(i * 2, i * 2 + 1), 16
            );
            int low = Integer.parseInt(
                    s.substring(i * 2 + 1, i * 2 + 2), 16
            );

            // Each digit is parsed alone, so uppercase hex works and a non-hex character throws
            // NumberFormatException; "80" gives 128, which the byte cast turns into -128.
            result[i] = (byte) (high * 16 + low);
        }
        return result;
    }

    public static int byteArrayToInt(byte[] data, int offset) throws Exception {
        int value = 0;
        for (int i = 0; i < 4; i++) {
            // Big-endian: the byte at offset goes into bits 24..31. & 0xFF stops sign extension,
            // so 0xFF adds 255 << 24 rather than -1, and {0,0,1,2} gives 258. Adding works like OR
            // here because the shifted bytes never overlap.
            value += (data[i + offset] & 0xFF) << (8 * (3 - i));
        }
        return value;
    }

    public static int bytesToIntBig(byte[] buffer, int offset) {
        // Same big-endian result as byteArrayToInt; reading past the end of the array throws
        // ArrayIndexOutOfBoundsException.
        return (buffer[offset] & 0xff) << 24
                | (buffer[offset + 1] & 0xff) << 16
                | (buffer[offset + 2] & 0xff) << 8
                | (buffer[offset + 3] & 0xff);
    }

    public static int bytesToIntLittle(byte[] buffer, int offset) {
        // Little-endian: the byte at offset is the least significant, so {2,1,0,0} gives 258.
        return (buffer[offset] & 0xff)
                | (buffer[offset + 1] & 0xff) << 8
                | (buffer[offset + 2] & 0xff) << 16
                | (buffer[offset + 3] & 0xff) << 24;
    }

    public static byte[] intToByteArray(int number) {
        // Most significant byte first, the inverse of bytesToIntBig: 258 becomes {0,0,1,2};
        // intToBytesBig returns the same bytes.
        return new byte[]{
                (byte) ((number >> 24) & 0xFF),
                (byte) ((number >> 16) & 0xFF),
                (byte) ((number >> 8) & 0xFF),
                (byte) (number & 0xFF)
        };
    }

    public static byte[] intToBytesBig(int number) {
        byte[] buffer = new byte[4];
        buffer[0] = (byte) ((number >> 24) & 0xFF);
        buffer[1] = (byte) ((number >> 16) & 0xFF);
        buffer[2] = (byte) ((number >> 8) & 0xFF);
        buffer[3] = (byte) (number & 0xFF);
        return buffer;
    }

    public static byte[] intToBytesLittle(int number) {
        byte[] buffer = new byte[4];
        // The reverse order of intToBytesBig and the inverse of bytesToIntLittle: 258 becomes
        // {2,1,0,0}.
        buffer[3] = (byte) ((number >> 24) & 0xFF);
        buffer[2] = (byte) ((number >> 16) & 0xFF);
        buffer[1] = (byte) ((number >> 8) & 0xFF);
        buffer[0] = (byte) (number & 0xFF);
        return buffer;
    }
}
