/*
 * Holds five integer calibration values for a driver-assistance camera, read from a reply's
 * "param" object. It only parses, so toJSONString still returns the base class's "".
 */
package com.calverel.library.model.bo;

import java.io.Serializable;

import org.json.JSONObject;

public class GetAdasCalibrationBO extends BaseBO implements Serializable {

    //垂直距离
    private int mVerticalDistance;

    //车头距离
    private int mHeaderDistance;

    //车头线距
    private int mHeaderLinePercent;

    //左轮距
    private int mLeftWheelDistance;

    //右轮距
    private int mRightWheelDistance;

    public int getVerticalDistance() {
        return mVerticalDistance;
    }

    public int getHeaderDistance() {
        return mHeaderDistance;
    }

    public int getHeaderLinePercent() {
        return mHeaderLinePercent;
    }

    public int getLeftWheelDistance() {
        return mLeftWheelDistance;
    }

    public int getRightWheelDistance() {
        return mRightWheelDistance;
    }

    @Override
    public void resolve(JSONObject jsonObject) {
        JSONObject param = resolveParamObject(jsonObject);
        // Without "param", all five values stay as they were, which is 0 on a new object. A single
        // missing key also reads as 0, so a 0 cannot tell an absent value from a real zero.
        if (param != null) {
            mVerticalDistance = param.optInt("verticalDistance");
            mHeaderDistance = param.optInt("headerDistance");
            mHeaderLinePercent = param.optInt("headerLinePercent");
            mLeftWheelDistance = param.optInt("leftWheelDistance");
            mRightWheelDistance = param.optInt("rightWheelDistance");
        }
    }
}
