/*
 * Maps the three picture quality levels between an int code (0 to 2) and a short text tag, in both
 * directions. A static SparseArray, filled once at class load, gives code-to-constant lookups.
 * Text-to-code lookups scan values() in order.
 */
package com.calverel.library.enums.ImageCapability;

import android.util.SparseArray;

public enum PicQualityType {
    PIC_QUALITY_BEST(0, "sfine"),
    PIC_QUALITY_GOOD(1, "fine"),
    PIC_QUALITY_NORMAL(2, "normal");
    /**
     * Filled in the static block below rather than in the constructor. Enum constants are built
     * before this field is assigned, so it would still be null inside the constructor.
     */
    private static SparseArray<PicQualityType> types = new SparseArray<>();

    static {
        final PicQualityType[] coordinateTypes = PicQualityType.values();
        for (final PicQualityType type : coordinateTypes) {
            PicQualityType.types.put(type.getType(), type);
        }
    }

    private String mDescription;
    private int mType;

    PicQualityType(final int type, final String description) {
        this.mType = type;
        this.mDescription = description;
    }

    public static PicQualityType getValue(final int type) {
        return PicQualityType.types.get(type);
    }

    /**
     * Exact, case-sensitive match, so "fine" gives 1. Unknown or null text returns -1.
     */
    public static int getTypeByDescription(final String description) {
        for (PicQualityType picQualityType : PicQualityType.values()) {
            if (picQualityType.getDescription().equals(description)) {
                return picQualityType.getType();
            }
        }
        return -1;
    }

    public static String getDescriptionByType(int type) {
        if (PicQualityType.types.get(type) == null) {
            return null;
        }
        return PicQualityType.types.get(type).getDescription();
    }

    public String getDescription() {
        return this.mDescription;
    }

    /**
     * Get the image quality type
     *
     * @return int
     */
    public int getType() {
        return this.mType;
    }

}
