/*
 * Lists the screen-saver delays, with the same codes and labels as the LCD auto power-off list:
 * each code is the minute count in its label, for example 5 with "5minute". The static block
 * indexes the constants by code in a SparseArray, which getValue and getDescriptionByType use.
 */
package com.calverel.library.enums.DeviceCapability;

import android.util.SparseArray;

public enum ScreenSaverTimeType {
    SHUTDOWN_DELAY_OFF(0, "off"),
    SHUTDOWN_DELAY_ONE_MINUTE(1, "1minute"),
    SHUTDOWN_DELAY_THREE_MINUTES(3, "3minute"),
    SHUTDOWN_DELAY_FIVE_MINUTES(5, "5minute"),
    SHUTDOWN_DELAY_TEN_MINUTES(10, "10minute");
    private static SparseArray<ScreenSaverTimeType> types = new SparseArray<>();

    static {
        for (ScreenSaverTimeType value :
                ScreenSaverTimeType.values()) {
            types.put(value.getType(), value);
        }
    }

    private int mType;
    private String mDescription;

    ScreenSaverTimeType(int type, String description) {
        mType = type;
        mDescription = description;
    }

    public int getType() {
        return mType;
    }

    public String getDescription() {
        return mDescription;
    }

    public static ScreenSaverTimeType getValue(int type) {
        return types.get(type);
    }

    public static int getTypeByDescription(String description) {
        for (ScreenSaverTimeType type :
                values()) {
            if (type.getDescription().equals(description)) {
                return type.getType();
            }
        }
        return -1;
    }

    /**
     * The map is read twice; the first read only guards against unknown codes such as 4, for which
     * null is returned.
     */
    public static String getDescriptionByType(int type) {
        if (types.get(type) == null) {
            return null;
        }
        return types.get(type).getDescription();
    }

}
