package com.calverel.library.enums;

import android.util.SparseArray;

/**
 * Description: Audio Play Type
 */

public enum AudioPlayType {

    /** Audio Realtime Play Type. */
    AUDIO_REALTIME(0),

    /** Audio By File Play Type. */
    AUDIO_FILE(1);

    private int mType;

    AudioPlayType(int type) {
        this.mType = type;
    }

    public int getType() {
        return this.mType;
    }

    /**
     * Filled in the static block, because constructors run before this field is set.
     */
    private static SparseArray<AudioPlayType> types = new SparseArray<>();

    static {
        for (AudioPlayType type : values()) {
            types.put(type.getType(), type);
        }
    }

    /**
     * Returns null for codes other than 0 and 1.
     */
    public static AudioPlayType getValue(int type) {
        return types.get(type);
    }

}
