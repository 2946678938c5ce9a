/*
 * Lists the screen auto power-off delays; each code is the minute count shown in its label, so 3
 * pairs with "3minute" and 0 with "off". The codes are not contiguous, so lookup by code goes
 * through the SparseArray filled by the static block rather than by ordinal.
 */
package com.calverel.library.enums.DeviceCapability;

import android.util.SparseArray;

public enum LCDAutoPowerOffType {
    SHUTDOWN_DELAY_OFF(0, "off"),
    SHUTDOWN_DELAY_ONE_MINUTE(1, "1minute"),
    SHUTDOWN_DELAY_THREE_MINUTES(3, "3minute"),
    SHUTDOWN_DELAY_FIVE_MINUTES(5, "5minute"),
    SHUTDOWN_DELAY_TEN_MINUTES(10, "10minute");
    private static SparseArray<LCDAutoPowerOffType> types = new SparseArray<>();

    static {
        for (LCDAutoPowerOffType value :
                LCDAutoPowerOffType.values()) {
            types.put(value.getType(), value);
        }
    }

    private int mType;
    private String mDescription;

    LCDAutoPowerOffType(int type, String description) {
        mType = type;
        mDescription = description;
    }

    public int getType() {
        return mType;
    }

    public String getDescription() {
        return mDescription;
    }

    public static LCDAutoPowerOffType getValue(int type) {
        return types.get(type);
    }

    public static int getTypeByDescription(String description) {
        for (LCDAutoPowerOffType type :
                values()) {
            if (type.getDescription().equals(description)) {
                return type.getType();
            }
        }
        return -1;
    }

    /**
     * Static overload of the instance getDescription(): called with an int, it returns the label
     * for that code, or null for a code with no constant, such as 2.
     */
    public static String getDescription(int type) {
        if (types.get(type) == null) {
            return null;
        }
        return types.get(type).getDescription();
    }
}
