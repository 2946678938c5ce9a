/*
 * Lists shutdown delays whose code equals the seconds in the label, with 0 meaning "off". getValue
 * and getDescriptionByType read a SparseArray that the static block fills after the constants
 * exist, while getTypeByDescription scans values() instead.
 */
package com.calverel.library.enums.DeviceCapability;

import android.util.SparseArray;

public enum ShutdownDelayType {
    SHUTDOWN_DELAY_OFF(0,"off"),
    SHUTDOWN_DELAY_TEN_SECONDS(10,"10second"),
    SHUTDOWN_DELAY_THIRTY_SECONDS(30,"30second"),
    SHUTDOWN_DELAY_SIXTY_SECONDS(60,"60second");
    private static SparseArray<ShutdownDelayType> types = new SparseArray<>();

    static {
        for (ShutdownDelayType value :
                ShutdownDelayType.values()) {
            types.put(value.getType(), value);
        }
    }

    private int mType;
    private String mDescription;

    ShutdownDelayType(int type, String description) {
        mType = type;
        mDescription = description;
    }

    public int getType() {
        return mType;
    }

    public String getDescription(){
        return mDescription;
    }

    /**
     * Only the exact codes 0, 10, 30 and 60 resolve; a value between them, such as 20, returns
     * null rather than the nearest delay.
     */
    public static ShutdownDelayType getValue(int type){
        return types.get(type);
    }

    public static int getTypeByDescription(String description){
        for (ShutdownDelayType type :
                values()){
            if (type.getDescription().equals(description)){
                return type.getType();
            }
        }
        return -1;
    }

    public static String getDescriptionByType(int type) {
        if (types.get(type) == null) {
            return null;
        }
        return types.get(type).getDescription();
    }
}
