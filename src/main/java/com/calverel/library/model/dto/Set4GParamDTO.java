/*
 * Collects the 4G dial-up settings through plain setters and serializes them in toJSONString as
 * one parameter object under the 4G msgId. The enable flag is sent as the integer 1 or 0, while
 * the strings and MTU are sent as stored. The verify and band enums are written as their getType()
 * values, and only when they have been set. A JSONException while building is logged, and the
 * method then returns an empty string instead of JSON.
 */
package com.calverel.library.model.dto;

import com.calverel.library.CalverelApi;
import com.calverel.library.constant.CalverelConstants;
import com.calverel.library.enums.BandType;
import com.calverel.library.enums.VerifyType;
import com.calverel.library.util.CalverelLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 4G参数设置
 */
public class Set4GParamDTO extends BaseDTO {
    /**
     * 是否启用4G
     */
    private boolean isEnabled;
    /**
     * APN
     */
    private String mAPN;
    /**
     * 拨打电话号码
     */
    private String mTelephone;
    /**
     * 用户名
     */
    private String mUsername;
    /**
     * 密码
     */
    private String mPassword;
    /**
     * MTU
     */
    private int mMTU;
    /**
     * 验证类型
     */
    private VerifyType mVerifyType;
    /**
     * 频段
     */
    private BandType mBandType;

    /**
     * 设置是否启用4G
     *
     * @param isEnabled 是否启用4G
     */
    public void setEnabled(boolean isEnabled) {
        this.isEnabled = isEnabled;
    }

    /**
     * 设置APN
     *
     * @param APN APN
     */
    public void setAPN(String APN) {
        mAPN = APN;
    }

    /**
     * 设置拨打电话号码
     *
     * @param telephone 拨打电话号码
     */
    public void setTelephone(String telephone) {
        mTelephone = telephone;
    }

    /**
     * 设置用户名
     *
     * @param username 用户名
     */
    public void setUsername(String username) {
        mUsername = username;
    }

    /**
     * 设置密码
     *
     * @param password 密码
     */
    public void setPassword(String password) {
        mPassword = password;
    }

    /**
     * 设置MTU
     *
     * @param MTU MTU
     */
    public void setMTU(int MTU) {
        mMTU = MTU;
    }

    /**
     * 设置验证类型
     *
     * @param verifyType 验证类型
     */
    public void setVerifyType(VerifyType verifyType) {
        mVerifyType = verifyType;
    }

    /**
     * 设置频段
     *
     * @param bandType 频段
     */
    public void setBandType(BandType bandType) {
        mBandType = bandType;
    }

    @Override
    public String toJSONString() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("msgId", CalverelConstants.AE_SET_4G_PARAM);

            JSONObject paramObject = new JSONObject();
            // Written as an integer flag: true gives "enable":1 and false gives "enable":0.
            paramObject.put("enable", isEnabled ? 1 : 0);
            paramObject.put("apn", mAPN);
            paramObject.put("telephone", mTelephone);
            paramObject.put("username", mUsername);
            paramObject.put("password", mPassword);
            // mMTU is always written and stays 0 if setMTU was never called, so "mtu":0 is sent in
            // that case.
            paramObject.put("mtu", mMTU);
            // An unset verify type leaves the "verify" key out entirely rather than sending a
            // placeholder; the "band" key below follows the same rule.
            if (mVerifyType != null) {
                paramObject.put("verify", mVerifyType.getType());
            }
            if (mBandType != null) {
                paramObject.put("band", mBandType.getType());
            }

            addParamObject(jsonObject, paramObject);

            return jsonObject.toString();
        } catch (JSONException e) {
            CalverelLog.errorLog(CalverelApi.TAG, e.getMessage());
        }
        return "";
    }
}
