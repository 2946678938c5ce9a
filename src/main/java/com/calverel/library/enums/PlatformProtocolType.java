/*
 * Pairs the JT808 and JT905 platform protocols with codes 0 and 1, and resolves a code to its
 * constant through a SparseArray built once from values().
 */
package com.calverel.library.enums;

import android.util.SparseArray;

public enum PlatformProtocolType {
    JT808(0),
    JT905(1);

    private int mType;

    private static SparseArray<PlatformProtocolType> types = new SparseArray<>();

    static {
        PlatformProtocolType[] eventTypes = PlatformProtocolType.values();
        for (PlatformProtocolType type : eventTypes) {
            types.put(type.getType(), type);
        }
    }

    PlatformProtocolType(int type) {
        this.mType = type;
    }

    public int getType() {
        return mType;
    }

    /**
     * Codes outside 0 and 1 return null.
     */
    public static PlatformProtocolType getValue(int type) {
        return types.get(type);
    }
}
