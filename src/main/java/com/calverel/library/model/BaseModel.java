/*
 * Plain holder for the outcome of connect, disconnect and notification callbacks. Each field has a
 * getter and setter with no checks, so an unset result reads 0 and an unset error message reads
 * null.
 */
package com.calverel.library.model;

/**
 * 功能描述: 连接、断开与通知回调的基础结果
 */
public class BaseModel {
    /**
     * 结果码，0 为成功
     */
    private int mResult;
    /**
     * 错误信息
     */
    private String mErrorMsg;
    /**
     * 通知的序列号（消息号）
     */
    private int mSerialNum;
    /**
     * 通道号
     */
    private int mChanNo;

    public int getResult() {
        return mResult;
    }

    public void setResult(int result) {
        mResult = result;
    }

    public String getErrorMsg() {
        return mErrorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        mErrorMsg = errorMsg;
    }

    public int getSerialNum() {
        return mSerialNum;
    }

    public void setSerialNum(int serialNum) {
        mSerialNum = serialNum;
    }

    public int getChanNo() {
        return mChanNo;
    }

    public void setChanNo(int chanNo) {
        mChanNo = chanNo;
    }
}
