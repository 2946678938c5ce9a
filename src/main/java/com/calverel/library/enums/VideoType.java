/*
 * Enumerates recorded video categories by integer code, with no text label. The static block maps
 * each code to its constant in a SparseArray, which accepts ALL_VIDEO's negative key -1. So
 * getValue(-1) returns ALL_VIDEO, and an unlisted code such as 8 returns null.
 */
package com.calverel.library.enums;

import android.util.SparseArray;

public enum VideoType {
    NORMAL_VIDEO(0),
    EVENT_VIDEO(1),
    PLATFORM_VIDEO(2),
    ALERT_WIRE_VIDEO(3),
    ALERT_WIRELESS_VIDEO(4),
    CAPTURE_VIDEO(5),
    BLACKLIST_VIDEO(6),
    TIME_LAPSE_VIDEO(7),
    ALL_VIDEO(-1);

    private static SparseArray<VideoType> types = new SparseArray<>();

    static {
        for (VideoType value :
                VideoType.values()) {
            types.put(value.getType(), value);
        }
    }

    private int mType;

    VideoType(int type) {
        mType = type;
    }

    public int getType() {
        return mType;
    }

    public static VideoType getValue(int type) {
        return types.get(type);
    }
}
