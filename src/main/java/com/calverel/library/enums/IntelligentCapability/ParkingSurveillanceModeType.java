/*
 * Defines parking-surveillance modes, each carrying a numeric code and a text description, with
 * lookups in both directions. Code to constant or description goes through a SparseArray built at
 * class load, and description to code goes by a linear scan over values().
 */
package com.calverel.library.enums.IntelligentCapability;

import android.util.SparseArray;

/**
 * 停车监控方式
 */
public enum ParkingSurveillanceModeType {
    MOTION_DETECT(0x0, "motion_detect"),
    TIME_LAPSE(0x1, "time_lapse");

    private int mType;
    private String mDescription;

    private ParkingSurveillanceModeType(int type, String description){
        this.mType = type;
        this.mDescription = description;
    }

    public int getType(){return mType;}
    public String getDescription(){return mDescription;}

    private static SparseArray<ParkingSurveillanceModeType> types = new SparseArray<>();
    static {
        for (ParkingSurveillanceModeType type : ParkingSurveillanceModeType.values()){
            types.put(type.getType(), type);
        }
    }

    public static ParkingSurveillanceModeType getValue(int type){
        return types.get(type);
    }

    /**
     * Compares case-sensitively in declaration order and returns -1 when nothing matches,
     * including a null argument, since equals(null) is false.
     */
    public static int getTypeByDescription(String description){
        ParkingSurveillanceModeType[] values = ParkingSurveillanceModeType.values();
        for (ParkingSurveillanceModeType value : values){
            if (value.getDescription().equals(description)){
                return value.getType();
            }
        }
        return -1;
    }

    public static String getDescriptionByType(int type) {
        // A code with no constant, such as 2, yields null rather than a description.
        if (types.get(type) == null){
            return null;
        }
        return types.get(type).getDescription();
    }
}
