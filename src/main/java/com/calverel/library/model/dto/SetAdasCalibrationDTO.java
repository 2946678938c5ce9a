/*
 * Holds five integer measurements for lane-departure calibration and serializes them unchanged in
 * toJSONString under the calibration msgId. Every value is written on each call, with no range
 * check and no unset marker, so a setter that was never called sends 0.
 */
package com.calverel.library.model.dto;

import com.calverel.library.CalverelApi;
import com.calverel.library.constant.CalverelConstants;
import com.calverel.library.util.CalverelLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 车道偏离校准
 */
public class SetAdasCalibrationDTO extends BaseDTO {
    /**
     * 安装竖直距离
     */
    private int mVerticalDistance;
    /**
     * 安装前端距离
     */
    private int mHeaderDistance;
    /**
     * 安装前端线占比
     */
    private int mHeaderLinePercent;
    /**
     * 当前车辆左车轮距离
     */
    private int mLeftWheelDistance;
    /**
     * 当前车辆右车轮距离
     */
    private int mRightWheelDistance;

    /**
     * 设置安装竖直距离
     *
     * @param distance 安装竖直距离
     */
    public void setVerticalDistance(int distance) {
        mVerticalDistance = distance;
    }

    /**
     * 设置安装前端距离
     *
     * @param distance 安装前端距离
     */
    public void setHeaderDistance(int distance) {
        mHeaderDistance = distance;
    }

    /**
     * 设置安装前端线占比
     *
     * @param percent 安装前端线占比
     */
    public void setHeaderLinePercent(int percent) {
        mHeaderLinePercent = percent;
    }

    /**
     * 设置当前车辆左车轮距离
     *
     * @param distance 当前车辆左车轮距离
     */
    public void setLeftWheelDistance(int distance) {
        mLeftWheelDistance = distance;
    }

    /**
     * 设置当前车辆右车轮距离
     *
     * @param distance 当前车辆右车轮距离
     */
    public void setRightWheelDistance(int distance) {
        mRightWheelDistance = distance;
    }

    @Override
    public String toJSONString() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("msgId", CalverelConstants.AE_SET_ADAS_CALIBRATION);

            JSONObject paramObject = new JSONObject();
            // JSON keys are case-sensitive, so each key must keep this exact spelling, such as the
            // capital D in "verticalDistance".
            paramObject.put("verticalDistance", mVerticalDistance);
            paramObject.put("headerDistance", mHeaderDistance);
            // Sent as a plain integer with no scaling: setHeaderLinePercent(35) writes
            // "headerLinePercent":35.
            paramObject.put("headerLinePercent", mHeaderLinePercent);
            paramObject.put("leftWheelDistance", mLeftWheelDistance);
            paramObject.put("rightWheelDistance", mRightWheelDistance);

            addParamObject(jsonObject, paramObject);

            return jsonObject.toString();
        } catch (JSONException e) {
            // The exception message is logged, and the method falls through to return an empty
            // string.
            CalverelLog.errorLog(CalverelApi.TAG, e.getMessage());
        }
        return "";
    }
}
