/*
 * Maps the H264 and H265 video codecs to codes 0 and 1 and to labels. The static block fills a
 * SparseArray by code once the constants exist, and the code lookups read it, while the label
 * lookup scans values().
 */
package com.calverel.library.enums.ImageCapability;

import android.util.SparseArray;

public enum EncodeModeType {
    ENCODE_MODE_H264(0,"H264"),
    ENCODE_MODE_H265(1,"H265");
    private static SparseArray<EncodeModeType> types = new SparseArray<>();
    static {
        for (EncodeModeType type:EncodeModeType.values()
             ) {
            types.put(type.getType(),type);
        }
    }

    private int mType;
    private String mDescription;

    EncodeModeType(int type, String description){
        mType = type;
        mDescription = description;
    }

    public  int getType() {
        return mType;
    }

    public String getDescription(){
        return mDescription;
    }

    public static EncodeModeType getValue(int type){
        return types.get(type);
    }

    /**
     * Exact, case-sensitive comparison: "H265" returns 1, while "h265" or null returns -1.
     */
    public static int getTypeByDescription(String description){
        for (EncodeModeType type:EncodeModeType.values()
                ) {
            if (type.getDescription().equals(description)){
                return type.getType();
            }
        }
        return -1;
    }

    /**
     * Codes other than 0 and 1 return null.
     */
    public static String getDescriptionByType(int type) {
        if (types.get(type) == null){
            return null;
        }
        return types.get(type).getDescription();
    }
}
