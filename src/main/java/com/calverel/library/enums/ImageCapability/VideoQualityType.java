/*
 * Maps the three video quality levels between codes 0 to 2 and short text tags. It has the same
 * codes and tags as the picture quality levels. The two enums are still separate types, so a value
 * from one is not a constant of the other.
 */
package com.calverel.library.enums.ImageCapability;

import android.util.SparseArray;

public enum VideoQualityType {
    VIDEO_QUALITY_BEST(0, "sfine"),
    VIDEO_QUALITY_GOOD(1, "fine"),
    VIDEO_QUALITY_NORMAL(2, "normal");
    /**
     * Filled in the static block because enum constants are created before this field is assigned.
     */
    private static SparseArray<VideoQualityType> types = new SparseArray<>();

    static {
        final VideoQualityType[] coordinateTypes = VideoQualityType.values();
        for (final VideoQualityType type : coordinateTypes) {
            VideoQualityType.types.put(type.getType(), type);
        }
    }

    private String mDescription;
    private int mType;

    VideoQualityType(final int type, final String description) {
        this.mType = type;
        this.mDescription = description;
    }

    public static VideoQualityType getValue(final int type) {
        return VideoQualityType.types.get(type);
    }

    /**
     * "sfine" gives 0 and "normal" gives 2. Anything else, including null, gives -1.
     */
    public static int getTypeByDescription(final String description) {
        for (VideoQualityType videoQualityType : VideoQualityType.values()) {
            if (videoQualityType.getDescription().equals(description)) {
                return videoQualityType.getType();
            }
        }
        return -1;
    }

    public static String getDescriptionByType(int type) {
        if (VideoQualityType.types.get(type) == null) {
            return null;
        }
        return VideoQualityType.types.get(type).getDescription();
    }

    public String getDescription() {
        return this.mDescription;
    }

    /**
     * Get the video quality type
     *
     * @return int
     */
    public int getType() {
        return this.mType;
    }

}
