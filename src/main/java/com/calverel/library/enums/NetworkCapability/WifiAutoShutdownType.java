/*
 * Defines Wi-Fi auto-shutdown delay settings whose codes are the delay in minutes, with 0 meaning
 * off. Each has a text description, and lookups go code to constant, code to description and
 * description to code.
 */
package com.calverel.library.enums.NetworkCapability;

import android.util.SparseArray;

/**
 * 自动关闭WiFi时间设置
 */
public enum WifiAutoShutdownType {
    SHUTDOWN_DELAY_OFF(0x0,"off"),
    SHUTDOWN_DELAY_3MINUTES(3,"3minute"), // 和固件对接时,使用分钟数
    SHUTDOWN_DELAY_10MINUTES(10,"10minute"); // 和固件对接时,使用分钟数

    private int mType;
    private String mDescription;

    private WifiAutoShutdownType(int type, String description){
        this.mType = type;
        this.mDescription = description;
    }

    public int getType(){return mType;}
    public String getDescription(){return mDescription;}

    /**
     * Keys are the minute counts 0, 3 and 10, so getValue(3) finds the three-minute delay while
     * codes such as 1 or 2 find nothing.
     */
    private static SparseArray<WifiAutoShutdownType> types = new SparseArray<>();
    static {
        for (WifiAutoShutdownType type : WifiAutoShutdownType.values()){
            types.put(type.getType(), type);
        }
    }

    public static WifiAutoShutdownType getValue(int type){
        return types.get(type);
    }

    /**
     * Returns -1 for unmatched text, and -1 cannot clash with a real code, since none is negative.
     */
    public static int getTypeByDescription(String description){
        WifiAutoShutdownType[] values = WifiAutoShutdownType.values();
        for (WifiAutoShutdownType value : values){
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
