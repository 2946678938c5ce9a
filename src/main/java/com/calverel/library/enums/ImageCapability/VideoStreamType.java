/*
 * Maps main and sub video streams to codes 0 and 1 and their names. The constants are declared sub
 * first, so ordinal() and values() order do not match the codes. Lookups therefore rely on
 * getType() through a SparseArray.
 */
package com.calverel.library.enums.ImageCapability;

import android.util.SparseArray;

public enum VideoStreamType {
    /**
     * sub
     */
    VIDEO_STREAM_SUB(1, "sub"),
    /**
     * main
     */
    VIDEO_STREAM_MAIN(0, "main");
    private static SparseArray<VideoStreamType> types = new SparseArray<>();

    static {
        // values() returns SUB before MAIN. SparseArray keeps its keys sorted, so insertion order
        // does not affect get().
        final VideoStreamType[] coordinateTypes = VideoStreamType.values();
        for (final VideoStreamType type : coordinateTypes) {
            VideoStreamType.types.put(type.getType(), type);
        }
    }

    private String mDescription;
    private int mType;

    VideoStreamType(final int type, final String description) {
        this.mType = type;
        this.mDescription = description;
    }

    public static VideoStreamType getValue(final int type) {
        return VideoStreamType.types.get(type);
    }

    /**
     * Returns 0 for "main", 1 for "sub" and -1 otherwise.
     */
    public static int getTypeByDescription(final String description) {
        for (VideoStreamType streamType : VideoStreamType.values()) {
            if (streamType.getDescription().equals(description)) {
                return streamType.getType();
            }
        }
        return -1;
    }

    public static String getDescriptionByType(int type) {
        if (VideoStreamType.types.get(type) == null) {
            return null;
        }
        return VideoStreamType.types.get(type).getDescription();
    }

    public String getDescription() {
        return this.mDescription;
    }

    public int getType() {
        return this.mType;
    }


}
