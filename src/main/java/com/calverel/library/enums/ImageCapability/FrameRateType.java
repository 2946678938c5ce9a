/*
 * Lists video frame rates whose code is the frames per second, for example 25 for "25fps". The
 * constants pass int literals that widen to double, and the static block indexes them in an
 * ArrayMap keyed by boxed Double, so code lookups compare exact double values.
 */
package com.calverel.library.enums.ImageCapability;

import android.support.v4.util.ArrayMap;

public enum FrameRateType {
    FRAME_RATE_2(2,"2fps"),
    FRAME_RATE_4(4,"4fps"),
    FRAME_RATE_5(5,"5fps"),
    FRAME_RATE_8(8,"8fps"),
    FRAME_RATE_10(10,"10fps"),
    FRAME_RATE_15(15,"15fps"),
    FRAME_RATE_25(25,"25fps"),
    FRAME_RATE_30(30,"30fps"),
    FRAME_RATE_60(60,"60fps");
    private static ArrayMap<Double,FrameRateType> types = new ArrayMap<>();
    static {
        for (FrameRateType type:FrameRateType.values()
                ) {
            types.put(type.getType(),type);
        }
    }
    private double mType;
    private String mDescription;

    FrameRateType(double type, String description){
        mType = type;
        mDescription = description;
    }

    public  double getType() {
        return mType;
    }

    public String getDescription(){
        return mDescription;
    }

    /**
     * An int argument widens too, so getValue(30) finds FRAME_RATE_30, while 29.97 or 20 returns
     * null because only the listed rates are keys.
     */
    public static FrameRateType getValue(double type){
        return types.get(type);
    }

    public static double getTypeByDescription(String description){
        for (FrameRateType type:FrameRateType.values()
                ) {
            if (type.getDescription().equals(description)){
                return type.getType();
            }
        }
        return -1d;
    }

    public static String getDescriptionByType(double type) {
        if (types.get(type) == null){
            return null;
        }
        return types.get(type).getDescription();
    }
}
