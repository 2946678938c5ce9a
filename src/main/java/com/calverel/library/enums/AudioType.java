/*
 * Maps the integer codes 0 and 1 to the two audio kinds, and maps codes back to constants through
 * a SparseArray that is filled once when the enum class loads.
 */
package com.calverel.library.enums;

import android.util.SparseArray;

/**
 * Description: Audio Type
 */

public enum AudioType {

    /** Normal audio. */
    NORMAL_AUDIO(0),

    /** Event audio. */
    EVENT_AUDIO(1);

    private int mType;

    AudioType(int type) {
        this.mType = type;
    }

    public int getType() {
        return this.mType;
    }

    private static SparseArray<AudioType> types = new SparseArray<>();

    static {
        for (AudioType type : values()) {
            types.put(type.getType(), type);
        }
    }

    /**
     * Any code other than 0 or 1 yields null.
     */
    public static AudioType getValue(int type) {
        return types.get(type);
    }

}
