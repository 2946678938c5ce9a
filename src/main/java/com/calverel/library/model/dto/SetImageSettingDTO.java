/*
 * Gathers video recording settings and turns them into one JSON message; setters fill the fields
 * and toJSONString reads them all together. Five enum fields supply their getType value as text,
 * and four flags are written as "1" or "0", so every parameter is a string. Fields are not cleared
 * after serializing, so the same object can be serialized again with the same result.
 */
package com.calverel.library.model.dto;

import com.calverel.library.CalverelApi;
import com.calverel.library.constant.CalverelConstants;
import com.calverel.library.enums.ImageCapability.AspectRatioType;
import com.calverel.library.enums.ImageCapability.EncodeModeType;
import com.calverel.library.enums.ImageCapability.ResolutionType;
import com.calverel.library.enums.ImageCapability.VideoFormatType;
import com.calverel.library.enums.ImageCapability.VideoQualityType;
import com.calverel.library.util.CalverelLog;

import org.json.JSONException;
import org.json.JSONObject;

public class SetImageSettingDTO extends BaseDTO {

    private ResolutionType mResolution;
    private AspectRatioType mAspectRatio;
    private EncodeModeType mEncodeMode;
    private VideoQualityType mVideoQuality;
    private boolean isDistortionCalibration;
    private VideoFormatType mVideoFormat;
    private boolean isSupportWDR;
    private boolean isLinkageRec;
    private boolean isBSubRec;

    public void setResolution(ResolutionType mResolution) {
        this.mResolution = mResolution;
    }

    public void setAspectRatio(AspectRatioType mAspectRatio) {
        this.mAspectRatio = mAspectRatio;
    }

    public void setEncodeMode(EncodeModeType mEncodeMode) {
        this.mEncodeMode = mEncodeMode;
    }

    public void setVideoQuality(VideoQualityType mVideoQuality) {
        this.mVideoQuality = mVideoQuality;
    }

    public void setDistortionCalibration(boolean isDistortionCalibration) {
        this.isDistortionCalibration = isDistortionCalibration;
    }

    public void setVideoFormat(VideoFormatType mVideoFormat) {
        this.mVideoFormat = mVideoFormat;
    }

    public void setSupportWDR(boolean isSupportWDR) {
        this.isSupportWDR = isSupportWDR;
    }

    public void setLinkageRec(boolean isLinkageRec) {
        this.isLinkageRec = isLinkageRec;
    }

    public void setBSubRec(boolean isBSubRec) {
        this.isBSubRec = isBSubRec;
    }

    @Override
    public String toJSONString() {
        JSONObject object = new JSONObject();
        try {
            object.put("msgId", CalverelConstants.AE_SET_IMAGE_SETTING);
            JSONObject paramObject = new JSONObject();
            // The resolution, aspect ratio, encode mode, video quality and video format fields are
            // dereferenced without null checks. Each must be set before serializing, or a
            // NullPointerException escapes the JSONException catch.
            paramObject.put("resolution", String.valueOf(mResolution.getType()));
            paramObject.put("aspectRatio", String.valueOf(mAspectRatio.getType()));
            paramObject.put("encodeMode", String.valueOf(mEncodeMode.getType()));
            paramObject.put("videoQuality", String.valueOf(mVideoQuality.getType()));
            // Flags use string digits. For example, distortion calibration on and WDR off yield
            // "distortionCalibration":"1" and "WDR":"0".
            paramObject.put("distortionCalibration", isDistortionCalibration ? "1" : "0");
            paramObject.put("videoFormat", String.valueOf(mVideoFormat.getType()));
            paramObject.put("WDR", isSupportWDR ? "1" : "0");
            paramObject.put("linkageRec", isLinkageRec ? "1" : "0");
            // isBSubRec is sent under the shorter key subRec, and isSupportWDR under WDR, so the
            // names in the message differ from the setter names.
            paramObject.put("subRec", isBSubRec ? "1" : "0");
            addParamObject(object, paramObject);
        } catch (JSONException e) {
            // Any JSON error is logged, and the method returns an empty string rather than a
            // partial message.
            CalverelLog.errorLog(CalverelApi.TAG, e.getMessage());
            return "";
        }
        return object.toString();
    }
}
