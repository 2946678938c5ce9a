/*
 * Holds the snapshot settings nested under snapshot in DbaParamInfoModel: a shot count, an
 * interval, and the upload and local save switches. It converts them to and from JSON with the
 * keys number, interval, upload and save. The switches travel as the integer 1 or 0, so resolve
 * and toJSONObject round-trip each other.
 */
package com.calverel.library.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class SnapshotParamModel implements Serializable {

    private int mNumber;//抓拍数量
    private int mInterval;//抓拍间隔
    private boolean isUpload;//上传使能
    private boolean isSave;//本地保存使能

    public int getNumber() {
        return mNumber;
    }

    public void setNumber(int number) {
        this.mNumber = number;
    }

    public int getInterval() {
        return mInterval;
    }

    public void setInterval(int interval) {
        this.mInterval = interval;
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
     * Missing keys read as 0 and false. Only an exact 1 turns a switch on, so "upload": 2 gives
     * false and is written back as 0.
     */
    public SnapshotParamModel resolve(JSONObject jsonObject) {
        mNumber = jsonObject.optInt("number");
        mInterval = jsonObject.optInt("interval");
        isUpload = jsonObject.optInt("upload") == 1;
        isSave = jsonObject.optInt("save") == 1;
        return this;
    }

    /**
     * Returns null instead of a partial object if put throws; a new object is built on each call.
     */
    public JSONObject toJSONObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("number", mNumber);
            jsonObject.put("interval", mInterval);
            jsonObject.put("upload", isUpload ? 1 : 0);
            jsonObject.put("save", isSave ? 1 : 0);
        } catch (JSONException e) {
            return null;
        }
        return jsonObject;
    }
}
