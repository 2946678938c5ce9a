/*
 * Pairs the two playback protocols with int codes 0 and 1 and their names. Lookups by code use a
 * SparseArray built once at class load, and lookups by name scan the constants.
 */
package com.calverel.library.enums.ImageCapability;

import android.util.SparseArray;

public enum PlaybackProtocolType {
    /**
     * HTTP
     */
    PLAYBACK_PROTOCOL_HTTP(0, "HTTP"),
    /**
     * PRIVATE
     */
    PLAYBACK_PROTOCOL_PRIVATE(1, "PRIVATE");
    /**
     * Keyed by getType(). If two constants shared a code, only the later one would remain here.
     */
    private static SparseArray<PlaybackProtocolType> types = new SparseArray<>();

    static {
        final PlaybackProtocolType[] coordinateTypes = PlaybackProtocolType.values();
        for (final PlaybackProtocolType type : coordinateTypes) {
            PlaybackProtocolType.types.put(type.getType(), type);
        }
    }

    private String mDescription;
    private int mType;

    PlaybackProtocolType(final int type, final String description) {
        this.mType = type;
        this.mDescription = description;
    }

    /**
     * Returns null for any code other than 0 or 1 rather than throwing, so callers must check the
     * result.
     */
    public static PlaybackProtocolType getValue(final int type) {
        return PlaybackProtocolType.types.get(type);
    }

    /**
     * Compares names exactly, so "http" gives -1 while "HTTP" gives 0.
     */
    public static int getTypeByDescription(final String description) {
        for (PlaybackProtocolType protocolType : PlaybackProtocolType.values()) {
            if (protocolType.getDescription().equals(description)) {
                return protocolType.getType();
            }
        }
        return -1;
    }

    public static String getDescriptionByType(int type) {
        if (PlaybackProtocolType.types.get(type) == null) {
            return null;
        }
        return PlaybackProtocolType.types.get(type).getDescription();
    }

    public String getDescription() {
        return this.mDescription;
    }

    public int getType() {
        return this.mType;
    }


}
