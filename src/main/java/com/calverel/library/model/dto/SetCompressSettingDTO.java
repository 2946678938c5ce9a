/*
 * Builds the image-encoding request for one channel. The stream type is required and always
 * written. Every other setting is optional: each enum setting is sent as its getType() value only
 * when it has been set, and the frame rate only when it differs from its -1 default. A request
 * therefore carries just the channel, the stream type and the properties the caller actually set.
 */
package com.calverel.library.model.dto;

import com.calverel.library.CalverelApi;
import com.calverel.library.constant.CalverelConstants;
import com.calverel.library.enums.ImageCapability.AspectRatioType;
import com.calverel.library.enums.ImageCapability.AudioBitRateType;
import com.calverel.library.enums.ImageCapability.AudioEncodeModeType;
import com.calverel.library.enums.ImageCapability.AudioSamplingRateType;
import com.calverel.library.enums.ImageCapability.BitRateType;
import com.calverel.library.enums.ImageCapability.EncodeModeType;
import com.calverel.library.enums.ImageCapability.PackageFormatType;
import com.calverel.library.enums.ImageCapability.ResolutionType;
import com.calverel.library.enums.ImageCapability.VideoQualityType;
import com.calverel.library.enums.StreamType;
import com.calverel.library.util.CalverelLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图像编码
 */
public class SetCompressSettingDTO extends BaseChannelDTO {
    /**
     * 码流类型
     */
    private StreamType mStreamType;
    /**
     * 分辨率
     */
    private ResolutionType mResolution;
    /**
     * 图像比例
     */
    private AspectRatioType mAspectRatio;
    /**
     * 编码模式
     */
    private EncodeModeType mEncodeMode;
    /**
     * 封装格式
     */
    private PackageFormatType mPackageFormat;
    /**
     * 码率类型
     */
    private BitRateType mBitRate;
    /**
     * 帧率
     */
    private int mFrameRate = -1;
    /**
     * 音频编码模式
     */
    private AudioEncodeModeType mAudioEncodeMode;
    /**
     * 音频码率
     */
    private AudioBitRateType mAudioBitRate;
    /**
     * 音频采样率
     */
    private AudioSamplingRateType mAudioSamplingRate;
    /**
     * 图像质量类型
     */
    private VideoQualityType mVideoQuality;

    /**
     * 设置码流类型
     *
     * @param streamType 码流类型
     */
    public void setStreamType(StreamType streamType) {
        mStreamType = streamType;
    }

    /**
     * 设置分辨率
     *
     * @param resolution 分辨率
     */
    public void setResolution(ResolutionType resolution) {
        mResolution = resolution;
    }

    /**
     * 设置图像比例
     *
     * @param aspectRatio 图像比例
     */
    public void setAspectRatio(AspectRatioType aspectRatio) {
        mAspectRatio = aspectRatio;
    }

    /**
     * 设置编码模式
     *
     * @param encodeMode 编码模式
     */
    public void setEncodeMode(EncodeModeType encodeMode) {
        mEncodeMode = encodeMode;
    }

    /**
     * 设置封装格式
     *
     * @param packageFormat 封装格式
     */
    public void setPackageFormat(PackageFormatType packageFormat) {
        mPackageFormat = packageFormat;
    }

    /**
     * 设置码率类型
     *
     * @param bitRate 码率类型
     */
    public void setBitRate(BitRateType bitRate) {
        mBitRate = bitRate;
    }

    /**
     * 设置帧率
     *
     * @param frameRate 帧率
     */
    public void setFrameRate(int frameRate) {
        // Passing -1 is the same as never calling this method, because the frame rate is then left
        // out of the request.
        mFrameRate = frameRate;
    }

    /**
     * 设置音频编码模式
     *
     * @param audioEncodeMode 音频编码模式
     */
    public void setAudioEncodeMode(AudioEncodeModeType audioEncodeMode) {
        mAudioEncodeMode = audioEncodeMode;
    }

    /**
     * 设置音频码率
     *
     * @param audioBitRate 音频码率
     */
    public void setAudioBitRate(AudioBitRateType audioBitRate) {
        mAudioBitRate = audioBitRate;
    }

    /**
     * 设置音频采样率
     *
     * @param audioSamplingRate 音频采样率
     */
    public void setAudioSamplingRate(AudioSamplingRateType audioSamplingRate) {
        mAudioSamplingRate = audioSamplingRate;
    }

    /**
     * 设置图像质量类型
     *
     * @param videoQuality 图像质量类型
     */
    public void setVideoQuality(VideoQualityType videoQuality) {
        mVideoQuality = videoQuality;
    }

    @Override
    public String toJSONString() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("msgId", CalverelConstants.AE_SET_COMPRESS_SETTING);

            JSONObject paramObject = new JSONObject();
            // The channel comes from the inherited mChanNo and is always written, whatever its
            // value.
            paramObject.put("chanNo", mChanNo);
            // mStreamType is read without a null check, so setStreamType must be called before
            // toJSONString.
            paramObject.put("streamType", mStreamType.getType());
            // Each optional enum follows the same pattern: null means unset, and the key is then
            // absent rather than sent as null or as a default.
            if (mResolution != null) {
                paramObject.put("resolution", mResolution.getType());
            }
            if (mAspectRatio != null) {
                paramObject.put("aspectRatio", mAspectRatio.getType());
            }
            if (mEncodeMode != null) {
                paramObject.put("encodeMode", mEncodeMode.getType());
            }
            if (mPackageFormat != null) {
                paramObject.put("packageFormat", mPackageFormat.getType());
            }
            if (mBitRate != null) {
                paramObject.put("bitRate", mBitRate.getType());
            }
            // -1 is the unset marker from the field initializer. A fresh object sends no
            // "frameRate" key, while setFrameRate(25) writes "frameRate":25. A value of 0 is not
            // treated as unset and is sent.
            if (mFrameRate != -1) {
                paramObject.put("frameRate", mFrameRate);
            }
            // The three audio settings are independent of each other. For example, setting only
            // the audio bit rate sends "audioBitRate" with no encode mode or sampling rate.
            if (mAudioEncodeMode != null) {
                paramObject.put("audioEncodeMode", mAudioEncodeMode.getType());
            }
            if (mAudioBitRate != null) {
                paramObject.put("audioBitRate", mAudioBitRate.getType());
            }
            if (mAudioSamplingRate != null) {
                paramObject.put("audioSamplingRate", mAudioSamplingRate.getType());
            }
            if (mVideoQuality != null) {
                paramObject.put("videoQuality", mVideoQuality.getType());
            }

            addParamObject(jsonObject, paramObject);

            // The result holds only the keys chosen above, so its contents change with how many
            // setters were called.
            return jsonObject.toString();
        } catch (JSONException e) {
            // Any JSONException is logged, and the caller receives an empty string.
            CalverelLog.errorLog(CalverelApi.TAG, e.getMessage());
        }
        return "";
    }
}
