/*
 * Builds the picture-setting message for one channel: OSD texts, time format, GPS and speed
 * overlays, colour adjustments and recording options. Setters only store values, and toJSONString
 * writes them all together with the inherited mChanNo as the channel number. Flags are sent as
 * integers 1 or 0. Three optional parts, the OSD name list, the time format and the video format,
 * are left out when unset.
 */
package com.calverel.library.model.dto;

import com.calverel.library.CalverelApi;
import com.calverel.library.constant.CalverelConstants;
import com.calverel.library.enums.ImageCapability.OSDTimeFormatType;
import com.calverel.library.enums.ImageCapability.VideoFormatType;
import com.calverel.library.model.OSDNameModel;
import com.calverel.library.util.CalverelLog;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SetPictureSettingDTO extends BaseChannelDTO {

    /**
     * Optional; when null, the OSDName key is omitted from the message.
     */
    private List<OSDNameModel> mOSDNameList;

    /** OSD time format */
    private OSDTimeFormatType mOSDTimeFormat;

    /** superscription Whether to display GPS  int 1:display 0:not display */
    private boolean isOSDGPS;

    /** superscription Whether to display speed  int 1:display 0:not display */
    private boolean isOSDSpeed;

    /** brightness  int  */
    private int mBrightness;

    /** constrast  int  */
    private int mConstrast;

    /** saturation  int  */
    private int mSaturation;

    /** hue  int  */
    private int mHue;

    /** distortion correction status */
    private boolean isDistortionCalibration;

    /** video format */
    private VideoFormatType mVideoFormat;

    /** WDR  1:support, 0:not support  */
    private boolean isSupportWDR;

    /** linkageRec  int 1:on, 0:off */
    private boolean isLinkageRec;

    public void setOSDNameList(List<OSDNameModel> mOSDNameList) {
        this.mOSDNameList = mOSDNameList;
    }

    public void setOSDTimeFormat(OSDTimeFormatType mOSDTimeFormat) {
        this.mOSDTimeFormat = mOSDTimeFormat;
    }

    public void setOSDGPS(boolean OSDGPS) {
        isOSDGPS = OSDGPS;
    }

    public void setOSDSpeed(boolean OSDSpeed) {
        isOSDSpeed = OSDSpeed;
    }

    public void setBrightness(int mBrightness) {
        this.mBrightness = mBrightness;
    }

    public void setConstrast(int mConstrast) {
        this.mConstrast = mConstrast;
    }

    public void setSaturation(int mSaturation) {
        this.mSaturation = mSaturation;
    }

    public void setHue(int mHue) {
        this.mHue = mHue;
    }

    public void setDistortionCalibration(boolean DistortionCalibration) {
        isDistortionCalibration = DistortionCalibration;
    }

    public void setVideoFormat(VideoFormatType mVideoFormat) {
        this.mVideoFormat = mVideoFormat;
    }

    public void setSupportWDR(boolean supportWDR) {
        isSupportWDR = supportWDR;
    }

    public void setLinkageRec(boolean linkageRec) {
        isLinkageRec = linkageRec;
    }

    @Override
    public String toJSONString() {
        JSONObject object = new JSONObject();
        try {
            object.put("msgId", CalverelConstants.AE_SET_PICTURE_SETTING);
            JSONObject paramObject = new JSONObject();
            paramObject.put("chanNo", mChanNo);

            // Entries are written at their list positions, so the array keeps the list order. An
            // empty list still sends an empty OSDName array.
            if (mOSDNameList != null) {
                JSONArray jsonArray = new JSONArray();
                for (int i = 0; i < mOSDNameList.size(); i++) {
                    OSDNameModel nameModel = mOSDNameList.get(i);
                    JSONObject osdNameObject = new JSONObject();
                    osdNameObject.put("index", nameModel.getIndex());
                    osdNameObject.put("str", nameModel.getName());
                    jsonArray.put(i, osdNameObject);
                }
                paramObject.put("OSDName", jsonArray);
            }

            // Time format and video format are only added when set, so unset values leave their
            // keys out instead of sending a default.
            if (mOSDTimeFormat != null) {
                paramObject.put("OSDtimeFormat", mOSDTimeFormat.getType());
            }
            // Booleans are sent as integers. For example, GPS shown and speed hidden give
            // "OSDGps":1 and "OSDSpeed":0.
            paramObject.put("OSDGps", isOSDGPS ? 1 : 0);
            paramObject.put("OSDSpeed", isOSDSpeed ? 1 : 0);
            paramObject.put("brightness", mBrightness);
            paramObject.put("sontrast", mConstrast);
            paramObject.put("saturation", mSaturation);
            paramObject.put("hue", mHue);
            paramObject.put("distortionCalibration", isDistortionCalibration ? 1 : 0);

            if (mVideoFormat != null) {
                paramObject.put("videoFormat", mVideoFormat.getType());
            }
            paramObject.put("WDR", isSupportWDR ? 1 : 0);
            paramObject.put("linkageRec", isLinkageRec ? 1 : 0);
            addParamObject(object, paramObject);
        } catch (JSONException e) {
            // Errors are logged, and an empty string is returned in place of the message.
            CalverelLog.errorLog(CalverelApi.TAG, e.getMessage());
            return "";
        }
        return object.toString();
    }
}
