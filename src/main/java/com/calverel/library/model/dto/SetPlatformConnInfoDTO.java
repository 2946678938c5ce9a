/*
 * Builds the general platform connection message in one parameters object: enabled flag, platform
 * type, address, port, id, user name, password and connection code. Only the platform type must be
 * set before serializing, since its getType is called without a null check. The string fields may
 * stay null and are then omitted by org.json.
 */
package com.calverel.library.model.dto;

import com.calverel.library.CalverelApi;
import com.calverel.library.constant.CalverelConstants;
import com.calverel.library.enums.PlatformType;
import com.calverel.library.util.CalverelLog;

import org.json.JSONException;
import org.json.JSONObject;

public class SetPlatformConnInfoDTO extends BaseDTO {

    /** Platform enabled flag */
    private boolean isEnabled;

    /** platform type */
    private PlatformType mPlatformType;

    /** IP address  */
    private String mIp;

    /** port */
    private int mPort;

    /** ID */
    private String mId;

    /** user name */
    private String mUserName;

    /** password  */
    private String mPassword;

    /** Connection code */
    private String mVerifyCode;

    public void setEnabled(boolean enabled) {
        isEnabled = enabled;
    }

    public void setPlatformType(PlatformType mPlatformType) {
        this.mPlatformType = mPlatformType;
    }

    public void setIp(String mIp) {
        this.mIp = mIp;
    }

    public void setPort(int mPort) {
        this.mPort = mPort;
    }

    public void setId(String mId) {
        this.mId = mId;
    }

    public void setUserName(String mUserName) {
        this.mUserName = mUserName;
    }

    public void setPassword(String mPassword) {
        this.mPassword = mPassword;
    }

    public void setVerifyCode(String mVerifyCode) {
        this.mVerifyCode = mVerifyCode;
    }

    @Override
    public String toJSONString() {
        JSONObject object = new JSONObject();
        try {
            object.put("msgId", CalverelConstants.AE_SET_PLATFORM_CONN_INFO);
            JSONObject paramObject = new JSONObject();
            // enable becomes 1 or 0 as an integer. port is sent as a number, 0 if never set.
            paramObject.put("enable", isEnabled ? 1 : 0);
            paramObject.put("type", mPlatformType.getType());
            paramObject.put("ip", mIp);
            paramObject.put("port", mPort);
            paramObject.put("id", mId);
            paramObject.put("userName", mUserName);
            // The returned string carries the password exactly as given, in plain text.
            paramObject.put("password", mPassword);
            paramObject.put("verifyCode", mVerifyCode);
            addParamObject(object, paramObject);
        } catch (JSONException e) {
            // On a JSON failure the error is logged, and an empty string is returned.
            CalverelLog.errorLog(CalverelApi.TAG, e.getMessage());
            return "";
        }
        return object.toString();
    }
}
