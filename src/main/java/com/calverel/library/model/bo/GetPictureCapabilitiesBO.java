/*
 * Holds the image capability set reported by a device and fills it from JSON in resolve. resolve
 * takes the payload that resolveParamObject returns and reads it. OSD, capture, stream and
 * protocol codes are turned into display strings through the ImageCapability enums, and the
 * results are kept as string lists. Adjustable settings such as brightness, contrast, saturation,
 * hue and the vanishing lines are kept as a presence flag plus a min/max pair. Features that are
 * only switched on or off are kept as flags that record whether the key exists. The class has no
 * setters, so every field changes only through resolve, and the getters return exactly what
 * resolve stored.
 */
package com.calverel.library.model.bo;

import com.calverel.library.enums.ImageCapability.OSDTimeFormatType;
import com.calverel.library.enums.ImageCapability.PicQualityType;
import com.calverel.library.enums.ImageCapability.PicSizeType;
import com.calverel.library.enums.ImageCapability.PlaybackProtocolType;
import com.calverel.library.enums.ImageCapability.PreviewProtocolType;
import com.calverel.library.enums.ImageCapability.VideoFormatType;
import com.calverel.library.enums.ImageCapability.VideoStreamType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取图像能力集返回实体
 *
 */
public class GetPictureCapabilitiesBO extends BaseBO implements Serializable {

    /**
     * Number of OSD name slots and their maximum length, taken from the "OSDName" object. Both
     * stay 0 when that object is absent.
     */
    private int    mOSDNameNum      = 0;
    private int    mOSDNameMaxLen   = 0;
    /**
     * Description strings for the OSD time formats. The list is null until resolve sees an
     * "OSDtimeFormat" array, and an empty array gives an empty list, so callers must tell null
     * apart from empty.
     */
    private List<String>                   mOSDTimeFormatList;
    /**
     * Set from key presence alone, so the value stored under "OSDGps" has no effect.
     */
    private boolean                        hasOSDGps;
    private boolean                        hasOSDSpeed;
    private boolean                        hasBrightness;
    /**
     * A min/max pair only means something when hasBrightness is true. Otherwise both stay 0. The
     * contrast, saturation, hue and vanishing-line pairs below follow the same rule.
     */
    private int                            mBrightnessMin = 0;
    private int                            mBrightnessMax = 0;
    private boolean                        hasContrast;
    private int                            mContrastMin   = 0;
    private int                            mContrastMax   = 0;
    private boolean                        hasSaturation;
    private int                            mSaturationMin = 0;
    private int                            mSaturationMax = 0;
    private boolean                        hasHue;
    private int                            mHueMin        = 0;
    private int                            mHueMax        = 0;
    private boolean                        hasDistortionCalibration;
    /**
     * Like the time-format list, each of these lists stays null when its array is missing.
     * Otherwise it holds one description per array entry, in array order.
     */
    private List<String>                   mVideoFormatList;
    private List<String>                   mPicSizeList;
    private List<String>                   mPicQualityList;
    private List<String>                   mStreamTypeList;
    /**
     * Filled from the same VideoStreamType mapping as mStreamTypeList, but from the separate
     * "recordStreamType" array.
     */
    private List<String>                   mRecordStreamTypeList;
    private boolean                        hasWDR;
    private boolean                        hasLinkageRec;
    private boolean                        hasHorizonVanishLine;
    private int                            mHorizonVanishLineMin = 0;
    private int                            mHorizonVanishLineMax = 0;
    private boolean                        hasVerticalVanishLine;
    private int                            mVerticalVanishLineMin = 0;
    private int                            mVerticalVanishLineMax = 0;
    private List<String>                   mPreviewProtocolTypeList;
    private List<String>                   mPlaybackProtocolTypeList;
    
    public int getOSDNameNum() {
        return mOSDNameNum;
    }
    
    public int getOSDNameMaxLen() {
        return mOSDNameMaxLen;
    }
    
    public List<String> getOSDTimeFormatList() {
        return mOSDTimeFormatList;
    }
    
    public boolean hasOSDGps() {
        return hasOSDGps;
    }
    
    public boolean hasOSDSpeed() {
        return hasOSDSpeed;
    }
    
