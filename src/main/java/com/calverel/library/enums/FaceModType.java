/*
 * Names the three face-record operations with codes 0 to 2, and a SparseArray built from values()
 * turns a code back into its constant.
 */
package com.calverel.library.enums;

import android.util.SparseArray;

public enum FaceModType {
    ADD(0),//增加
    MODIFY(1),//修改
    DELETE(2);//删除

    private int mType;

    private static SparseArray<FaceModType> types = new SparseArray<>();

    static {
        FaceModType[] eventTypes = FaceModType.values();
        for (FaceModType type : eventTypes) {
            types.put(type.getType(), type);
        }
    }

    FaceModType(int type) {
        this.mType = type;
    }

    public int getType() {
        return mType;
    }

    /**
     * Returns null for any code other than 0, 1 or 2.
     */
    public static FaceModType getValue(int type) {
        return types.get(type);
    }

}
