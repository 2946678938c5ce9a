/*
 * Parses the server's common reply envelope of code, msg, success and a data object into protected
 * fields. List-type subclasses call this resolve first and then read their own fields out of mData
 * only when isSuccess is true. Item-type subclasses override resolve to parse a bare JSON object
 * without calling it, so their envelope fields stay at their defaults.
 */
package com.hikvision.automobile.model.httpbo;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * 请求服务器业务对象基类
 */
public class BaseHttpBO {
    /** 代码 */
    protected String mCode;
    /** 消息 */
    protected String mMsg;
    /** 是否成功 */
    protected boolean isSuccess;
    /** 主体数据 */
    protected JSONObject mData;

    public String getCode() {
        return mCode;
    }

    public String getMsg() {
        return mMsg;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public JSONObject getData() {
        return mData;
    }

    /**
     * On empty input, or when parsing yields null, only a local code is set and success is false.
     * mMsg and mData keep whatever they held before, so callers should check isSuccess before
     * reading them.
     */
    public void resolve(String result){
        if (TextUtils.isEmpty(result)) {
            this.mCode = "result.empty";
            this.isSuccess = false;
            return;
        }

        JSONObject jsonObject = JSON.parseObject(result);
        if (jsonObject == null) {
            this.mCode = "result.notJson";
            this.isSuccess = false;
            return;
        }

        this.mCode = jsonObject.getString("code");
        this.mMsg = jsonObject.getString("msg");
        this.isSuccess = jsonObject.getBoolean("success");
        this.mData = jsonObject.getJSONObject("data");
    }
}
