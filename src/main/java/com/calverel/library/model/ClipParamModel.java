/*
 * Holds chosen clip settings, a time and two switches, and converts them to and from JSON with the
 * switches carried as 1 or 0.
 */
package com.calverel.library.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述: 录制参数
 */
public class ClipParamModel implements Serializable {
    /**
     * 录制时间
     */
    private int mTime;
    /**
     * 是否要上传
     */
    private boolean isUpload;
    /**
     * 是否要保存
     */
    private boolean isSave;

    public int getTime() {
        return mTime;
    }

    public void setTime(int time) {
        mTime = time;
    }

    public boolean isUpload() {
        return isUpload;
    }

    public void setUpload(boolean upload) {
        isUpload = upload;
    }

    public boolean isSave() {
        return isSave;
    }

    public void setSave(boolean save) {
        isSave = save;
    }

    /**
     * Missing keys give 0 and false, and only the exact value 1 turns a switch on, so upload: 2
     * reads as false. Returns this.
     */
    public ClipParamModel resolve(JSONObject jsonObject) {
        this.mTime = jsonObject.optInt("time");
        this.isUpload = jsonObject.optInt("upload") == 1;
        this.isSave = jsonObject.optInt("save") == 1;
        return this;
    }

    /**
     * Writes the same three keys that resolve reads, so the result can be read back; returns null
     * if a put fails.
     */
    public JSONObject toJSONObject() {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("time", mTime);
            jsonObject.put("upload", isUpload ? 1 : 0);
            jsonObject.put("save", isSave ? 1 : 0);
        } catch (JSONException e) {
            return null;
        }
        return jsonObject;
    }
}
