/*
 * Describes whether a SIM card is present, pairing each code with a lowercase label, and resolves
 * a code to its constant through a SparseArray.
 */
package com.calverel.library.enums;

import android.util.SparseArray;

public enum SimStatusType {
    /**
     * UNKNOWN uses 255 rather than a negative number; its position first in the list does not
     * affect lookup, since the SparseArray is keyed by code.
     */
    UNKNOWN(255, "unknown"),
    WITHOUT_CARD(0, "without_card"),//SIM卡不存在
    WITH_CARD(1, "with_card");//SIM卡存在

    private int mType;
    private String mDescription;

    private static SparseArray<SimStatusType> types = new SparseArray<>();

    static {
        SimStatusType[] eventTypes = SimStatusType.values();
        for (SimStatusType type : eventTypes) {
            types.put(type.getType(), type);
        }
    }

    SimStatusType(int type, String description) {
        this.mType = type;
        this.mDescription = description;
    }

    public int getType() {
        return mType;
    }

    public String getDescription() {
        return mDescription;
    }

    /**
     * A code such as 2 returns null, not UNKNOWN, because only 0, 1 and 255 are mapped.
     */
    public static SimStatusType getValue(int type) {
        return types.get(type);
    }

}
