/*
 * Holds five on/off prompt and detection settings and converts them to and from JSON. resolve
 * reads each key from the payload that resolveParamObject returns as a number and keeps it as true
 * only when it equals 1. toJSONString writes every flag back as the string "1" or "0", so the
 * output always contains all five keys. A JSONException is logged and produces an empty string.
 */
package com.calverel.library.model.bo;

import com.calverel.library.CalverelApi;
import com.calverel.library.util.CalverelLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取提示设置返回实体
 *
 */
public class GetPromptSettingBO extends BaseBO {

    private boolean isLightOnPrompt;                // 车灯未开启提醒
    private boolean isGreenLightPrompt;             // 绿灯提醒
    private boolean isFrontVehicleStartingPrompt;   // 前车起步提醒
    private boolean isMotionDetect;                 // 画面检测
    private boolean isSpeedLimitDetection;          // 限速检测

    public boolean isLightOnPrompt() {
        return isLightOnPrompt;
    }

    public boolean isGreenLightPrompt() {
        return isGreenLightPrompt;
    }

    public boolean isFrontVehicleStartingPrompt() {
        return isFrontVehicleStartingPrompt;
    }

    public boolean isMotionDetect() {
        return isMotionDetect;
    }

    public boolean isSpeedLimitDetection() {
        return isSpeedLimitDetection;
    }

    @Override
    public void resolve(JSONObject joParamObjcet) {
        JSONObject jo = resolveParamObject(joParamObjcet);
        if(jo !=null){

            // A missing key reads as 0, so it switches the setting off instead of keeping its
            // earlier value. A string "1" parses to 1.
            int onPrompt = jo.optInt("lightOnPrompt");
            isLightOnPrompt = onPrompt==1;

            int greenPrompt = jo.optInt("greenLightPrompt");
            isGreenLightPrompt =greenPrompt ==1;

            int frontVehicle = jo.optInt("frontVehicleStartingPrompt");
            isFrontVehicleStartingPrompt = frontVehicle ==1;

            int motionDetect = jo.optInt("motionDetect");
            isMotionDetect =motionDetect ==1;

            int speedLimit = jo.optInt("speedLimitDetection");
            isSpeedLimitDetection = speedLimit ==1;
        }
    }

    @Override
    public String toJSONString() {
        JSONObject jo = new JSONObject();
        try {
            JSONObject joResult = new JSONObject();
            // All five keys are always written, and the strings match the numbers resolve accepts,
            // so the output reads back to the same flags.
            joResult.put("lightOnPrompt",isLightOnPrompt?"1":"0");
            joResult.put("greenLightPrompt",isGreenLightPrompt?"1":"0");
            joResult.put("frontVehicleStartingPrompt",isFrontVehicleStartingPrompt?"1":"0");
            joResult.put("motionDetect",isMotionDetect?"1":"0");
            joResult.put("speedLimitDetection",isSpeedLimitDetection?"1":"0");
            addParamObject(jo, joResult);

        } catch (JSONException e) {
            CalverelLog.errorLog(CalverelApi.TAG, e.getMessage());
            return "";
        }
        return jo.toString();
    }
}
