/*
 * Maps lock state to 0 (unlocked) or 1 (locked), with a SparseArray lookup from the code back to
 * the constant.
 */
package com.calverel.library.enums;

import android.util.SparseArray;

public enum LockType {
    UNLOCK(0),
    LOCK(1);

    private int mType;

    private static SparseArray<LockType> types = new SparseArray<>();

    static {
        LockType[] eventTypes = LockType.values();
        for (LockType type : eventTypes) {
            types.put(type.getType(), type);
        }
    }

    LockType(int type) {
        this.mType = type;
    }

    public int getType() {
        return mType;
    }

    /**
     * Any code other than 0 or 1 yields null.
     */
    public static LockType getValue(int type) {
        return types.get(type);
    }
}
