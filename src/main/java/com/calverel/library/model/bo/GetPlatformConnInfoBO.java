/*
 * Holds a platform connection entry: enable flag, platform type, address, id, status and
 * credential strings, converted to and from JSON. resolve reads each key from the payload that
 * resolveParamObject returns, mapping "type" and "status" through their enums. toJSONString
 * mirrors those keys, writes enable as "1"/"0", skips null enum values and hands the object to
 * addParamObject. A JSONException is logged and produces an empty string.
 */
package com.calverel.library.model.bo;

import com.calverel.library.CalverelApi;
import com.calverel.library.enums.PlatformType;
import com.calverel.library.enums.StatusType;
import com.calverel.library.util.CalverelLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取平台连接信息返回实体
 *
 */
public class GetPlatformConnInfoBO extends BaseBO {

    /**
     * True only when the "enable" value read equals 1.
     */
    private boolean      isEnabled;
    private PlatformType mPlatformType;
    private String       mIp;
    private int          mPort     = 0;
    private String       mId;
    private StatusType   mStatus;
    private String       mUserName;
    /**
     * The password and verify code are held and written back exactly as the strings received, with
     * no transformation.
     */
    private String       mPassword;
    private String       mVerifyCode;

    public boolean isEnabled() {
        return isEnabled;
    }

    public PlatformType getPlatformType() {
        return mPlatformType;
    }

    public String getIp() {
        return mIp;
    }

    public int getPort() {
        return mPort;
    }

    public String getId() {
        return mId;
    }

    public StatusType getStatus() {
        return mStatus;
    }

    public String getUserName() {
        return mUserName;
    }

    public String getPassword() {
        return mPassword;
    }

    public String getVerifyCode() {
        return mVerifyCode;
    }

    @Override
    public void resolve(JSONObject joParamObjcet) {
        JSONObject jo = resolveParamObject(joParamObjcet);
        if(jo !=null){
            int enable = jo.optInt("enable");
            isEnabled = enable == 1;

            // A missing "type" or "status" is looked up as code 0, because optInt defaults to 0.
            mPlatformType = PlatformType.getValue(jo.optInt("type"));
            mIp = jo.optString("ip");
            mPort = jo.optInt("port");
            mId = jo.optString("id");
            mStatus = StatusType.getValue(jo.optInt("status"));
            // optString gives "" for absent keys, so credentials missing from the payload are
            // written back as empty strings, not left out.
            mUserName = jo.optString("userName");
            mPassword = jo.optString("password");
            mVerifyCode = jo.optString("verifyCode");
        }
    }

    @Override
    public String toJSONString() {
        JSONObject jo = new JSONObject();
        try {
            JSONObject joResult = new JSONObject();
            joResult.put("enable",isEnabled?"1":"0");
            // The platform type is written only when the lookup produced a value. Status follows
            // the same rule below.
            if(mPlatformType!=null){
                joResult.put("type", mPlatformType.getType());
            }

            joResult.put("ip",mIp);
            joResult.put("port",mPort);
            joResult.put("id",mId);
            if(mStatus!=null){
                joResult.put("status", mStatus.getType());
            }
            joResult.put("userName",mUserName);
            joResult.put("password",mPassword);
            joResult.put("verifyCode",mVerifyCode);

            // Everything is placed under the outer object by addParamObject before serialization.
            addParamObject(jo, joResult);

        } catch (JSONException e) {
            CalverelLog.errorLog(CalverelApi.TAG, e.getMessage());
            return "";
        }
        return jo.toString();
    }
}
