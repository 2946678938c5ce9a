/*
 * Enumerates thirty video modes, each a frame size, frame rate and aspect ratio, under int codes 0
 * to 29 that follow declaration order. A SparseArray built at class load answers code lookups, and
 * text lookups scan every constant until an exact match. The mode code, not the frame size, is the
 * key, so the same size recurs under several codes.
 */
package com.calverel.library.enums.ImageCapability;

import android.util.SparseArray;

public enum ResolutionType {

    /**
     * 4096*2160 60p 16:9
     */
    RESOLUTION_0(0, "4096*2160 60p 16:9"),
    /**
     * 4096*2160 50p 16:9
     */
    RESOLUTION_1(1, "4096*2160 50p 16:9"),
    /**
     * 4096*2160 30p 16:9
     */
    RESOLUTION_2(2, "4096*2160 30p 16:9"),
    /**
     * 4096*2160 25p 16:9
     */
    RESOLUTION_3(3, "4096*2160 25p 16:9"),

    /**
     * 2560*1440 60p 16:9
     */
    RESOLUTION_4(4, "2560*1440 60p 16:9"),
    /**
     * 2560*1440 50p 16:9
     */
    RESOLUTION_5(5, "2560*1440 50p 16:9"),
    /**
     * 2560*1440 30p 16:9
     */
    RESOLUTION_6(6, "2560*1440 30p 16:9"),
    /**
     * 2560*1440 25p 16:9
     */
    RESOLUTION_7(7, "2560*1440 25p 16:9"),

    /**
     * 1920*1080 60p 16:9
     */
    RESOLUTION_8(8, "1920*1080 60p 16:9"),
    /**
     * 1920*1080 50p 16:9
     */
    RESOLUTION_9(9, "1920*1080 50p 16:9"),
    /**
     * 1920*1080 30p 16:9
     */
    RESOLUTION_10(10, "1920*1080 30p 16:9"),
    /**
     * 1920*1080 25p 16:9
     */
    RESOLUTION_11(11, "1920*1080 25p 16:9"),

    /**
     * 1280*720 60p 16:9
     */
    RESOLUTION_12(12, "1280*720 60p 16:9"),
    /**
     * 1280*720 50p 16:9
     */
    RESOLUTION_13(13, "1280*720 50p 16:9"),
    /**
     * 1280*720 30p 16:9
     */
    RESOLUTION_14(14, "1280*720 30p 16:9"),
    /**
     * 1280*720 25p 16:9
     */
    RESOLUTION_15(15, "1280*720 25p 16:9"),

    /**
     * 1920*1080 15p 16:9
     */
    RESOLUTION_16(16, "1920*1080 15p 16:9"),
    /**
     * 1920*1080 10p 16:9
     */
    RESOLUTION_17(17, "1920*1080 10p 16:9"),
    /**
     * 1920*1080 5p 16:9
     */
    RESOLUTION_18(18, "1920*1080 5p 16:9"),

    /**
     * 1280*720 15p 16:9
     */
    RESOLUTION_19(19, "1280*720 15p 16:9"),
    /**
     * 1280*720 10p 16:9
     */
    RESOLUTION_20(20, "1280*720 10p 16:9"),
    /**
     * 1280*720 5p 16:9
     */
    RESOLUTION_21(21, "1280*720 5p 16:9"),

    /**
     * 720*576 25p 16:9
     */
    RESOLUTION_22(22, "720*576 25p 16:9"),
    /**
     * 720*576 15p 16:9
     */
    RESOLUTION_23(23, "720*576 15p 16:9"),
    /**
     * 720*576 10p 16:9
     */
    RESOLUTION_24(24, "720*576 10p 16:9"),
    /**
     * 720*576 5p 16:9
     */
    RESOLUTION_25(25, "720*576 5p 16:9"),

    /**
     * 640*480 30p 16:9
     */
    RESOLUTION_26(26, "640*480 30p 16:9"),
    /**
     * 640*480 25p 16:9
     */
    RESOLUTION_27(27, "640*480 25p 16:9"),

    /**
     * 640*360 30p 16:9
     */
    RESOLUTION_28(28, "640*360 30p 16:9"),
    /**
     * 640*360 25p 16:9
     */
    RESOLUTION_29(29, "640*360 25p 16:9");


    /**
     * Sized by the thirty puts in the static block below. It is the only code-to-constant index,
     * so a constant added without a unique code would replace an earlier one.
     */
    private static SparseArray<ResolutionType> types = new SparseArray<>();

    static {
        final ResolutionType[] coordinateTypes = ResolutionType.values();
        for (final ResolutionType type : coordinateTypes) {
            ResolutionType.types.put(type.getType(), type);
        }
    }

    private String mDescription;
    private int mType;

    ResolutionType(final int type, final String description) {
        this.mType = type;
        this.mDescription = description;
    }

    /**
     * Codes run 0 to 29 with no gaps, so any value in that range returns a constant. Any value
     * outside it, such as -1 or 30, returns null.
     */
    public static ResolutionType getValue(final int type) {
        return ResolutionType.types.get(type);
    }

    /**
     * The match covers the whole label: "1920*1080 15p 16:9" returns 16, while "1920*1080 15p" or
     * "1920*1080" returns -1. Size alone cannot pick a code, because 1920*1080 appears under codes
     * 8 to 11 and 16 to 18.
     */
    public static int getTypeByDescription(final String description) {
        for (ResolutionType meterialType : ResolutionType.values()) {
            if (meterialType.getDescription().equals(description)) {
                return meterialType.getType();
            }
        }
        return -1;
    }

    /**
     * Returns null for codes outside 0 to 29. For example, 21 gives "1280*720 5p 16:9".
     */
    public static String getDescriptionByType(int type) {
        if (ResolutionType.types.get(type) == null) {
            return null;
        }
        return ResolutionType.types.get(type).getDescription();
    }

    public String getDescription() {
        return this.mDescription;
    }

    public int getType() {
        return this.mType;
    }

}
