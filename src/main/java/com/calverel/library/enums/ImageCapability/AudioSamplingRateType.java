/*
 * Lists audio sampling rates under index codes 0 to 4, with 0 for "DEFAULT" and the others
 * labelled like "16kHZ". The code is the list position, not the rate, so getValue(2) yields
 * AUDIO_SAMPLING_RATE_16 from the SparseArray that the static block fills.
 */
package com.calverel.library.enums.ImageCapability;

import android.util.SparseArray;

public enum AudioSamplingRateType {
    AUDIO_SAMPLING_RATE_DEFAULT(0,"DEFAULT"),
    AUDIO_SAMPLING_RATE_8(1,"8kHZ"),
    AUDIO_SAMPLING_RATE_16(2,"16kHZ"),
    AUDIO_SAMPLING_RATE_32(3,"32kHZ"),
    AUDIO_SAMPLING_RATE_48(4,"48kHZ");
    private static SparseArray<AudioSamplingRateType> types = new SparseArray<>();
    static {
        for (AudioSamplingRateType type: AudioSamplingRateType.values()
             ) {
            types.put(type.getType(),type);
        }
    }
    private int mType;
    private String mDescription;
    AudioSamplingRateType(int type, String description){
        mType = type;
        mDescription = description;
    }

    public int getType() {
        return mType;
    }

    public String getDescription(){
        return mDescription;
    }

    public static AudioSamplingRateType getValue(int type){
        return types.get(type);
    }

    /**
     * The mixed-case labels must match exactly: "48kHZ" returns 4, but "48kHz" returns -1.
     */
    public static int getTypeByDescription(String description){
        for (AudioSamplingRateType type: AudioSamplingRateType.values()
                ) {
            if (type.getDescription().equals(description)){
                return type.getType();
            }
        }
        return -1;
    }

    /**
     * Unknown codes such as 5 return null.
     */
    public static String getDescriptionByType(int type) {
        if (types.get(type) == null){
            return null;
        }
        return types.get(type).getDescription();
    }

}
