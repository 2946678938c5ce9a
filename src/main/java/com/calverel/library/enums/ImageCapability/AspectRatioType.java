/*
 * Pairs the 16:9 and 4:3 aspect ratios with codes 0 and 1 and with labels written with a colon.
 * Lookups by code read the SparseArray that the static block builds, and lookups by label scan the
 * constants.
 */
package com.calverel.library.enums.ImageCapability;

import android.util.SparseArray;

public enum AspectRatioType {
    ASPECT_RATIO_16_9(0, "16:9"),
    ASPECT_RATIO_4_3(1, "4:3");
    private static SparseArray<AspectRatioType> types = new SparseArray<>();

    static {
        for (AspectRatioType value :
                AspectRatioType.values()) {
            types.put(value.getType(), value);
        }
    }

    private int mType;
    private String mDescription;

    AspectRatioType(int type, String description) {
        mType = type;
        mDescription = description;
    }

    public int getType() {
        return mType;
    }

    public String getDescription() {
        return mDescription;
    }

    public static AspectRatioType getValue(int type) {
        return types.get(type);
    }

    /**
     * The label must match exactly, colon included: "4:3" returns 1, while "4/3" or null returns
     * -1.
     */
    public static int getTypeByDescription(String description) {
        for (AspectRatioType type :
                values()) {
            if (type.getDescription().equals(description)) {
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
