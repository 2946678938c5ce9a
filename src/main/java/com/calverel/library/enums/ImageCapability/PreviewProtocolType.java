/*
 * Pairs the two preview protocols, RTSP and a private one, with int codes 0 and 1. A static
 * SparseArray, filled after all constants exist, serves code lookups. Name lookups loop over
 * values().
 */
package com.calverel.library.enums.ImageCapability;

import android.util.SparseArray;

public enum PreviewProtocolType {
    /**
     * RTSP
     */
    PREVIEW_PROTOCOL_RTSP(0, "RTSP"),
    /**
     * PRIVATE
     */
    PREVIEW_PROTOCOL_PRIVATE(1, "PRIVATE");
    private static SparseArray<PreviewProtocolType> types = new SparseArray<>();

    static {
        final PreviewProtocolType[] coordinateTypes = PreviewProtocolType.values();
        for (final PreviewProtocolType type : coordinateTypes) {
            PreviewProtocolType.types.put(type.getType(), type);
        }
    }

    private String mDescription;
    private int mType;

    PreviewProtocolType(final int type, final String description) {
        this.mType = type;
        this.mDescription = description;
    }

    public static PreviewProtocolType getValue(final int type) {
        return PreviewProtocolType.types.get(type);
    }

    /**
     * A null argument yields -1, since equals(null) is false for every name. No match also yields
     * -1, which is not a valid code.
     */
    public static int getTypeByDescription(final String description) {
        for (PreviewProtocolType protocolType : PreviewProtocolType.values()) {
            if (protocolType.getDescription().equals(description)) {
                return protocolType.getType();
            }
        }
        return -1;
    }

    /**
     * Gives null for an unknown code, such as 2, instead of an empty string.
     */
    public static String getDescriptionByType(int type) {
        if (PreviewProtocolType.types.get(type) == null) {
            return null;
        }
        return PreviewProtocolType.types.get(type).getDescription();
    }

    public String getDescription() {
        return this.mDescription;
    }

    public int getType() {
        return this.mType;
    }


}
