/*
 * Defines driving-behaviour analysis event codes 0 to 11 plus ALL at 99, each mapped back to its
 * constant through a SparseArray filled in a static block at class load.
 */
package com.calverel.library.enums.IntelligentCapability;

import android.util.SparseArray;

import java.io.Serializable;

/**
 * 驾驶行为分析
 */
public enum DbaType implements Serializable {
    FATIGUE_DRIVING(0),//疲劳驾驶
    CALL_UP(1),//电话
    SMOKING(2),//吸烟
    DISTRACTED_DRIVING(3),//分心驾驶
    DEPARTURE(4),
    HIDE(5),//隐藏
    NOT_WEARING_SEATBELT(6),//未系安全带
    FATIGUE_DRIVING_LEVEL_2(7),//疲劳驾驶 level2
    DISTRACTED_DRIVING_LEVEL_2(8),//分心驾驶 level2
    RAPID_ACCELERATION(9),//急加速
    RAPID_DECELERATION(10),//急刹车
    SUDDEN_TURN(11),//急转弯
    ALL(99);

    private int mType;
    private DbaType(int type){
        mType = type;
    }
    public int getType(){return mType;}

    /**
     * Static initializers run in textual order, so this field exists before the block below fills
     * it.
     */
    private static SparseArray<DbaType> types = new SparseArray<>();
    static {
        for (DbaType type : DbaType.values()){
            types.put(type.getType(), type);
        }
    }
    /**
     * Returns null for 12 to 98 or any other unlisted code.
     */
    public static DbaType getValue(int type){return types.get(type);}
}
