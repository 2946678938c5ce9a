/*
 * Status of one camera channel, parsed by resolve from a bare JSON object holding the channel
 * number, connection state and two recording states. Because super.resolve is not called, code,
 * msg and data stay unset and isSuccess stays false.
 */
package com.hikvision.automobile.model.httpbo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class GetCameraStatusBO extends BaseHttpBO {
    /** 通道号 */
    private int mChanNo;
    /** 录制状态 */
    private int mRecStatus;
    /** 子录制状态 */
    private int mSubRecStatus;
    /** 连接状态 */
    private int mConnStat;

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

    /**
     * getIntValue yields 0 for a missing key, and a null parse leaves every field at 0, so a 0
     * here cannot be told apart from an absent value.
     */
    @Override
    public void resolve(String result){
        JSONObject jsonObject = JSON.parseObject(result);
        if (jsonObject != null) {
            mChanNo = jsonObject.getIntValue("chanNo");
            mConnStat = jsonObject.getIntValue("connStat");
            mRecStatus = jsonObject.getIntValue("recStatus");
            mSubRecStatus = jsonObject.getIntValue("subRecStatus");
        }
    }
}
