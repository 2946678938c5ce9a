/*
 * Plain holder pairing a channel number with a file count.
 */
package com.calverel.library.model;

/**
 * 功能描述: 通道文件数
 */
public class ChannelFileNumModel extends BaseModel {

    /**
     * 通道号
     */
    private int mChanNo;
    /**
     * 文件数量
     */
    private int mNum;

    /**
     * Overrides the BaseModel accessor to read this class's own mChanNo field.
     */
    @Override
    public int getChanNo() {
        return mChanNo;
    }

    public int getNum() {
        return mNum;
    }

    @Override
    public void setChanNo(int chanNo) {
        mChanNo = chanNo;
    }

    public void setNum(int num) {
        mNum = num;
    }
}
