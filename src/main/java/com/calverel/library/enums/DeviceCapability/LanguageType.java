/*
 * Translates between interface language constants, their integer codes 0 and 1, and their text
 * labels. Code lookups use the SparseArray built once in the static block, and label lookups scan
 * the constants.
 */
package com.calverel.library.enums.DeviceCapability;

import android.util.SparseArray;

public enum LanguageType {
    LANGUAGE_EN(0,"english"),
    LANGUAGE_CN(1,"chinese_simple");
    private static SparseArray<LanguageType> types = new SparseArray<>();

    static {
        for (LanguageType value :
                LanguageType.values()) {
            types.put(value.getType(), value);
        }
    }

    private int mType;
    private String mDescription;

    LanguageType(int type, String description){
        mType = type;
        mDescription = description;
    }

    public int getType() {
        return mType;
    }

    public String getDescription(){
        return mDescription;
    }

    public static LanguageType getValue(int type){
        return types.get(type);
    }

    /**
     * Matching is exact and case-sensitive: "chinese_simple" returns 1, while "Chinese_simple" or
     * null returns -1.
     */
    public static int getTypeByDescription(String description){
        for (LanguageType type :
                values()) {
            if (type.getDescription().equals(description)) {
                return type.getType();
            }
        }
        return -1;
    }

    /**
     * Returns null when the code has no constant, for example 2.
     */
    public static String getDescriptionByType(int type) {
        if (types.get(type) == null){
            return null;
        }
        return  types.get(type).getDescription();
    }
}
