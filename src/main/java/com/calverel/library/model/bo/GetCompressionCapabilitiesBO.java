/*
 * Collects the compression options a reply lists as supported, turning each array of numeric codes
 * into a list of readable descriptions. Every key follows the same pattern: optJSONArray, a fresh
 * ArrayList, and one entry per element in array order, looked up through the matching enum's
 * getDescriptionByType. frameRate is the exception and keeps each element as a raw string. Each
 * list backs one getter and stays null when the reply lacks its key.
 */
package com.calverel.library.model.bo;

import com.calverel.library.enums.ImageCapability.AspectRatioType;
import com.calverel.library.enums.ImageCapability.AudioBitRateType;
import com.calverel.library.enums.ImageCapability.AudioEncodeModeType;
import com.calverel.library.enums.ImageCapability.AudioSamplingRateType;
import com.calverel.library.enums.ImageCapability.BitRateType;
import com.calverel.library.enums.ImageCapability.EncodeModeType;
import com.calverel.library.enums.ImageCapability.PackageFormatType;
import com.calverel.library.enums.ImageCapability.ResolutionType;
import com.calverel.library.enums.ImageCapability.VideoQualityType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetCompressionCapabilitiesBO extends BaseBO implements Serializable {
    /**
     * Each list is null until resolve finds an array under its key. Its elements are descriptions,
     * not the codes themselves.
     */
    private List<String> mResolutionList;
    private List<String> mAspectRatioList;
    private List<String> mPackageFormatList;
    private List<String> mBitRateList;
    private List<String> mFrameRateList;
    private List<String> mEncodeModeList;
    private List<String> mAudioEncodeModeList;
    private List<String> mAudioBitRateList;
    private List<String> mAudioSamplingRateList;
    private List<String> mVideoQualityList;

    public List<String> getResolutionList() {
        return mResolutionList;
    }

    public List<String> getAspectRatioList() {
        return mAspectRatioList;
    }

    public List<String> getPackageFormatList() {
        return mPackageFormatList;
    }

    public List<String> getBitRateList() {
        return mBitRateList;
    }

    public List<String> getFrameRateList() {
        return mFrameRateList;
    }

    public List<String> getEncodeModeList() {
        return mEncodeModeList;
    }

    public List<String> getAudioEncodeModeList() {
        return mAudioEncodeModeList;
    }

    public List<String> getAudioBitRateList() {
        return mAudioBitRateList;
    }

    public List<String> getAudioSamplingRateList() {
        return mAudioSamplingRateList;
    }

    public List<String> getVideoQualityList() {
        return mVideoQualityList;
    }

    @Override
    public void resolve(JSONObject value) {
        // A null parameter object leaves every list unchanged.
        JSONObject jsonObject = resolveParamObject(value);
        if (jsonObject != null) {
            // A missing or non-array key leaves the list unchanged, which is null on a new object.
            // An empty array, by contrast, gives an empty list. The same holds for every key
            // below.
            JSONArray jsonArray = jsonObject.optJSONArray("resolution");
            if (jsonArray != null) {
                mResolutionList = new ArrayList<>();
                // One description is added per element, in order, with duplicates kept, so an
                // array of three codes gives a three-element list. An element that is not a number
                // reads as 0 through optInt and is described as code 0.
                for (int index = 0; index < jsonArray.length(); index++) {
                    mResolutionList.add(ResolutionType.getDescriptionByType(jsonArray.optInt(index)));
                }
            }

            jsonArray = jsonObject.optJSONArray("aspectRatio");
            if (jsonArray != null) {
                mAspectRatioList = new ArrayList<>();
                for (int index = 0; index < jsonArray.length(); index++) {
                    mAspectRatioList.add(AspectRatioType.getDescriptionByType(jsonArray.optInt(index)));
                }
            }

            jsonArray = jsonObject.optJSONArray("packageFormat");
            if (jsonArray != null) {
                mPackageFormatList = new ArrayList<>();
                for (int index = 0; index < jsonArray.length(); index++) {
                    mPackageFormatList.add(PackageFormatType.getDescriptionByType(jsonArray.optInt(index)));
                }
            }

            jsonArray = jsonObject.optJSONArray("bitRate");
            if (jsonArray != null) {
                mBitRateList = new ArrayList<>();
                for (int index = 0; index < jsonArray.length(); index++) {
                    // bitRate codes are read as doubles and matched through the double form of
                    // getDescriptionByType. A non-numeric element reads as NaN.
                    mBitRateList.add(BitRateType.getDescriptionByType(jsonArray.optDouble(index)));
                }
            }

            jsonArray = jsonObject.optJSONArray("frameRate");
            if (jsonArray != null) {
                mFrameRateList = new ArrayList<>();
                for (int index = 0; index < jsonArray.length(); index++) {
                    // Frame rates are not mapped: each element is stored as its string form, so 30
                    // becomes "30".
                    mFrameRateList.add(jsonArray.optString(index));
                }
            }

            jsonArray = jsonObject.optJSONArray("encodeMode");
            if (jsonArray != null) {
                mEncodeModeList = new ArrayList<>();
                for (int index = 0; index < jsonArray.length(); index++) {
                    mEncodeModeList.add(EncodeModeType.getDescriptionByType(jsonArray.optInt(index)));
                }
            }

            jsonArray = jsonObject.optJSONArray("audioEncodeMode");
            if (jsonArray != null) {
                mAudioEncodeModeList = new ArrayList<>();
                for (int index = 0; index < jsonArray.length(); index++) {
                    mAudioEncodeModeList.add(AudioEncodeModeType.getDescriptionByType(jsonArray.optInt(index)));
                }
            }

            jsonArray = jsonObject.optJSONArray("audioBitRate");
            if (jsonArray != null) {
                mAudioBitRateList = new ArrayList<>();
                for (int index = 0; index < jsonArray.length(); index++) {
                    mAudioBitRateList.add(AudioBitRateType.getDescriptionByType(jsonArray.optInt(index)));
                }
            }

            jsonArray = jsonObject.optJSONArray("audioSamplingRate");
            if (jsonArray != null) {
                mAudioSamplingRateList = new ArrayList<>();
                for (int index = 0; index < jsonArray.length(); index++) {
                    mAudioSamplingRateList.add(AudioSamplingRateType.getDescriptionByType(jsonArray.optInt(index)));
                }
            }

            jsonArray = jsonObject.optJSONArray("videoQuality");
            if (jsonArray != null) {
                mVideoQualityList = new ArrayList<>();
                for (int index = 0; index < jsonArray.length(); index++) {
                    mVideoQualityList.add(VideoQualityType.getDescriptionByType(jsonArray.optInt(index)));
                }
            }
        }
    }
}
