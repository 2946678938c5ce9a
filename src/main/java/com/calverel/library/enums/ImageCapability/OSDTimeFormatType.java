/*
 * Pairs the two on-screen time layouts with codes 1 and 2, using the pattern text as the label.
 * Codes start at 1, so the SparseArray that the static block fills has no entry for 0, and
 * getValue(0) returns null.
 */
package com.calverel.library.enums.ImageCapability;

import android.util.SparseArray;

public enum OSDTimeFormatType {
    OSD_TIME_FORMAT_1(1,"YYYY-MM-DD hh-mm-ss"),
    OSD_TIME_FORMAT_2(2,"hh-mm-ss YYYY-MM-DD");
    private static SparseArray<OSDTimeFormatType> types = new SparseArray<>();
    static {
        for (OSDTimeFormatType type: OSDTimeFormatType.values()
             ) {
            types.put(type.getType(),type);
        }
    }
    private int mType;
    private String mDescription;
    OSDTimeFormatType(int type,String description){
        mType = type;
        mDescription = description;
    }

    public int getType() {
        return mType;
    }

    public String getDescription(){
        return mDescription;
    }

    public static OSDTimeFormatType getValue(int type){
        return types.get(type);
    }

    /**
     * The whole pattern text must match, spaces and case included: "hh-mm-ss YYYY-MM-DD" returns
     * 2, and anything else returns -1.
     */
    public static int getTypeByDescription(String description){
        for (OSDTimeFormatType type: OSDTimeFormatType.values()
                ) {
            if (type.getDescription().equals(description)){
                return type.getType();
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
