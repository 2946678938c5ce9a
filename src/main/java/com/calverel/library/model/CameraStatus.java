/*
 * Plain holder for one channel's camera state: the channel number plus connection, recording and
 * sub-stream recording status codes, all set and read as raw integers.
 */
package com.calverel.library.model;

/**
 * 功能描述: 摄像头状态
 */
public class CameraStatus extends BaseModel {

    /**
     * 通道号
     */
    private int mChanNo;
    /**
     * 连接状态
     */
    private int mConnStat;
    /**
     * 录制状态
     */
    private int mRecStatus;
    /**
     * 子码流录制状态
     */
    private int mSubRecStatus;

    /**
     * Overrides the BaseModel channel accessor; the value lives in this class's own mChanNo, which
     * setChanNo below also writes.
     */
    @Override
    public int getChanNo() {
        return mChanNo;
    }

    public int getConnStat() {
        return mConnStat;
    }

    public int getRecStatus() {
        return mRecStatus;
    }

    public int getSubRecStatus() {
        return mSubRecStatus;
    }

    @Override
    public void setChanNo(int chanNo) {
        mChanNo = chanNo;
    }

    public void setConnStat(int connStat) {
        mConnStat = connStat;
    }

    public void setRecStatus(int recStatus) {
        mRecStatus = recStatus;
    }

    public void setSubRecStatus(int subRecStatus) {
        mSubRecStatus = subRecStatus;
    }
}
