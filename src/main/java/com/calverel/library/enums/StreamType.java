/*
 * Numbers the main stream 0 and the sub stream 1, and resolves a code back to its constant through
 * a SparseArray.
 */
package com.calverel.library.enums;

import android.util.SparseArray;

public enum StreamType {
    MAIN_STREAM(0),
    SUB_STREAM(1);

    private int mType;

    private static SparseArray<StreamType> types = new SparseArray<>();

    static {
        StreamType[] eventTypes = StreamType.values();
        for (StreamType type : eventTypes) {
            types.put(type.getType(), type);
        }
    }

    StreamType(int type) {
        this.mType = type;
    }

    public int getType() {
        return mType;
    }

    /**
     * Any other code returns null.
     */
    public static StreamType getValue(int type) {
        return types.get(type);
    }
}
