/*
 * Parses the device's image capability reply into lists of readable option descriptions plus
 * capability flags and ranges. resolve takes the parameter object from resolveParamObject. For
 * each option array it maps every integer code through the matching ImageCapability enum's
 * getDescriptionByType and keeps the array order. Picture size and quality come from a nested
 * "capture" object, OSD name limits from "OSDName", and the two vanishing-line ranges from their
 * own nested objects. Several capabilities are signalled only by whether their key is present, not
 * by its value.
 */
package com.calverel.library.model.bo;

import com.calverel.library.enums.ImageCapability.AspectRatioType;
import com.calverel.library.enums.ImageCapability.EncodeModeType;
import com.calverel.library.enums.ImageCapability.OSDTimeFormatType;
import com.calverel.library.enums.ImageCapability.PackageFormatType;
import com.calverel.library.enums.ImageCapability.PicQualityType;
import com.calverel.library.enums.ImageCapability.PicSizeType;
import com.calverel.library.enums.ImageCapability.ResolutionType;
import com.calverel.library.enums.ImageCapability.VideoFormatType;
import com.calverel.library.enums.ImageCapability.VideoQualityType;
import com.calverel.library.enums.ImageCapability.VideoStreamType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取影像设备能力集的返回数据BO
 */
public class GetImageCapabilitiesBO extends BaseBO implements Serializable {


    /**
     * Each list stays null until resolve finds its JSON array, while an empty array gives an empty
     * list, so callers must treat null and empty differently.
     */
    private List<String> mResolutionList;
    private List<String> mAspectRatioList;
    private List<String> mEncodeModeList;
    private List<String> mVideoQualityList;
    private boolean hasDistortionCalibration;
    private List<String> mVideoFormatList;
    private List<String> mPackageFormatList;
    private List<String> mPicSizeList;
    private List<String> mPicQualityList;
    private List<String> mStreamTypeList;
    /**
     * OSD name count and maximum length; both stay 0 when "OSDName" or either of its inner keys is
     * missing.
     */
    private int mOSDNameNum;
    private int mOSDNameMaxLen;
    private List<String> mOSDTimeFormatList;
    private boolean hasWDR;
    private boolean hasLinkageRec;
    private boolean hasHorizonVanishLine;
    /**
     * These min/max pairs carry meaning only when the matching has-flag is true; otherwise they
     * stay 0.
     */
    private int mHorizonVanishLineMin;
    private int mHorizonVanishLineMax;
    private boolean hasVerticalVanishLine;
    private int mVerticalVanishLineMin;
    private int mVerticalVanishLineMax;

    public List<String> getResolutionList() {
        return mResolutionList;
    }

    public List<String> getAspectRatioList() {
        return mAspectRatioList;
    }

    public List<String> getEncodeModeList() {
        return mEncodeModeList;
    }

    public List<String> getVideoQualityList() {
        return mVideoQualityList;
    }

    public boolean hasDistortionCalibration() {
        return hasDistortionCalibration;
    }

    public List<String> getVideoFormatList() {
        return mVideoFormatList;
    }

    public List<String> getPackageFormatList() {
        return mPackageFormatList;
    }

    public List<String> getPicSizeList() {
        return mPicSizeList;
    }

    public List<String> getPicQualityList() {
        return mPicQualityList;
    }

    public List<String> getStreamTypeList() {
        return mStreamTypeList;
    }

    public int getOSDNameNum() {
        return mOSDNameNum;
    }

    public int getOSDNameMaxLen() {
        return mOSDNameMaxLen;
    }

    public List<String> getOSDTimeFormatList() {
        return mOSDTimeFormatList;
    }

    public boolean hasWDR() {
        return hasWDR;
    }

    public boolean hasLinkageRec() {
        return hasLinkageRec;
    }

    public boolean hasHorizonVanishLine() {
        return hasHorizonVanishLine;
    }

    public int getHorizonVanishLineMin() {
        return mHorizonVanishLineMin;
    }

    public int getHorizonVanishLineMax() {
        return mHorizonVanishLineMax;
    }

    public boolean hasVerticalVanishLine() {
        return hasVerticalVanishLine;
    }

    public int getVerticalVanishLineMin() {
        return mVerticalVanishLineMin;
    }

    public int getVerticalVanishLineMax() {
        return mVerticalVanishLineMax;
    }

