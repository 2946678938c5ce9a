/*
 * Maps connection state to 0 for connected and 1 for disconnected, and a SparseArray filled from
 * values() gives the reverse lookup.
 */
package com.calverel.library.enums;

import android.util.SparseArray;

public enum StatusType {
    CONNECTED(0),
    DISCONNECTED(1);

    private int mStatus;

    private static SparseArray<StatusType> types = new SparseArray<>();

    static {
        StatusType[] statusTypes = StatusType.values();
        for (StatusType type : statusTypes) {
            types.put(type.getType(), type);
        }
    }

    StatusType(int status) {
        this.mStatus = status;
    }

    /**
     * Returns the value stored in mStatus; the code is read through this getter by the static
     * block.
     */
    public int getType() {
        return mStatus;
    }

    public static StatusType getValue(int status) {
        return types.get(status);
    }
}