    public boolean hasBrightness() {
        return hasBrightness;
    }
    
    public int getBrightnessMin() {
        return mBrightnessMin;
    }
    
    public int getBrightnessMax() {
        return mBrightnessMax;
    }
    
    public boolean hasContrast() {
        return hasContrast;
    }
    
    public int getContrastMin() {
        return mContrastMin;
    }
    
    public int getContrastMax() {
        return mContrastMax;
    }
    
    public boolean hasSaturation() {
        return hasSaturation;
    }
    
    public int getSaturationMin() {
        return mSaturationMin;
    }
    
    public int getSaturationMax() {
        return mSaturationMax;
    }
    
    public boolean hasHue() {
        return hasHue;
    }
    
    public int getHueMin() {
        return mHueMin;
    }
    
    public int getHueMax() {
        return mHueMax;
    }
    
    public boolean hasDistortionCalibration() {
        return hasDistortionCalibration;
    }
    
    public List<String> getVideoFormatList() {
        return mVideoFormatList;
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
    
    public List<String> getRecordStreamTypeList() {
        return mRecordStreamTypeList;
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
    
    public List<String> getPreviewProtocolTypeList() {
        return mPreviewProtocolTypeList;
    }
    
    public List<String> getPlaybackProtocolTypeList() {
        return mPlaybackProtocolTypeList;
    }
    
    @Override
    public void resolve(JSONObject joParamObjcet) {
        // When resolveParamObject yields null, resolve leaves every field at its current value.
        JSONObject jo = resolveParamObject(joParamObjcet);
        if (jo != null) {
            // optJSONObject returns null when the key is missing or holds something other than an
            // object, and in both cases num and maxLen keep their old values.
            JSONObject joOSDName = jo.optJSONObject("OSDName");
            if (joOSDName != null) {
                mOSDNameNum = joOSDName.optInt("num");
                mOSDNameMaxLen = joOSDName.optInt("maxLen");
            }
            
            // optInt turns an entry that is not a number into 0, so that entry is still mapped and
            // added as type 0. For example, [1, "x"] produces the descriptions for types 1 and 0,
            // in that order.
            JSONArray jaTimeFormat = jo.optJSONArray("OSDtimeFormat");
            if (jaTimeFormat != null) {
                mOSDTimeFormatList = new ArrayList<>();
                for (int i = 0; i < jaTimeFormat.length(); i++) {
                    mOSDTimeFormatList.add(OSDTimeFormatType.getDescriptionByType(jaTimeFormat.optInt(i)));
                }
            }
            
            // has() checks only that the key exists. "OSDGps": 0 still sets the flag to true.
            hasOSDGps = jo.has("OSDGps");
            hasOSDSpeed = jo.has("OSDSpeed");
            
            // Only an object value counts. "brightness": 5 leaves hasBrightness false and the
            // range unchanged. A missing "min" or "max" inside the object reads as 0.
            JSONObject joBrightness = jo.optJSONObject("brightness");
            if (joBrightness != null) {
                hasBrightness = true;
                mBrightnessMin = joBrightness.optInt("min");
                mBrightnessMax = joBrightness.optInt("max");
            }
            
            // The contrast range is read from the "sontrast" key. GetPictureSettingBO reads and
            // writes the contrast value under the same key.
            JSONObject joSontrast = jo.optJSONObject("sontrast");
            if (joSontrast != null) {
                hasContrast = true;
                mContrastMin = joSontrast.optInt("min");
                mContrastMax = joSontrast.optInt("max");
            }
            
            JSONObject joSaturation = jo.optJSONObject("saturation");
            if (joSaturation != null) {
                hasSaturation = true;
                mSaturationMin = joSaturation.optInt("min");
                mSaturationMax = joSaturation.optInt("max");
            }
            
            JSONObject joHue = jo.optJSONObject("hue");
            if (joHue != null) {
                hasHue = true;
                mHueMin = joHue.optInt("min");
                mHueMax = joHue.optInt("max");
            }
            
            // Like the OSD flags, this depends only on whether the key exists.
            hasDistortionCalibration = jo.has("distortionCalibration");
            
            JSONArray jaVideoFormat = jo.optJSONArray("videoFormat");
            if (jaVideoFormat != null) {
                mVideoFormatList = new ArrayList<>();
                for (int i = 0; i < jaVideoFormat.length(); i++) {
                    mVideoFormatList.add(VideoFormatType.getDescriptionByType(jaVideoFormat.optInt(i)));
                }
            }
            
            // Picture size and quality sit inside the "capture" object. When "capture" is missing,
            // both lists stay null even if the device sends "picSize" at the top level.
            JSONObject joCapture = jo.optJSONObject("capture");
            if (joCapture != null) {
                JSONArray jaPicSize = joCapture.optJSONArray("picSize");
                if (jaPicSize != null) {
                    mPicSizeList = new ArrayList<>();
                    for (int i = 0; i < jaPicSize.length(); i++) {
                        mPicSizeList.add(PicSizeType.getDescriptionByType(jaPicSize.optInt(i)));
                    }
                }
                
                JSONArray jaPicQuality = joCapture.optJSONArray("picQuality");
                if (jaPicQuality != null) {
                    mPicQualityList = new ArrayList<>();
                    for (int i = 0; i < jaPicQuality.length(); i++) {
                        mPicQualityList.add(PicQualityType.getDescriptionByType(jaPicQuality.optInt(i)));
                    }
                }
            }
            
            // Live and record stream types share the VideoStreamType mapping, so the same code
            // gives the same description in both lists.
            JSONArray jaStreamType = jo.optJSONArray("streamType");
            if (jaStreamType != null) {
                mStreamTypeList = new ArrayList<>();
                for (int i = 0; i < jaStreamType.length(); i++) {
                    mStreamTypeList.add(VideoStreamType.getDescriptionByType(jaStreamType.optInt(i)));
                }
            }
            
            JSONArray jaRecordStreamType = jo.optJSONArray("recordStreamType");
            if (jaRecordStreamType != null) {
                mRecordStreamTypeList = new ArrayList<>();
                for (int i = 0; i < jaRecordStreamType.length(); i++) {
                    mRecordStreamTypeList.add(VideoStreamType.getDescriptionByType(jaRecordStreamType.optInt(i)));
                }
            }
            
            // WDR and linkage recording are likewise present or absent, whatever their values.
            hasWDR = jo.has("WDR");
            hasLinkageRec = jo.has("linkageRec");
            
            // The horizontal and vertical vanishing lines use the same object rule as brightness:
            // the flag becomes true only when the value is a JSON object.
            JSONObject joHorizonVanishLine = jo.optJSONObject("horizonVanishLine");
            if (joHorizonVanishLine != null) {
                hasHorizonVanishLine = true;
                mHorizonVanishLineMin = joHorizonVanishLine.optInt("min");
                mHorizonVanishLineMax = joHorizonVanishLine.optInt("max");
            }
            
            JSONObject joVerticalVanishLine = jo.optJSONObject("verticalVanishLine");
            if (joVerticalVanishLine != null) {
                hasVerticalVanishLine = true;
                mVerticalVanishLineMin = joVerticalVanishLine.optInt("min");
                mVerticalVanishLineMax = joVerticalVanishLine.optInt("max");
            }
            
            // The preview protocol list is filled from the "previewProtocol" key. Its field name
            // ends in TypeList, but the key has no "Type" suffix.
            JSONArray jaPreviewProtocolType = jo.optJSONArray("previewProtocol");
            if (jaPreviewProtocolType != null) {
                mPreviewProtocolTypeList = new ArrayList<>();
                for (int i = 0; i < jaPreviewProtocolType.length(); i++) {
                    mPreviewProtocolTypeList.add(PreviewProtocolType.getDescriptionByType(jaPreviewProtocolType.optInt(i)));
                }
            }
            
            // This is the last optional array. A payload with none of these keys leaves every list
            // null and every flag false.
            JSONArray jaPlaybackProtocolType = jo.optJSONArray("playbackProtocol");
            if (jaPlaybackProtocolType != null) {
                mPlaybackProtocolTypeList = new ArrayList<>();
                for (int i = 0; i < jaPlaybackProtocolType.length(); i++) {
                    mPlaybackProtocolTypeList.add(PlaybackProtocolType.getDescriptionByType(jaPlaybackProtocolType.optInt(i)));
                }
            }
        }
    }
}