    @Override
    public void resolve(JSONObject jsonObject) {
        // Every assignment sits inside this null check and a per-key branch, so a key absent from
        // the current reply leaves that field as it was before the call.
        JSONObject paramObject = resolveParamObject(jsonObject);
        if (paramObject != null) {
            JSONArray resolutionArray = paramObject.optJSONArray("resolution");
            if (resolutionArray != null) {
                mResolutionList = new ArrayList<>();
                // Example: an array of three codes, one of them repeated, yields three description
                // strings in the same order, the duplicate included. A non-numeric element is read
                // by optInt as 0 and is described as code 0.
                for (int i = 0, size = resolutionArray.length(); i < size; i++) {
                    mResolutionList.add(ResolutionType.getDescriptionByType(resolutionArray.optInt(i)));
                }
            }
            JSONArray aspectRatioArray = paramObject.optJSONArray("aspectRatio");
            if (aspectRatioArray != null) {
                mAspectRatioList = new ArrayList<>();
                for (int i = 0, size = aspectRatioArray.length(); i < size; i++) {
                    mAspectRatioList.add(AspectRatioType.getDescriptionByType(aspectRatioArray.optInt(i)));
                }
            }
            JSONArray encodeModeArray = paramObject.optJSONArray("encodeMode");
            if (encodeModeArray != null) {
                mEncodeModeList = new ArrayList<>();
                for (int i = 0, size = encodeModeArray.length(); i < size; i++) {
                    mEncodeModeList.add(EncodeModeType.getDescriptionByType(encodeModeArray.optInt(i)));
                }
            }
            JSONArray videoQualityArray = paramObject.optJSONArray("videoQuality");
            if (videoQualityArray != null) {
                mVideoQualityList = new ArrayList<>();
                for (int i = 0, size = videoQualityArray.length(); i < size; i++) {
                    mVideoQualityList.add(VideoQualityType.getDescriptionByType(videoQualityArray.optInt(i)));
                }
            }
            // Presence alone sets this flag, so a value of 0 or false still makes it true.
            // GetImageSettingBO differs here: it compares the value to 1.
            hasDistortionCalibration = paramObject.has("distortionCalibration");
            JSONArray videoFormatArray = paramObject.optJSONArray("videoFormat");
            if (videoFormatArray != null) {
                mVideoFormatList = new ArrayList<>();
                for (int i = 0, size = videoFormatArray.length(); i < size; i++) {
                    mVideoFormatList.add(VideoFormatType.getDescriptionByType(videoFormatArray.optInt(i)));
                }
            }
            JSONArray packageFormatArray = paramObject.optJSONArray("packageFormat");
            if (packageFormatArray != null) {
                mPackageFormatList = new ArrayList<>();
                for (int i = 0, size = packageFormatArray.length(); i < size; i++) {
                    mPackageFormatList.add(PackageFormatType.getDescriptionByType(packageFormatArray.optInt(i)));
                }
            }

            // Picture options sit one level down, so if "capture" is missing or is not an object,
            // both picture lists stay null even when top-level keys with the same names exist.
            JSONObject captureObject = paramObject.optJSONObject("capture");
            if (captureObject != null) {
                JSONArray picSizeArray = captureObject.optJSONArray("picSize");
                if (picSizeArray != null) {
                    mPicSizeList = new ArrayList<>();
                    for (int i = 0, size = picSizeArray.length(); i < size; i++) {
                        mPicSizeList.add(PicSizeType.getDescriptionByType(picSizeArray.optInt(i)));
                    }
                }
                JSONArray picQualityArray = captureObject.optJSONArray("picQuality");
                if (picQualityArray != null) {
                    mPicQualityList = new ArrayList<>();
                    for (int i = 0, size = picQualityArray.length(); i < size; i++) {
                        mPicQualityList.add(PicQualityType.getDescriptionByType(picQualityArray.optInt(i)));
                    }
                }
            }

            JSONArray streamTypeArray = paramObject.optJSONArray("streamType");
            if (streamTypeArray != null) {
                mStreamTypeList = new ArrayList<>();
                for (int i = 0, size = streamTypeArray.length(); i < size; i++) {
                    mStreamTypeList.add(VideoStreamType.getDescriptionByType(streamTypeArray.optInt(i)));
                }
            }

            JSONObject osdNameObject = paramObject.optJSONObject("OSDName");
            if (osdNameObject != null) {
                mOSDNameNum = osdNameObject.optInt("num");
                mOSDNameMaxLen = osdNameObject.optInt("maxLen");
            }

            // The key is spelled "OSDtimeFormat" with a lowercase t, unlike "OSDName", and JSON
            // key lookup is case-sensitive.
            JSONArray osdTimeFormatArray = paramObject.optJSONArray("OSDtimeFormat");
            if (osdTimeFormatArray != null) {
                mOSDTimeFormatList = new ArrayList<>();
                for (int i = 0, size = osdTimeFormatArray.length(); i < size; i++) {
                    mOSDTimeFormatList.add(OSDTimeFormatType.getDescriptionByType(osdTimeFormatArray.optInt(i)));
                }
            }
            // WDR and linkageRec are presence flags that work like distortionCalibration.
            hasWDR = paramObject.has("WDR");
            hasLinkageRec = paramObject.has("linkageRec");
            //水平消失线
            JSONObject horizonVanishLineObject = paramObject.optJSONObject("horizonVanishLine");
            if (horizonVanishLineObject != null) {
                // Set true only when the nested object exists. A missing min or max inside it
                // reads as 0, so an empty object gives a range of 0 to 0; the vertical line below
                // works the same way.
                hasHorizonVanishLine = true;
                mHorizonVanishLineMin = horizonVanishLineObject.optInt("min");
                mHorizonVanishLineMax = horizonVanishLineObject.optInt("max");
            }

            //垂直消失线
            JSONObject verticalVanishLineObject = paramObject.optJSONObject("verticalVanishLine");
            if (verticalVanishLineObject != null) {
                hasVerticalVanishLine = true;
                mVerticalVanishLineMin = verticalVanishLineObject.optInt("min");
                mVerticalVanishLineMax = verticalVanishLineObject.optInt("max");
            }
        }
    }
}
