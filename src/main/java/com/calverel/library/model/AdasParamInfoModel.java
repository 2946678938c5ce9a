/*
 * Holds one set of adas alarm settings and converts it to and from JSON. resolve fills the fields
 * from a JSONObject and returns this, so a caller can write new
 * AdasParamInfoModel().resolve(json), and toJSONObject builds the reverse object with the same
 * keys. Flags travel as the integers 1 and 0 and the sensitivity level as an integer from
 * SensitivityType. The nested snapshot and clip objects are handed to SnapshotParamModel and
 * ClipParamModel in both directions.
 */
package com.calverel.library.model;

import com.calverel.library.enums.IntelligentCapability.SensitivityType;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述: adas参数信息
 */
public class AdasParamInfoModel implements Serializable {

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
     * 敏感度等级
     */
    private SensitivityType mSensitivityLevel;
    /**
     * 置信度
     */
    private int mConfidence;
    /**
     * 碰撞时间
     */
    private int mTtc;
    /**
     * 快照
     */
    private SnapshotParamModel mSnapshot;
    /**
     * 片段录制
     */
    private ClipParamModel mClip;

    public boolean isEnable() {
        return isEnable;
    }

    public void setEnable(boolean enable) {
        isEnable = enable;
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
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

    public SensitivityType getSensitivityLevel() {
        return mSensitivityLevel;
    }

    public void setSensitivityLevel(SensitivityType sensitivityLevel) {
        mSensitivityLevel = sensitivityLevel;
    }

    public int getConfidence() {
        return mConfidence;
    }

    public void setConfidence(int confidence) {
        mConfidence = confidence;
    }

    public int getTtc() {
        return mTtc;
    }

    public void setTtc(int ttc) {
        mTtc = ttc;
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

    /**
     * Overwrites this object in place from jsonObject, which must not be null. Missing or
     * non-numeric number keys become 0 through optInt, so a partial reply resets those fields
     * rather than keeping their old values.
     */
    public AdasParamInfoModel resolve(JSONObject jsonObject) {

        this.mType = jsonObject.optInt("type");
        // Only the exact value 1 counts as enabled; 0, 2 or a missing key all give false.
        this.isEnable = jsonObject.optInt("enable") == 1;
        this.isVolumeEnable = jsonObject.optInt("volumeEnable") == 1;
        this.mVolume = jsonObject.optInt("volume");
        this.mSpeed = jsonObject.optInt("speed");
        this.mSensitivity = jsonObject.optInt("sensitivity");
        // Unlike the numbers above, the level is only touched when the key is present, so an
        // absent key keeps the earlier value, which is null on a new object.
        if (jsonObject.has("sensitivityLevel")) {
            this.mSensitivityLevel = SensitivityType.getValue(jsonObject.optInt("sensitivityLevel"));
        }
        this.mConfidence = jsonObject.optInt("confidence");
        this.mTtc = jsonObject.optInt("ttc");
        // Replaced only when the key holds a JSON object, otherwise the previous snapshot is kept;
        // the clip below follows the same rule.
        if (jsonObject.optJSONObject("snapshot") != null) {
            this.mSnapshot = new SnapshotParamModel().resolve(jsonObject.optJSONObject("snapshot"));
        }
        if (jsonObject.optJSONObject("clip") != null) {
            this.mClip = new ClipParamModel().resolve(jsonObject.optJSONObject("clip"));
        }
        return this;
    }

    /**
     * Builds a new JSONObject for sending; flags become 1 or 0, so resolve can read the result
     * back to the same flag values.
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
            // Left out when null, matching resolve, which then leaves the level unset.
            if (mSensitivityLevel != null) {
                jsonObject.put("sensitivityLevel", mSensitivityLevel.getType());
            }
            jsonObject.put("confidence", mConfidence);
            jsonObject.put("ttc", mTtc);
            if (mSnapshot != null) {
                jsonObject.put("snapshot", mSnapshot.toJSONObject());
            }

            if (mClip != null) {
                jsonObject.put("clip", mClip.toJSONObject());
            }
        } catch (JSONException e) {
            // On a JSONException the whole result is dropped and null is returned, so callers must
            // check for null rather than expect a partial object.
            return null;
        }
        return jsonObject;
    }
}
