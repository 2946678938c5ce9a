/*
 * Maps the metric and imperial unit systems to codes 0 and 1 and to text labels. The static block
 * fills a SparseArray by code for getValue and getDescriptionByType. getTypeByDescription compares
 * labels one by one and returns -1 when none match, for example for "Metric".
 */
package com.calverel.library.enums.DeviceCapability;

import android.util.SparseArray;

/**
 * 公英制
 */

public enum UnitType {
    UNIT_METRIC(0,"metric"),
    UNIT_IMPERIAL(1,"imperial");
    private static SparseArray<UnitType> types = new SparseArray<>();
    static {
        for (UnitType type :UnitType.values()) {
            types.put(type.getType(), type);
        }
    }
    private int mType;
    private String mDescription;

    UnitType(int type, String description){
        mType = type;
        mDescription = description;
    }

    public int getType() {
        return mType;
    }

    public String getDescription(){
        return mDescription;
    }

    public static UnitType getValue(int type){
        return types.get(type);
    }

    public static int getTypeByDescription(String description){
        for (UnitType type :
                values()) {
            if (type.getDescription().equals(description)) {
                return type.getType();
            }
        }
        return -1;
    }

    /**
     * Any code other than 0 or 1 returns null.
     */
    public static String getDescriptionByType(int type) {
        if (types.get(type) == null){
            return null;
        }
        return  types.get(type).getDescription();
    }

}
