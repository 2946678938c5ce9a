/*
 * Maps the NTSC and PAL video formats to int codes 0 and 1 and back. Code lookups use a
 * SparseArray filled after the constants are built, and name lookups loop over values().
 */
package com.calverel.library.enums.ImageCapability;

import android.util.SparseArray;

public enum VideoFormatType {

    /**
     * NTSC
     */
    VIDEO_FORMAT_NTSC(0, "NTSC"),
    /**
     * PAL
     */
    VIDEO_FORMAT_PAL(1, "PAL");

    private static SparseArray<VideoFormatType> types = new SparseArray<>();

    static {
        // Runs after both constants and the empty map exist, so each constant is registered under
        // its own code.
        final VideoFormatType[] coordinateTypes = VideoFormatType.values();
        for (final VideoFormatType type : coordinateTypes) {
            VideoFormatType.types.put(type.getType(), type);
        }
    }

    private String mDescription;
    private int mType;

    VideoFormatType(final int type, final String description) {
        this.mType = type;
        this.mDescription = description;
    }

    public static VideoFormatType getValue(final int type) {
        return VideoFormatType.types.get(type);
    }

    /**
     * Exact match: "PAL" gives 1, while "pal" or null gives -1.
     */
    public static int getTypeByDescription(final String description) {
        for (VideoFormatType resolutionType : VideoFormatType.values()) {
            if (resolutionType.getDescription().equals(description)) {
                return resolutionType.getType();
            }
        }
        return -1;
    }

    /**
     * Returns null for codes other than 0 and 1.
     */
    public static String getDescriptionByType(int type) {
        if (VideoFormatType.types.get(type) == null) {
            return null;
        }
        return VideoFormatType.types.get(type).getDescription();
    }

    public String getDescription() {
        return this.mDescription;
    }

    public int getType() {
        return this.mType;
    }

}
