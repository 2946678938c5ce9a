/*
 * Lists audio codecs with index codes 0 to 6 and labels such as "G711_U" and "AAC". The static
 * block indexes the constants by code in a SparseArray, which getValue and getDescriptionByType
 * read. getTypeByDescription scans values() in declaration order and returns the first match.
 */
package com.calverel.library.enums.ImageCapability;

import android.util.SparseArray;

public enum AudioEncodeModeType {
    AUDIO_ENCODE_MODE_G722(0,"G722"),
    AUDIO_ENCODE_MODE_G711_U(1,"G711_U"),
    AUDIO_ENCODE_MODE_G711_A(2,"G711_A"),
    AUDIO_ENCODE_MODE_MP2L2(3,"MP2L2"),
    AUDIO_ENCODE_MODE_G726(4,"G726"),
    AUDIO_ENCODE_MODE_AAC(5,"AAC"),
    AUDIO_ENCODE_MODE_PCM(6,"PCM");
    private static SparseArray<AudioEncodeModeType> types = new SparseArray<>();
    static {
        for (AudioEncodeModeType type: AudioEncodeModeType.values()
             ) {
            types.put(type.getType(),type);
        }
    }
    private int mType;
    private String mDescription;

    AudioEncodeModeType(int type,String description){
        mType = type;
        mDescription = description;
    }

    public  int getType() {
        return mType;
    }

    public String getDescription(){
        return mDescription;
    }

    public static AudioEncodeModeType getValue(int type){
        return types.get(type);
    }

    /**
     * Labels are compared exactly, so "AAC" gives 5, while "aac" and null give -1.
     */
    public static int getTypeByDescription(String description){
        for (AudioEncodeModeType type: AudioEncodeModeType.values()
                ) {
            if (type.getDescription().equals(description)){
                return type.getType();
            }
        }
        return -1;
    }

    /**
     * A code above 6 or below 0 finds no entry and returns null.
     */
    public static String getDescriptionByType(int type) {
        if (types.get(type) == null){
            return null;
        }
        return types.get(type).getDescription();
    }
}
