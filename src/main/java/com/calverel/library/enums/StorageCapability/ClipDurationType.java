/*
 * Defines recording clip durations whose codes equal the minute count in each description, such as
 * "2minute". They are mapped both ways, through a SparseArray built at class load and a scan of
 * values().
 */
package com.calverel.library.enums.StorageCapability;

import android.util.SparseArray;

public enum  ClipDurationType {
    CLIP_DURATION_ONE_MINUTE(0x1, "1minute"),
    CLIP_DURATION_TWO_MINUTES(0x2, "2minute"),
    CLIP_DURATION_THREE_MINUTES(0x3, "3minute"),
    CLIP_DURATION_FOUR_MINUTES(0x5, "5minute");

    private int mType;
    private String mDescription;

    private ClipDurationType(int type, String description){
        this.mType = type;
        this.mDescription = description;
    }

    public int getType(){return mType;}
    public String getDescription(){return mDescription;}

    /**
     * Keys are 1, 2, 3 and 5, so code 0 or 4 has no entry and getValue returns null for them.
     */
    private static SparseArray<ClipDurationType> types = new SparseArray<>();
    static {
        for (ClipDurationType type : ClipDurationType.values()){
            types.put(type.getType(), type);
        }
    }

    public static ClipDurationType getValue(int type){
        return types.get(type);
    }

    /**
     * For example "5minute" returns 5, and since the comparison is exact, "5 minute" returns -1.
     */
    public static int getTypeByDescription(String description){
        ClipDurationType[] values = ClipDurationType.values();
        for (ClipDurationType value : values){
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
