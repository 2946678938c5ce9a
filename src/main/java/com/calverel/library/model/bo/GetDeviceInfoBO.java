/*
 * Carries a device's identity and version details. resolve copies them from the reply's parameter
 * object, and toJSONString writes the same fields back under the same keys into a new request
 * object through addParamObject. Most fields are strings read with optString, so an absent key
 * becomes an empty string; DDR is an int and language is mapped to a LanguageType. The warranty
 * time is read from and written to the activateTime key.
 */
package com.calverel.library.model.bo;

import com.calverel.library.CalverelApi;
import com.calverel.library.enums.DeviceCapability.LanguageType;
import com.calverel.library.util.CalverelLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All fields keep their defaults (null or 0) until resolve runs with a reply that yields a
 * parameter object.
 */
public class GetDeviceInfoBO extends BaseBO {
    private String mDeviceType;//设备类型
    private String mFirmVer;//固件版本
    private String mFirmDate;//固件更新时间
    private String mParamVersion;//参数版本
    private String mSerialNum;//序列号
    private String mVerifyCode; //验证码
    private int mDDR; //内存大小
    private String mCustomID;// 设备类型标识
    private String mHardwareVer;//硬件版本
    private LanguageType mLanguage;//语言
    private String mMCUVersion;//MCU 版本
    private String mFpgaVersion; //FPGA版本
    private String mDspVersion; //DSP版本
    private String mEncryptionInfo; // 加密信息
    private String m4GModuleVersion; //4G模块版本
    /**
     * Stored from and written to the activateTime key.
     */
    private String mWarrantyTime;


    public String getDeviceType() {
        return mDeviceType;
    }

    public String getFirmVer() {
        return mFirmVer;
    }

    public String getFirmDate() {
        return mFirmDate;
    }

    public String getParamVersion() {
        return mParamVersion;
    }

    public String getSerialNum() {
        return mSerialNum;
    }

    public String getVerifyCode() {
        return mVerifyCode;
    }

    public int getDDR() {
        return mDDR;
    }

    public String getCustomID() {
        return mCustomID;
    }

    public String getHardwareVer() {
        return mHardwareVer;
    }

    public LanguageType getLanguage() {
        return mLanguage;
    }

    public String getMCUVersion() {
        return mMCUVersion;
    }

    public String getFpgaVersion() {
        return mFpgaVersion;
    }

    public String getDspVersion() {
        return mDspVersion;
    }

    public String getEncryptionInfo() {
        return mEncryptionInfo;
    }

    public String get4GModuleVersion() {
        return m4GModuleVersion;
    }

    public String getWarrantyTime() {
        return mWarrantyTime;
    }

    @Override
    public void resolve(JSONObject jsonObject) {
        JSONObject paramJsonObject = resolveParamObject(jsonObject);
        if (null != paramJsonObject) {
            mDeviceType = paramJsonObject.optString("deviceType");
            mFirmVer = paramJsonObject.optString("firmVer");
            mFirmDate = paramJsonObject.optString("firmDate");
            mParamVersion = paramJsonObject.optString("paramVersion");
            mSerialNum = paramJsonObject.optString("serialNum");
            mVerifyCode = paramJsonObject.optString("verifyCode");
            // 0 when DDR is absent or cannot be read as a number.
            mDDR = paramJsonObject.optInt("DDR");
            mCustomID = paramJsonObject.optString("customID");
            mHardwareVer = paramJsonObject.optString("hardwareVer");
            // The language code is looked up only when the key exists, so mLanguage otherwise
            // stays null and toJSONString leaves the key out.
            if (paramJsonObject.has("language")) {
                mLanguage = LanguageType.getValue(paramJsonObject.optInt("language"));
            }
            mMCUVersion = paramJsonObject.optString("MCUVer");
            mFpgaVersion = paramJsonObject.optString("fpgaVersion");
            mDspVersion = paramJsonObject.optString("dspVersion");

            mEncryptionInfo = paramJsonObject.optString("encryptionInfo");
            // The key begins with a digit, 4GModuleVersion, and must be matched exactly in both
            // directions.
            m4GModuleVersion = paramJsonObject.optString("4GModuleVersion");
            mWarrantyTime = paramJsonObject.optString("activateTime");
        }
    }

    /**
     * Builds the request in the same key layout that resolve reads. If any put throws, it logs the
     * message and returns an empty string instead of partial JSON.
     */
    @Override
    public String toJSONString() {
        JSONObject requestJsonObject = new JSONObject();
        try {
            JSONObject paramObject = new JSONObject();
            // With org.json, putting a null value removes the key, so string fields never set by
            // resolve are left out rather than written as null.
            paramObject.put("deviceType", mDeviceType);
            paramObject.put("firmVer", mFirmVer);
            paramObject.put("firmDate", mFirmDate);
            paramObject.put("paramVersion", mParamVersion);
            paramObject.put("serialNum", mSerialNum);
            paramObject.put("verifyCode", mVerifyCode);
            paramObject.put("DDR", mDDR);
            paramObject.put("customID", mCustomID);
            paramObject.put("hardwareVer", mHardwareVer);
            if (mLanguage != null) {
                paramObject.put("language", mLanguage.getType());
            }
            paramObject.put("MCUVer", mMCUVersion);
            paramObject.put("fpgaVersion", mFpgaVersion);
            paramObject.put("dspVersion", mDspVersion);
            paramObject.put("encryptionInfo", mEncryptionInfo);
            paramObject.put("4GModuleVersion", m4GModuleVersion);
            paramObject.put("activateTime", mWarrantyTime);
            addParamObject(requestJsonObject, paramObject);
            return requestJsonObject.toString();
        } catch (JSONException e) {
            CalverelLog.errorLog(CalverelApi.TAG, e.getMessage());
        }
        return "";
    }
}
