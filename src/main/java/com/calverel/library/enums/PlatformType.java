/*
 * Numbers the platform kinds 0 to 3, and a SparseArray filled from values() turns a code back into
 * its constant.
 */
package com.calverel.library.enums;

import android.util.SparseArray;

public enum PlatformType {
    UNKNOWN(0),
    EHOME(1),
    IOV(2),
    EIGHT_ZERO_EIGHT(3);//808

    private int mType;

    private static SparseArray<PlatformType> types = new SparseArray<>();

    static {
        PlatformType[] eventTypes = PlatformType.values();
        for (PlatformType type : eventTypes) {
            types.put(type.getType(), type);
        }
    }

    public int getType() {
        return mType;
    }

    PlatformType(int type) {
        this.mType = type;
    }

    /**
     * getValue(0) returns the UNKNOWN constant rather than null, and getValue(3) gives
     * EIGHT_ZERO_EIGHT; a code such as 4 returns null.
     */
    public static PlatformType getValue(int type) {
        return types.get(type);
    }
}
