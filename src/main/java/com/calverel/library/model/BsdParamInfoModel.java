/*
 * Holds one set of bsd alarm settings and converts it to and from JSON, using the same flag,
 * number, snapshot and clip rules as AdasParamInfoModel. It adds detection areas and an angle. The
 * area key holds an array of point arrays: resolve turns each one into an AreaModel, and
 * toJSONObject turns each back into a JSONArray in the same order.
 */
package com.calverel.library.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述: bsd参数信息
 */
public class BsdParamInfoModel implements Serializable {

    /**
     * 类型
     */
    private int mType;
    /**
     * 是否启用
     */
    private boolean isEnable;
    /**
     * 是否启用音量
     */
    private boolean isVolumeEnable;
    /**
     * 音量
     */
    private int mVolume;
    /**
     * 车速
     */
    private int mSpeed;
    /**
     * 敏感度
     */
    private int mSensitivity;
    /**
     * 快照
     */
    private SnapshotParamModel mSnapshot;
    /**
     * 片段录制
     */
    private ClipParamModel mClip;
    /**
     * 区域
     */
    private List<AreaModel> mAreas;
    /**
     * 角度
     */
    private int mAngle;

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }

    public boolean isEnable() {
        return isEnable;
    }

    public void setEnable(boolean enable) {
        isEnable = enable;
    }

    public boolean isVolumeEnable() {
        return isVolumeEnable;
    }

    public void setVolumeEnable(boolean volumeEnable) {
        isVolumeEnable = volumeEnable;
    }

    public int getVolume() {
        return mVolume;
    }

    public void setVolume(int volume) {
        mVolume = volume;
    }

    public int getSpeed() {
        return mSpeed;
    }

    public void setSpeed(int speed) {
        mSpeed = speed;
    }

    public int getSensitivity() {
        return mSensitivity;
    }

    public void setSensitivity(int sensitivity) {
        mSensitivity = sensitivity;
    }

    public SnapshotParamModel getSnapshot() {
        return mSnapshot;
    }

    public void setSnapshot(SnapshotParamModel snapshot) {
        mSnapshot = snapshot;
    }

    public ClipParamModel getClip() {
        return mClip;
    }

    public void setClip(ClipParamModel clip) {
        mClip = clip;
    }

    public List<AreaModel> getAreas() {
        return mAreas;
    }

    public void setAreas(List<AreaModel> areas) {
        mAreas = areas;
    }

    public int getAngle() {
        return mAngle;
    }

    public void setAngle(int angle) {
        mAngle = angle;
    }

    /**
     * Overwrites this object from jsonObject and returns this; number keys that are missing read
     * as 0 through optInt.
     */
    public BsdParamInfoModel resolve(JSONObject jsonObject) {

        this.mType = jsonObject.optInt("type");
        // Only the exact value 1 means enabled; anything else, including a missing key, gives
        // false.
        this.isEnable = jsonObject.optInt("enable") == 1;
        this.isVolumeEnable = jsonObject.optInt("volumeEnable") == 1;
        this.mVolume = jsonObject.optInt("volume");
        this.mSpeed = jsonObject.optInt("speed");
        this.mSensitivity = jsonObject.optInt("sensitivity");
        // Snapshot and clip are replaced only when their keys hold JSON objects; otherwise the
        // earlier values stay.
        if (jsonObject.optJSONObject("snapshot") != null) {
            this.mSnapshot = new SnapshotParamModel().resolve(jsonObject.optJSONObject("snapshot"));
        }
        if (jsonObject.optJSONObject("clip") != null) {
            this.mClip = new ClipParamModel().resolve(jsonObject.optJSONObject("clip"));
        }
        // Each element of area is itself an array of points, so [[p1,p2,p3],[p4,p5]] gives two
        // AreaModel entries with three and two points. Without the key the old list is kept, which
        // is null on a new object.
        JSONArray array = jsonObject.optJSONArray("area");
        if (array != null) {
            mAreas = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                mAreas.add(new AreaModel().resolve(array.optJSONArray(i)));
            }
        }
        // Read here as a plain number, while BsdTypeInfoModel reads the angle key as a range
        // object.
        this.mAngle = jsonObject.optInt("angle");
        return this;
    }

    /**
     * Builds the reverse object for sending; flags become 1 or 0, so resolve can read the result
     * back.
     */
    public JSONObject toJSONObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", mType);
            jsonObject.put("enable", isEnable ? 1 : 0);
            jsonObject.put("volumeEnable", isVolumeEnable ? 1 : 0);
            jsonObject.put("volume", mVolume);
            jsonObject.put("speed", mSpeed);
            jsonObject.put("sensitivity", mSensitivity);
            if (mSnapshot != null) {
                jsonObject.put("snapshot", mSnapshot.toJSONObject());
            }
            if (mClip != null) {
                jsonObject.put("clip", mClip.toJSONObject());
            }
            // The area key is written only when a list exists, so a null list stays null after a
            // round trip, while an empty list is sent as [].
            if (mAreas != null) {
                JSONArray array = new JSONArray();
                for (int i = 0; i < mAreas.size(); ++i) {
                    array.put(i, mAreas.get(i).toJSONArray());
                }
                jsonObject.put("area", array);
            }
            jsonObject.put("angle", mAngle);
        } catch (JSONException e) {
            // Any JSONException drops the whole object and returns null.
            return null;
        }
        return jsonObject;
    }
}
