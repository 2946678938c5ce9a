/*
 * Models a device's current image settings, and resolve and toJSONString convert it both ways.
 * resolve reads the payload from resolveParamObject into an OSD name list, two enum-typed
 * selections, four raw adjustment values and several on/off flags. Flags arrive as numbers and
 * count as true only when they equal 1. toJSONString writes the same keys back into an object,
 * writing the flags as the strings "1" and "0", and hands it to addParamObject. On a
 * JSONException, toJSONString returns an empty string.
 */
package com.calverel.library.model.bo;

import com.calverel.library.CalverelApi;
import com.calverel.library.enums.ImageCapability.OSDTimeFormatType;
import com.calverel.library.enums.ImageCapability.VideoFormatType;
import com.calverel.library.model.OSDNameModel;
import com.calverel.library.util.CalverelLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取图像属性获实体
 *
 */
public class GetPictureSettingBO extends BaseBO {

    /**
     * The list is null until an "OSDName" array has been resolved. Each entry pairs an index with
     * the text from its "str" key.
     */
    private List<OSDNameModel>   mOSDNameList;
    private OSDTimeFormatType mOSDTimeFormat;
    private boolean           isOSDGPS;
    private boolean           isOSDSpeed;
    private int               mBrightness = 0;
    private int               mConstrast  = 0;
    private int               mSaturation = 0;
    private int               mHue        = 0;
    private boolean           isDistortionCalibration;
    private VideoFormatType   mVideoFormat;
    private boolean           isSupportWDR;
    private boolean           isLinkageRec;

    /*********************************get*********************************/

    public List<OSDNameModel> getOSDNameList() {
        return mOSDNameList;
    }

    public OSDTimeFormatType getOSDTimeFormat() {
        return mOSDTimeFormat;
    }

    public boolean isOSDGPS() {
        return isOSDGPS;
    }

    public boolean isOSDSpeed() {
        return isOSDSpeed;
    }

    public int getBrightness() {
        return mBrightness;
    }

    public int getConstrast() {
        return mConstrast;
    }

    public int getSaturation() {
        return mSaturation;
    }

    public int getHue() {
        return mHue;
    }

    public boolean isDistortionCalibration() {
        return isDistortionCalibration;
    }

    public VideoFormatType getVideoFormat() {
        return mVideoFormat;
    }

    public boolean isSupportWDR() {
        return isSupportWDR;
    }

    public boolean isLinkageRec() {
        return isLinkageRec;
    }

    @Override
    public void resolve(JSONObject joParamObjcet) {
        JSONObject jo = resolveParamObject(joParamObjcet);
        if (jo != null) {
            JSONArray jaOsdNameList = jo.optJSONArray("OSDName");
            if (jaOsdNameList != null) {
                // The capacity is only a size hint. Array entries that are not objects are
                // skipped, so the list can end up shorter than the array.
                mOSDNameList = new ArrayList<>(jaOsdNameList.length());
                for (int i = 0; i < jaOsdNameList.length(); i++) {
                    JSONObject joOsdName = jaOsdNameList.optJSONObject(i);
                    if (joOsdName != null) {
                        OSDNameModel model = new OSDNameModel();
                        model.setIndex(joOsdName.optInt("index"));
                        model.setName(joOsdName.optString("str"));

                        mOSDNameList.add(model);
                    }
                }
            }

            // A missing or non-numeric key gives -1 instead of 0 before the enum lookup. The same
            // default is used for videoFormat below.
            mOSDTimeFormat = OSDTimeFormatType.getValue(jo.optInt("OSDtimeFormat", -1));

            // optInt also parses numeric strings, so the "1" written by toJSONString reads back as
            // true. Any value other than 1, such as 2, gives false.
            int osdGPS = jo.optInt("OSDGps");
            isOSDGPS = osdGPS == 1;

            int osdSpeed = jo.optInt("OSDSpeed");
            isOSDSpeed = osdSpeed == 1;

            // The adjustment values are stored as read, with no check against the ranges from
            // GetPictureCapabilitiesBO. A missing key gives 0.
            mBrightness = jo.optInt("brightness");
            mConstrast = jo.optInt("sontrast");
            mSaturation = jo.optInt("saturation");
            mHue = jo.optInt("hue");

            int distortionCalibration = jo.optInt("distortionCalibration");
            isDistortionCalibration = distortionCalibration == 1;

            mVideoFormat = VideoFormatType.getValue(jo.optInt("videoFormat", -1));

            int wdr = jo.optInt("WDR");
            isSupportWDR = wdr == 1;

            int linkageRec = jo.optInt("linkageRec");
            isLinkageRec = linkageRec == 1;
        }
    }

    @Override
    public String toJSONString() {
        JSONObject jo = new JSONObject();
        try {
            JSONObject joResult = new JSONObject();
            JSONArray jaOsdNameList = new JSONArray();
            // "OSDName" is always written, and as an empty array when the list is null or empty,
            // so the key never disappears from the output.
            if (mOSDNameList != null && mOSDNameList.size() > 0) {
                for (int i = 0; i < mOSDNameList.size(); i++) {
                    JSONObject joOsdName = new JSONObject();
                    joOsdName.put("index", mOSDNameList.get(i).getIndex());
                    joOsdName.put("str", mOSDNameList.get(i).getName());
                    jaOsdNameList.put(i, joOsdName);
                }
            }
            joResult.put("OSDName", jaOsdNameList);
            // The enum selections are written only when set. A null value leaves its key out,
            // unlike the flags, which always appear.
            if (mOSDTimeFormat != null) {
                joResult.put("OSDtimeFormat", mOSDTimeFormat.getType());
            }
            // Flags are written as the strings "1"/"0", not as JSON numbers.
            joResult.put("OSDGps", isOSDGPS ? "1" : "0");
            joResult.put("OSDSpeed", isOSDSpeed ? "1" : "0");
            joResult.put("brightness", mBrightness);
            joResult.put("sontrast", mConstrast);
            joResult.put("saturation", mSaturation);
            joResult.put("hue", mHue);
            joResult.put("distortionCalibration", isDistortionCalibration ? "1" : "0");
            if (mVideoFormat != null) {
                joResult.put("videoFormat", mVideoFormat.getType());
            }
            joResult.put("WDR", isSupportWDR ? "1" : "0");
            joResult.put("linkageRec", isLinkageRec ? "1" : "0");

            // The settings object is passed to addParamObject together with the outer object, and
            // the outer object is what gets serialized.
            addParamObject(jo, joResult);

        } catch (JSONException e) {
            // The error is logged, and the empty string is returned in place of partial JSON.
            CalverelLog.errorLog(CalverelApi.TAG, e.getMessage());
            return "";
        }
        return jo.toString();
    }
}
