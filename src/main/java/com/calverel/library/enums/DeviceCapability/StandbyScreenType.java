/*
 * Names what the screen shows on standby: live preview, screen saver or screen off, coded 0 to 2.
 * The static block builds the code-to-constant SparseArray, and every lookup by code goes through
 * it, while lookup by label loops over values().
 */
package com.calverel.library.enums.DeviceCapability;

import android.util.SparseArray;

public enum StandbyScreenType {
    STANDBY_LIVE_PREVIEW(0, "livePreview"),
    STANDBY_SCREEN_SAVER(1, "screenSaver"),
    STANDBY_SCREEN_OFF(2, "screenOff");
    private static SparseArray<StandbyScreenType> types = new SparseArray<>();

    static {
        for (StandbyScreenType value :
                StandbyScreenType.values()) {
            types.put(value.getType(), value);
        }
    }

    private int mType;
    private String mDescription;

    StandbyScreenType(int type, String description) {
        mType = type;
        mDescription = description;
    }

    public int getType() {
        return mType;
    }

    public String getDescription() {
        return mDescription;
    }

    public static StandbyScreenType getValue(int type) {
        return types.get(type);
    }

    /**
     * The labels are camel case and compared exactly, so "screenOff" gives 2 and "screenoff" gives
     * -1.
     */
    public static int getTypeByDescription(String description) {
        for (StandbyScreenType type :
                values()) {
            if (type.getDescription().equals(description)) {
                return type.getType();
            }
        }
        return -1;
    }

    public static String getDescriptionByType(int type) {
        if (types.get(type) == null){
            return null;
        }
        return types.get(type).getDescription();
    }
}
