/*
 * Defines blind-spot detection codes as constants, with a code-to-constant lookup built once into
 * a SparseArray when the enum loads.
 */
package com.calverel.library.enums.IntelligentCapability;

import android.util.SparseArray;

import java.io.Serializable;

/**
 * 盲区检测
 */
public enum  BsdType implements Serializable {
    LEFT(0),//左
    RIGHT(1),//右
    LEFT_LEVEL_2(2),//左 level2
    RIGHT_LEVEL_2(3),//右 level2
    GLOBAL(4),//整体
    ALL(99);
    private int mType;
    private BsdType(int type){
        mType = type;
    }
    public int getType(){return mType;}

    /**
     * Keyed by each constant's code, and the codes 0 to 4 and 99 are distinct, so no put
     * overwrites another.
     */
    private static SparseArray<BsdType> types = new SparseArray<>();
    static {
        for (BsdType type : BsdType.values()){
            types.put(type.getType(), type);
        }
    }
    /**
     * Null for unlisted codes such as 5.
     */
    public static BsdType getValue(int type){return types.get(type);}
}
