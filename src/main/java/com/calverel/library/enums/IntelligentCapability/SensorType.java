/*
 * Defines sensor sensitivity levels with codes 0 to 2 and text descriptions, convertible both
 * ways: a SparseArray filled at class load serves code lookups and a scan of values() serves
 * description lookups.
 */
package com.calverel.library.enums.IntelligentCapability;

import android.util.SparseArray;

/**
 * 传感器灵敏度
 */
public enum SensorType {
    SENSOR_TYPE_LOW(0x0,"low"),
    SENSOR_TYPE_MIDDLE(0x1,"mid"),
    SENSOR_TYPE_HIGH(0x2,"hight");

    private int mType;
    private String mDescription;

    private SensorType(int type, String description){
        this.mType = type;
        this.mDescription = description;
    }

    public int getType(){return mType;}
    public String getDescription(){return mDescription;}

    private static SparseArray<SensorType> types = new SparseArray<>();
    static {
        for (SensorType type : SensorType.values()){
            types.put(type.getType(), type);
        }
    }
    public static SensorType getValue(int type){
        return types.get(type);
    }

    /**
     * "low" returns 0, and any text not equal to a description, including null, returns -1.
     */
    public static int getTypeByDescription(String description){
        SensorType[] values = SensorType.values();
        for (SensorType value : values){
            if (value.getDescription().equals(description)){
                return value.getType();
            }
        }
        return -1;
    }

    public static String getDescriptionByType(int type) {
        // Looks the code up twice, and a code with no constant returns null instead of throwing.
        if (types.get(type) == null){
            return null;
        }
        return types.get(type).getDescription();
    }
}
