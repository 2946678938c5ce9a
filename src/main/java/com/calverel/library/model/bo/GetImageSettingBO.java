/*
 * Carries the device's current image settings, one chosen value per option, unlike the option
 * lists in GetImageCapabilitiesBO. resolve turns integer codes from the parameter object into
 * ImageCapability enum constants and reads four on/off settings as true only when they equal 1.
 * toJSONString writes the same keys back: enum fields go through getType and are left out when
 * null, and true flags are written as "1". The WDR and sub-recording settings are stored under the
 * keys "WDR" and "subRec".
 */
package com.calverel.library.model.bo;

import com.calverel.library.CalverelApi;
import com.calverel.library.enums.ImageCapability.AspectRatioType;
import com.calverel.library.enums.ImageCapability.EncodeModeType;
import com.calverel.library.enums.ImageCapability.PackageFormatType;
import com.calverel.library.enums.ImageCapability.ResolutionType;
import com.calverel.library.enums.ImageCapability.VideoFormatType;
import com.calverel.library.enums.ImageCapability.VideoQualityType;
import com.calverel.library.util.CalverelLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取影像设置的返回数据BO
 */
public class GetImageSettingBO extends BaseBO {

    private ResolutionType mResolution;

    private AspectRatioType mAspectRatio;

    private EncodeModeType mEncodeMode;

    private VideoQualityType mVideoQuality;

    private boolean isDistortionCalibration;

    private VideoFormatType mVideoFormat;

    private PackageFormatType mPackageFormat;

    private boolean isSupportWDR;

    private boolean isLinkageRec;

    private boolean isBSubRec;

    public ResolutionType getResolution() {
        return mResolution;
    }

    public AspectRatioType getAspectRatio() {
        return mAspectRatio;
    }

    public EncodeModeType getEncodeMode() {
        return mEncodeMode;
    }

    public VideoQualityType getVideoQuality() {
        return mVideoQuality;
    }

    public boolean isDistortionCalibration() {
        return isDistortionCalibration;
    }

    public VideoFormatType getVideoFormat() {
        return mVideoFormat;
    }

    public PackageFormatType getPackageFormat() {
        return mPackageFormat;
    }

    public boolean isSupportWDR() {
        return isSupportWDR;
    }

    public boolean isLinkageRec() {
        return isLinkageRec;
    }

    public boolean isBSubRec() {
        return isBSubRec;
    }

    @Override
    public void resolve(JSONObject jsonObject) {
        JSONObject paramObject = resolveParamObject(jsonObject);
        if (paramObject != null) {
            // -1 reaches getValue when a key is missing or not numeric, and whatever it returns is
            // stored; a null result keeps that key out of toJSONString.
            mResolution = ResolutionType.getValue(paramObject.optInt("resolution",-1));
            mAspectRatio = AspectRatioType.getValue(paramObject.optInt("aspectRatio",-1));
            mEncodeMode = EncodeModeType.getValue(paramObject.optInt("encodeMode",-1));
            mVideoQuality = VideoQualityType.getValue(paramObject.optInt("videoQuality",-1));
            // Only 1 counts as on. A missing key reads as 0 through optInt, so for example
            // {"WDR":2} gives false.
            isDistortionCalibration = paramObject.optInt("distortionCalibration") == 1;
            mVideoFormat = VideoFormatType.getValue(paramObject.optInt("videoFormat",-1));
            mPackageFormat = PackageFormatType.getValue(paramObject.optInt("packageFormat",-1));
            isSupportWDR = paramObject.optInt("WDR") == 1;
            isLinkageRec = paramObject.optInt("linkageRec") == 1;
            isBSubRec = paramObject.optInt("subRec") == 1;
        }
    }

    @Override
    public String toJSONString() {
        // On JSONException the error is logged and an empty string is returned.
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject paramObject = new JSONObject();
            if (mResolution != null) {
                paramObject.put("resolution", mResolution.getType());
            }
            if (mAspectRatio != null) {
                paramObject.put("aspectRatio", mAspectRatio.getType());
            }
            if (mEncodeMode != null) {
                paramObject.put("encodeMode", mEncodeMode.getType());
            }
            if (mVideoQuality != null) {
                paramObject.put("videoQuality", mVideoQuality.getType());
            }
            // A true flag is written as the string "1", which resolve reads back as 1 because
            // optInt parses numeric strings.
            paramObject.put("distortionCalibration",isDistortionCalibration ? "1" : 0);
            if (mVideoFormat != null) {
                paramObject.put("videoFormat", mVideoFormat.getType());
            }
            if (mPackageFormat != null) {
                paramObject.put("packageFormat",mPackageFormat.getType());
            }
            paramObject.put("WDR",isSupportWDR ? "1" : 0);
            paramObject.put("linkageRec",isLinkageRec ? "1" : 0);
            paramObject.put("subRec",isBSubRec ? "1" : 0);
            addParamObject(jsonObject,paramObject);
            return jsonObject.toString();
        } catch (JSONException e) {
            CalverelLog.errorLog(CalverelApi.TAG,e.getMessage());
        }
        return "";
    }
}
