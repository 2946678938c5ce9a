/*
 * Maps driver-assistance alarm codes to constants, and a SparseArray filled once at class load
 * turns a code back into its constant.
 */
package com.calverel.library.enums.IntelligentCapability;

import android.util.SparseArray;

import java.io.Serializable;

/**
 * 高级驾驶辅助报警类型
 */
public enum AdasType implements Serializable {
    FCW(0),//前碰撞
    LDW(1),//车道偏移
    HMW(2),
    PCW(3),
    ALL(99);

    private int mType;
    private AdasType(int type){
        mType = type;
    }
    public int getType(){return mType;}

    private static SparseArray<AdasType> types = new SparseArray<>();
    static {
        for (AdasType type : AdasType.values()){
            types.put(type.getType(), type);
        }
    }
    /**
     * Returns null for codes without a constant, such as 4, while code 99 gives ALL.
     */
    public static AdasType getValue(int type){return types.get(type);}

}
