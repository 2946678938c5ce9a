/*
 * Maps transport choice to 0 for TCP and 1 for UDP, and resolves a code to its constant through a
 * SparseArray lookup.
 */
package com.calverel.library.enums;

import android.util.SparseArray;

public enum ProtocolType {
    TCP(0),
    UDP(1);

    private int mType;

    private static SparseArray<ProtocolType> types = new SparseArray<>();

    static {
        ProtocolType[] eventTypes = ProtocolType.values();
        for (ProtocolType type : eventTypes) {
            types.put(type.getType(), type);
        }
    }

    ProtocolType(int type) {
        this.mType = type;
    }

    public int getType() {
        return mType;
    }

    /**
     * Returns null for any code besides 0 and 1.
     */
    public static ProtocolType getValue(int type) {
        return types.get(type);
    }
}
