/*
 * Maps the PS and MP4 container formats to codes 0 and 1 and to labels. getValue and
 * getDescriptionByType read the SparseArray built by the static block, while getTypeByDescription
 * compares labels one constant at a time.
 */
package com.calverel.library.enums.ImageCapability;

import android.util.SparseArray;

public enum PackageFormatType {
    PACKAGE_FORMAT_PS(0, "PS"),
    PACKAGE_FORMAT_MP4(1, "MP4");
    private static SparseArray<PackageFormatType> types = new SparseArray<>();

    static {
        for (PackageFormatType type :
                PackageFormatType.values()) {
            types.put(type.getType(), type);
        }
    }

    private int mType;
    private String mDescription;

    PackageFormatType(int type, String description) {
        mType = type;
        mDescription = description;
    }

    public int getType() {
        return mType;
    }

    public String getDescription() {
        return mDescription;
    }

    public static PackageFormatType getValue(int type) {
        return types.get(type);
    }

    /**
     * Upper-case labels are required: "MP4" returns 1, while "mp4" or null returns -1.
     */
    public static int getTypeByDescription(String description) {
        for (PackageFormatType type :
                values()) {
            if (type.getDescription().equals(description)) {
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
