/*
 * Holds five allowed ranges, for vertical distance, header distance, header line percent and left
 * and right wheel distance, each a MaxAndMinModel read from a nested JSON object. It is filled
 * only through resolve and read through the getters. No method writes it back to JSON.
 */
package com.calverel.library.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 功能描述: 校准信息
 */
public class CalibrationModel implements Serializable {
    /**
     * Fixed stream version for Serializable instances.
     */
    private static final long serialVersionUID = 58943696983859L;

    private MaxAndMinModel mVerticalDistance;
    private MaxAndMinModel mHeaderDistance;
    private MaxAndMinModel mHeaderLinePercent;
    private MaxAndMinModel mLeftDistance;
    private MaxAndMinModel mRightDistance;

    /**
     * 获取垂直距离限制
     */
    public MaxAndMinModel getVerticalDistance() {
        return mVerticalDistance;
    }

    /**
     * 获取车头距离限制
     */
    public MaxAndMinModel getHeaderDistance() {
        return mHeaderDistance;
    }

    /**
     * 获取车头分界线系数边界值
     */
    public MaxAndMinModel getHeaderLinePercent() {
        return mHeaderLinePercent;
    }

    /**
     * 获取左轮距离限制
     */
    public MaxAndMinModel getLeftDistance() {
        return mLeftDistance;
    }

    /**
     * 获取右轮距离限制
     */
    public MaxAndMinModel getRightDistance() {
        return mRightDistance;
    }

    /**
     * Each range is set only when its key holds a JSON object, so absent ones stay null and the
     * getters may return null. Returns this for chaining after construction.
     */
    public CalibrationModel resolve(JSONObject jsonObject) {

        if (jsonObject.optJSONObject("verticalDistance") != null)
            this.mVerticalDistance = new MaxAndMinModel().resolve(jsonObject.optJSONObject("verticalDistance"));
        if (jsonObject.optJSONObject("headerDistance") != null)
            this.mHeaderDistance = new MaxAndMinModel().resolve(jsonObject.optJSONObject("headerDistance"));
        if (jsonObject.optJSONObject("headerLinePercent") != null)
            this.mHeaderLinePercent = new MaxAndMinModel().resolve(jsonObject.optJSONObject("headerLinePercent"));

        // The JSON keys here are leftWheelDistance and rightWheelDistance, which differ from the
        // field and getter names.
        if (jsonObject.optJSONObject("leftWheelDistance") != null)
            this.mLeftDistance = new MaxAndMinModel().resolve(jsonObject.optJSONObject("leftWheelDistance"));
        if (jsonObject.optJSONObject("rightWheelDistance") != null)
            this.mRightDistance = new MaxAndMinModel().resolve(jsonObject.optJSONObject("rightWheelDistance"));

        return this;
    }
}
