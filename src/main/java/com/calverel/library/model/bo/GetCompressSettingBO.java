/*
 * Maps a compression-settings reply to typed enum values and writes them back as their codes.
 * resolve turns each numeric key into an enum through that type's getValue, reading bitRate as a
 * double and frameRate as a plain int. toJSONString reverses this with getType under the same
 * keys, so values read by resolve can be sent back in the same form. The fields are filled only by
 * resolve.
 */
package com.calverel.library.model.bo;

import com.calverel.library.CalverelApi;
import com.calverel.library.enums.ImageCapability.AspectRatioType;
import com.calverel.library.enums.ImageCapability.AudioBitRateType;
import com.calverel.library.enums.ImageCapability.AudioEncodeModeType;
import com.calverel.library.enums.ImageCapability.AudioSamplingRateType;
import com.calverel.library.enums.ImageCapability.BitRateType;
import com.calverel.library.enums.ImageCapability.EncodeModeType;
import com.calverel.library.enums.ImageCapability.PackageFormatType;
import com.calverel.library.enums.ImageCapability.ResolutionType;
import com.calverel.library.enums.ImageCapability.VideoQualityType;
import com.calverel.library.util.CalverelLog;

import org.json.JSONException;
import org.json.JSONObject;

public class GetCompressSettingBO extends BaseBO {
    private ResolutionType mResolution;
    private AspectRatioType mAspectRatio;
    private EncodeModeType mEncodeMode;
    private PackageFormatType mPackageFormat;
    private BitRateType mBitRate;
    private int mFrameRate;
    private AudioEncodeModeType mAudioEncodeMode;
    private AudioBitRateType mAudioBitRate;
    private AudioSamplingRateType mAudioSamplingRate;
    private VideoQualityType mVideoQuality;

    public ResolutionType getResolution() {
        return mResolution;
    }

    public AspectRatioType getAspectRatio() {
        return mAspectRatio;
    }

    public EncodeModeType getEncodeMode() {
        return mEncodeMode;
    }

    public PackageFormatType getPackageFormat() {
        return mPackageFormat;
    }

    public BitRateType getBitRate() {
        return mBitRate;
    }

    public int getFrameRate() {
        return mFrameRate;
    }

    public AudioEncodeModeType getAudioEncodeMode() {
        return mAudioEncodeMode;
    }

    public AudioBitRateType getAudioBitRate() {
        return mAudioBitRate;
    }

    public AudioSamplingRateType getAudioSamplingRate() {
        return mAudioSamplingRate;
    }

    public VideoQualityType getVideoQuality() {
        return mVideoQuality;
    }

    @Override
    public void resolve(JSONObject value) {
        JSONObject jsonObject = resolveParamObject(value);
        if (jsonObject != null) {
            // A missing key passes -1 to getValue, so the enum type decides what an absent value
            // maps to; no enum is chosen in this class.
            mResolution = ResolutionType.getValue(jsonObject.optInt("resolution", -1));
            mAspectRatio = AspectRatioType.getValue(jsonObject.optInt("aspectRatio", -1));
            mEncodeMode = EncodeModeType.getValue(jsonObject.optInt("encodeMode", -1));
            mPackageFormat = PackageFormatType.getValue(jsonObject.optInt("packageFormat", -1));
            // bitRate is read as a double with a default of -1.0 and matched through
            // BitRateType.getValue, unlike the integer keys around it.
            mBitRate = BitRateType.getValue(jsonObject.optDouble("bitRate", -1.0));
            // frameRate has no enum and no -1 default, so a missing key reads as 0.
            mFrameRate = jsonObject.optInt("frameRate");
            mAudioEncodeMode = AudioEncodeModeType.getValue(jsonObject.optInt("audioEncodeMode", -1));
            mAudioBitRate = AudioBitRateType.getValue(jsonObject.optInt("audioBitRate", -1));
            mAudioSamplingRate = AudioSamplingRateType.getValue(jsonObject.optInt("audioSamplingRate", -1));
            mVideoQuality = VideoQualityType.getValue(jsonObject.optInt("videoQuality", -1));
        }
    }

    @Override
    public String toJSONString() {
        JSONObject root = new JSONObject();
        try {
            JSONObject paramJSONObject = new JSONObject();
            // Each enum field is written only when it is non-null. A key is then left out instead
            // of being sent with a null value.
            if (mResolution != null) {
                paramJSONObject.put("resolution", mResolution.getType());
            }
            if (mAspectRatio != null) {
                paramJSONObject.put("aspectRatio", mAspectRatio.getType());
            }
            if (mEncodeMode != null) {
                paramJSONObject.put("encodeMode", mEncodeMode.getType());
            }
            if (mPackageFormat != null) {
                paramJSONObject.put("packageFormat", mPackageFormat.getType());
            }
            if (mBitRate != null) {
                paramJSONObject.put("bitRate", mBitRate.getType());
            }
            // frameRate is always written, and it is 0 if resolve never set it.
            paramJSONObject.put("frameRate", mFrameRate);
            if (mAudioEncodeMode != null) {
                paramJSONObject.put("audioEncodeMode", mAudioEncodeMode.getType());
            }
            if (mAudioBitRate != null) {
                paramJSONObject.put("audioBitRate", mAudioBitRate.getType());
            }
            if (mAudioSamplingRate != null) {
                paramJSONObject.put("audioSamplingRate", mAudioSamplingRate.getType());
            }
            if (mVideoQuality != null) {
                paramJSONObject.put("videoQuality", mVideoQuality.getType());
            }

            addParamObject(root, paramJSONObject);
            return root.toString();
        } catch (JSONException e) {
            CalverelLog.errorLog(CalverelApi.TAG, e.getMessage());
        }
        return "";
    }
}
