/*
 * Defines collision sensitivity levels low, middle and high, with codes 0 to 2 and short text
 * descriptions. Codes map to constants via a SparseArray built at class load, and descriptions map
 * to codes by scanning values().
 */
package com.calverel.library.enums.IntelligentCapability;

import android.util.SparseArray;

/**
 * 碰撞灵敏度
 */
public enum SensitivityType {
    SENSOR_TYPE_LOW(0x0, "low"),
    SENSOR_TYPE_MIDDLE(0x1, "mid"),
    SENSOR_TYPE_HIGH(0x2, "hight");

    private int mType;
    private String mDescription;

    private SensitivityType(int type, String description){
        this.mType = type;
        this.mDescription = description;
    }

    public int getType(){return mType;}
    public String getDescription(){return mDescription;}

    private static SparseArray<SensitivityType> types = new SparseArray<>();
    static {
        for (SensitivityType type : SensitivityType.values()){
            types.put(type.getType(), type);
        }
    }

    public static SensitivityType getValue(int type){
        return types.get(type);
    }

    /**
     * Uses an exact, case-sensitive match on the description string, e.g. "mid" gives 1, and
     * unknown text gives -1.
     */
    public static int getTypeByDescription(String description){
        SensitivityType[] values = SensitivityType.values();
        for (SensitivityType value : values){
            if (value.getDescription().equals(description)){
                return value.getType();
            }
        }
        return -1;
    }

    public static String getDescriptionByType(int type) {
        // Null for any code outside 0 to 2.
        if (types.get(type) == null){
            return null;
        }
        return types.get(type).getDescription();
    }
}
