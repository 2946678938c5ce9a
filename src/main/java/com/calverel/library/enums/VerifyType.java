/*
 * Lists the authentication modes as codes 0 to 2 (AUTO, CHAP, PAP) and maps a code back to its
 * constant through a SparseArray.
 */
package com.calverel.library.enums;

import android.util.SparseArray;

public enum VerifyType {
    AUTO(0),
    CHAP(1),
    PAP(2);

    private int mType;

    private static SparseArray<VerifyType> types = new SparseArray<>();

    static {
        VerifyType[] eventTypes = VerifyType.values();
        for (VerifyType type : eventTypes) {
            types.put(type.getType(), type);
        }
    }

    VerifyType(int type) {
        this.mType = type;
    }

    public int getType() {
        return mType;
    }

    /**
     * Returns null for any code outside 0 to 2.
     */
    public static VerifyType getValue(int type) {
        return types.get(type);
    }
}
