/*
 * Links the record and playback device modes to integer codes and text labels. getValue and
 * getDescriptionByType look codes up in the SparseArray built by the static block.
 * getTypeByDescription walks values() and compares labels with a case-sensitive equals.
 */
package com.calverel.library.enums.DeviceCapability;

import android.util.SparseArray;

public enum DeviceModeType {
    DEVICE_MODE_RECORD(0, "record"),
    DEVICE_MODE_PLAYBACK(1, "playback");
    private static SparseArray<DeviceModeType> types = new SparseArray<>();

    static {
        for (DeviceModeType value :
                DeviceModeType.values()) {
            types.put(value.getType(), value);
        }
    }

    private int mType;
    private String mDescription;

    DeviceModeType(int type, String description) {
        this.mType = type;
        this.mDescription = description;
    }

    public int getType() {
        return mType;
    }

    public String getDescription() {
        return mDescription;
    }

    public static DeviceModeType getValue(int type) {
        return types.get(type);
    }

    /**
     * A null or unmatched label falls through the loop and yields -1, so "Record" gives -1 while
     * "record" gives 0.
     */
    public static int getTypeByDescription(String description) {
        for (DeviceModeType type :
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
