/*
 * Reads fixed fields from a raw record: a validity int at offset 212 and two coordinates at
 * offsets 216 and 220. Each is a 4-byte little-endian int decoded by byte2int, and getRealPosition
 * scales the coordinates. The array must hold at least 224 bytes, or
 * ArrayIndexOutOfBoundsException is thrown.
 */
package com.hikvision.automobile.utils;

public class VehInfoUtil {
    public static final String TAG = VehInfoUtil.class.getSimpleName();

    public static int getIsValid(byte[] data){
        byte[] buffer4 = new byte[4];
        buffer4[0] = data[212];
        buffer4[1] = data[213];
        buffer4[2] = data[214];
        buffer4[3] = data[215];
        return byte2int(buffer4);
    }

    public static double getRealLongitude(byte[] data){
        byte[] buffer4 = new byte[4];
        buffer4[0] = data[216];
        buffer4[1] = data[217];
        buffer4[2] = data[218];
        buffer4[3] = data[219];
        HikLog.debugLog(TAG,byte2int(buffer4) + "");
        HikLog.debugLog(TAG,getRealPosition(byte2int(buffer4)) + "");
        return getRealPosition(byte2int(buffer4));
    }

    public static double getRealLatitude(byte[] data){
        byte[] buffer4 = new byte[4];
        buffer4[0] = data[220];
        buffer4[1] = data[221];
        buffer4[2] = data[222];
        buffer4[3] = data[223];
        HikLog.debugLog(TAG,byte2int(buffer4) + "");
        HikLog.debugLog(TAG,getRealPosition(byte2int(buffer4)) + "");
        return getRealPosition(byte2int(buffer4));
    }

    // 将byte数组(小端序)转成int
    public static int byte2int( byte[] res) {
        // Byte 0 is the least significant, so {0x10, 0x27, 0, 0} gives 10000. Masks and the
        // unsigned shift keep sign extension out of the lower three bytes.
        return (res[0] & 0xff) | ((res[1] << 8) & 0xff00) // | 表示按位或
                | ((res[2] << 24) >>> 8) | (res[3] << 24);
    }

    /**
     * Deprecated 经纬度实际上是用度分秒来表示的
     * 这里保留以供参考
     */
    public static double getRealPositionDeprecated(int src){
        int mFactor = 1;
        if(src < 0){
            mFactor = -1;
        }
        int data = Math.abs(src);
        return (float) (mFactor * ((data / 360000) + ((data % 360000) / 6000) / 100.0 + ((data % 6000) * 1.0f) / 100.0f / 10000.0));
    }

    public static double getRealPosition(int src){
        // Plain division by the fixed scale, e.g. 43200000 / 360000.0 = 120.0.
        return src/360000.0;
    }
}
