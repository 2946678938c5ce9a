/*
 * Defines storage card states error, normal, no card and full with codes 0 to 3 and text
 * descriptions, convertible code to constant, code to description and description to code.
 */
package com.calverel.library.enums.StorageCapability;

import android.util.SparseArray;

public enum SDStatusType{
    SD_STATUS_ERROR(0x0, "error"),
    SD_STATUS_NORMAL(0x1, "normal"),
    SD_STATUS_NO_CARD(0x2, "noCard"),
    SD_STATUS_FULL(0x3, "full");

    private int mType;
    private String mDescription;

    private SDStatusType(int type, String description){
        this.mType = type;
        this.mDescription = description;
    }

    public int getType(){return mType;}
    public String getDescription(){return mDescription;}

    /**
     * Filled by the static block right after, and every lookup by code reads it and returns null
     * for a missing key.
     */
    private static SparseArray<SDStatusType> types = new SparseArray<>();
    static {
        for (SDStatusType type : SDStatusType.values()){
            types.put(type.getType(), type);
        }
    }
    public static SDStatusType getValue(int type){
        return types.get(type);
    }
    /**
     * "noCard" must match case exactly to return 2, and other text returns -1.
     */
    public static int getTypeByDescription(String description){
        SDStatusType[] values = SDStatusType.values();
        for (SDStatusType value : values){
            if (value.getDescription().equals(description)){
                return value.getType();
            }
        }
        return -1;
    }

    public static String getDescriptionByType(int type) {
        if (types.get(type) == null){
            return null;
        }
        return types.get(type).getDescription();
    }
}
