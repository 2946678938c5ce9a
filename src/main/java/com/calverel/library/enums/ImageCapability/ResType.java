/*
 * Lists seven video resolutions, each keyed by a double code from 0.0 to 6.0 and labelled with its
 * width*height. Unlike the int-keyed types, lookups by code go through an ArrayMap with boxed
 * Double keys, built when the class loads.
 */
package com.calverel.library.enums.ImageCapability;

import android.support.v4.util.ArrayMap;

public enum ResType {
    /**
     * 4096*2160
     */
    RES_2160P(0.0, "4096*2160"),
    /**
     * 2560*1440
     */
    RES_1440P(1.0, "2560*1440"),
    /**
     * 1920*1280
     */
    RES_1280P(2.0, "1920*1280"),
    /**
     * 1920*1080
     */
    RES_1080P(3.0, "1920*1080"),
    /**
     * 1280*720
     */
    RES_720P(4.0, "1280*720"),
    /**
     * 720*576
     */
    RES_576P(5.0, "720*576"),
    /**
     * 640*480
     */
    RES_480P(6.0, "640*480");


    /**
     * Keys are boxed, so lookups match by Double.equals. 3.0 finds RES_1080P, but a computed
     * 2.9999999, or -0.0 instead of 0.0, finds nothing.
     */
    private static ArrayMap<Double, ResType> types = new ArrayMap<>();

    static {
        final ResType[] coordinateTypes = ResType.values();
        for (final ResType type : coordinateTypes) {
            ResType.types.put(type.getType(), type);
        }
    }

    private String mDescription;
    private double mType;

    ResType(final double type, final String description) {
        this.mType = type;
        this.mDescription = description;
    }

    public static ResType getValue(final double type) {
        return ResType.types.get(type);
    }

    public static double getTypeByDescription(final String description) {
        for (ResType meterialType : ResType.values()) {
            if (meterialType.getDescription().equals(description)) {
                return meterialType.getType();
            }
        }
        // The int -1 is widened to -1.0. This is the value callers see when no label matches, such
        // as "1920*1200".
        return -1;
    }

    public static String getDescriptionByType(double type) {
        if (ResType.types.get(type) == null) {
            return null;
        }
        return ResType.types.get(type).getDescription();
    }

    public String getDescription() {
        return this.mDescription;
    }

    public double getType() {
        return this.mType;
    }

}
