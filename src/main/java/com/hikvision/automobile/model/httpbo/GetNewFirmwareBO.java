/*
 * Turns a firmware-update query response into read-only fields. resolve first passes the whole
 * JSON to the base class, then copies fourteen values out of the inherited mData object. This
 * happens only when the inherited isSuccess flag is true and mData is non-null; otherwise every
 * field keeps its previous value, which for a fresh object is null, false or 0.
 */
package com.hikvision.automobile.model.httpbo;

public class GetNewFirmwareBO extends BaseHttpBO {

    private String  mDeviceModel;
    private String  mDeviceType;
    private String  mIntroduction;// 升级描述
    private boolean isForceUpdate;// 是否可以强制更新
    private String  mForceUpdateVersion;
    private String  mLanguage;
    private String  mSha256;
    private String  mName;
    private String  mRemark;
    private String  mResourceUrl;
    private String  mUpdateInfo;
    private String  mUpdateTime;
    private String  mVersion;
    private int     mFileSize;
    
    
    public String getDeviceModel() {
        return mDeviceModel;
    }
    
    
    public String getDeviceType() {
        return mDeviceType;
    }
    
    public String getIntroduction() {
        return mIntroduction;
    }
    
    public boolean isForceUpdate() {
        return isForceUpdate;
    }
    
    public String getForceUpdateVersion() {
        return mForceUpdateVersion;
    }
    
    public String getLanguage() {
        return mLanguage;
    }
    
    public String getSha256() {
        return mSha256;
    }
    
    public String getName() {
        return mName;
    }
    
    public String getRemark() {
        return mRemark;
    }
    
    public String getResourceUrl() {
        return mResourceUrl;
    }
    
    public String getUpdateInfo() {
        return mUpdateInfo;
    }
    
    public String getUpdateTime() {
        return mUpdateTime;
    }
    
    public String getVersion() {
        return mVersion;
    }
    
    public int getFileSize() {
        return mFileSize;
    }
    
    
    @Override
    public void resolve(String json) {

        super.resolve(json);

        if (isSuccess && mData != null) {

            mDeviceModel = mData.getString("deviceModel");
            mDeviceType = mData.getString("deviceType");
            mIntroduction = mData.getString("introduction");
            // Only an integer equal to exactly 1 sets the flag, so 0 or 2 both give false.
            // getInteger returns a boxed value, so a missing key unboxes null and throws
            // NullPointerException.
            isForceUpdate = (mData.getInteger("isForceUpdate")) == 1;
            mForceUpdateVersion = mData.getString("forceUpdateVersion");
            mLanguage = mData.getString("language");
            mSha256 = mData.getString("sha256");
            mName = mData.getString("name");
            mRemark = mData.getString("remark");
            mResourceUrl = mData.getString("resourceUrl");
            mUpdateInfo = mData.getString("updateInfo");
            mUpdateTime = mData.getString("updateTime");
            mVersion = mData.getString("version");
            // Like the flag above, fileSize must be present to unbox, while absent string keys
            // simply leave their field null.
            mFileSize = mData.getInteger("fileSize");
        }
    }
}
