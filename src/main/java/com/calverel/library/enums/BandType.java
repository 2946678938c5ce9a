/*
 * Pairs each cellular band with an integer code and a short label such as "2G". The static block
 * copies every constant into a SparseArray keyed by its code, so getValue can resolve a code
 * without scanning values().
 */
package com.calverel.library.enums;

import android.util.SparseArray;

/**
 * Description: BandType
 */

public enum BandType {

    /** 2G band. */
    TWO(0, "2G"),

    /** 3G band. */
    THREE(1, "3G"),

    /** 4G band. */
    FOUR(2, "4G"),

    /** 5G band. */
    FIVE(3, "5G");

    private int mType;

    private String mDescription;

    BandType(int type, String description) {
        this.mType = type;
        this.mDescription = description;
    }

    public int getType() {
        return this.mType;
    }

    public String getDescription() {
        return this.mDescription;
    }

    /**
     * Declared after the constants and before the static block, so the array already exists when
     * the loop fills it.
     */
    private static SparseArray<BandType> types = new SparseArray<>();

    static {
        for (BandType type : values()) {
            types.put(type.getType(), type);
        }
    }

    /**
     * getValue(3) gives FIVE, while any code outside 0 to 3 gives null.
     */
    public static BandType getValue(int type) {
        return types.get(type);
    }

}
