/*
 * Lists video bit rates whose code is the megabit rate as a double, for example 0.5 for "0.5Mbps".
 * The codes are not integers, so the static block indexes the constants in an ArrayMap keyed by
 * boxed Double. getValue and getDescriptionByType autobox their argument to look it up.
 */
package com.calverel.library.enums.ImageCapability;

import android.support.v4.util.ArrayMap;

public enum BitRateType {
    BIT_RATE_512K(0.5,"0.5Mbps"),
    BIT_RATE_1M(1,"1Mbps"),
    BIT_RATE_2M(2,"2Mbps"),
    BIT_RATE_4M(4,"4Mbps"),
    BIT_RATE_8M(8,"8Mbps"),
    BIT_RATE_10M(10,"10Mbps"),
    BIT_RATE_12M(12,"12Mbps");
    private static ArrayMap<Double,BitRateType> types = new ArrayMap<>();
    static {
        for (BitRateType type: BitRateType.values()
             ) {
            types.put(type.getType(),type);
        }
    }
    private double mType;//单位Mpbs
    private String mDescription;
    BitRateType(double type,String description){
        mType = type;
        mDescription = description;
    }

    public  double getType(){
        return mType;
    }

    public String getDescription(){
        return mDescription;
    }

    /**
     * The key matches only an exactly equal double: 4 or 4.0 finds BIT_RATE_4M, but 3.9 returns
     * null, as does a computed value that is only close to 0.5.
     */
    public static BitRateType getValue(double type){
        return types.get(type);
    }

    public static double getTypeByDescription(String description){
        for (BitRateType type: BitRateType.values()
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
