/*
 * Gives image categories numeric codes and resolves a code back to its constant through a
 * SparseArray filled from values().
 */
package com.calverel.library.enums;

import android.util.SparseArray;

public enum ImageType {
    NORMAL_IMAGE(0),
    EVENT_IMAGE(1),
    PLATFORM_IMAGE(2),
    ALERT_WIRE_IMAGE(3),
    ALERT_WIRELESS_IMAGE(4),
    CAPTURE_IMAGE(5),
    BLACKLIST_IMAGE(6),
    /**
     * -1 and 9 are separate constants, so getValue(-1) gives ALL_IMAGE and getValue(9) gives
     * ALL_IMAGE_OLD, while codes 7 and 8 give null.
     */
    ALL_IMAGE(-1),
    ALL_IMAGE_OLD(9);

    private int mType;

    private static SparseArray<ImageType> types = new SparseArray<>();

    static {
        ImageType[] eventTypes = ImageType.values();
        for (ImageType type : eventTypes) {
            types.put(type.getType(), type);
        }
    }

    ImageType(int type) {
        this.mType = type;
    }

    public int getType() {
        return mType;
    }

    public static ImageType getValue(int type) {
        return types.get(type);
    }
}
