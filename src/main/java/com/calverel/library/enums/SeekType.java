/*
 * Marks whether a seek moves by time (0) or by data (1), and a SparseArray built from values()
 * resolves the code back to its constant.
 */
package com.calverel.library.enums;

import android.util.SparseArray;

public enum SeekType {
    SEEK_BY_TIME(0),//按时间拖动
    SEEK_BY_DATA(1);//按数据拖动

    private int mType;

    private static SparseArray<SeekType> types = new SparseArray<>();

    static {
        SeekType[] eventTypes = SeekType.values();
        for (SeekType type : eventTypes) {
            types.put(type.getType(), type);
        }
    }

    SeekType(int type) {
        this.mType = type;
    }

    public int getType() {
        return mType;
    }

    /**
     * Codes other than 0 or 1 give null.
     */
    public static SeekType getValue(int type) {
        return types.get(type);
    }
}
