/*
 * Lists audio bit rates, each with an index code from 0 to 8 and a label such as "64Kbps". The
 * code is a position in the list, not the rate itself, so the SparseArray filled by the static
 * block maps 5 to AUDIO_BIT_RATE_64. Code 0 stands for the "DEFAULT" label.
 */
package com.calverel.library.enums.ImageCapability;

import android.util.SparseArray;

public enum AudioBitRateType {
    AUDIO_BIT_RATE_DEFAULT(0,"DEFAULT"),
    AUDIO_BIT_RATE_8(1,"8Kbps"),
    AUDIO_BIT_RATE_16(2,"16Kbps"),
    AUDIO_BIT_RATE_32(3,"32Kbps"),
    AUDIO_BIT_RATE_48(4,"48Kbps"),
    AUDIO_BIT_RATE_64(5,"64Kbps"),
    AUDIO_BIT_RATE_96(6,"96Kbps"),
    AUDIO_BIT_RATE_128(7,"128Kbps"),
    AUDIO_BIT_RATE_192(8,"192Kbps");
    private static SparseArray<AudioBitRateType> types = new SparseArray<>();
    static {
        for (AudioBitRateType type: AudioBitRateType.values()
        ) {
            types.put(type.getType(),type);
        }
    }

    private int mType;
    private String mDescription;
    AudioBitRateType(int type,String description){
        mType = type;
        mDescription = description;
    }

    public  int getType() {
        return mType;
    }

    public String getDescription(){
        return mDescription;
    }

    public static AudioBitRateType getValue(int type){
        return types.get(type);
    }

    /**
     * Case-sensitive match over values(): "128Kbps" returns 7, while "128kbps" returns -1.
     */
    public static int getTypeByDescription(String description){
        for (AudioBitRateType type: AudioBitRateType.values()
             ) {
            if (type.getDescription().equals(description)){
                return type.getType();
            }
        }
        return -1;
    }

    /**
     * Codes outside 0 to 8 return null.
     */
    public static String getDescriptionByType(int type) {
        if (types.get(type) == null){
            return null;
        }
        return types.get(type).getDescription();
    }
}
