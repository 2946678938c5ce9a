/*
 * Maps character-set choices between an integer code and a text label. The static block fills a
 * SparseArray from code to constant once the constants exist. getValue and getDescriptionByType
 * read that map, while getTypeByDescription scans the constants instead. Unknown codes give null
 * and unknown labels give -1.
 */
package com.calverel.library.enums.DeviceCapability;

import android.util.SparseArray;

public enum CharacterSetType {
    CHARACTER_SET_GB2312(0, "GB2312"),
    CHARACTER_SET_UNICODE(1, "Unicode");
    private static SparseArray<CharacterSetType> types = new SparseArray<>();

    static {
        // Codes must be unique: put replaces an earlier entry, so a repeated code would leave only
        // the last constant reachable through getValue.
        for (CharacterSetType type :
                CharacterSetType.values()) {
            types.put(type.getType(), type);
        }
    }

    private int mType;
    private String mDescription;

    CharacterSetType(int type, String description) {
        mType = type;
        mDescription = description;
    }

    public int getType() {
        return mType;
    }

    public String getDescription() {
        return mDescription;
    }

    public static CharacterSetType getValue(int type) {
        return types.get(type);
    }

    public static int getTypeByDescription(String description) {
        for (CharacterSetType type :
                values()) {
            if (type.getDescription().equals(description)) {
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
