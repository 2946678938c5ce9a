/*
 * Describes what an adas type supports rather than its current values: which switches exist and
 * the allowed range of each number. It reads the same keys as AdasParamInfoModel, but each numeric
 * key holds an object that MaxAndMinModel resolves into bounds, and the snapshot and clip entries
 * go to SnapshotModel and ClipModel. It is filled through resolve and has no setters, so it is
 * only read afterwards.
 */
package com.calverel.library.model;

import com.calverel.library.enums.IntelligentCapability.AdasType;
import com.calverel.library.enums.IntelligentCapability.SensitivityType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 功能描述: adas类型信息
 */
public class AdasTypeInfoModel implements Serializable {
    /**
     * Fixed stream version, so serialized instances stay readable as long as this number is not
     * changed.
     */
    private static final long serialVersionUID = 1234567890123L;

    private AdasType mType;
    private boolean hasEnable;
    private boolean hasVolumeEnable;
    private MaxAndMinModel mVolume;
    private MaxAndMinModel mSpeed;
    private MaxAndMinModel mSensitivity;
    private List<String> mSensitivityList;
    private MaxAndMinModel mConfidence;
    private MaxAndMinModel mTtc;
    private SnapshotModel mSnapshot;
    private ClipModel mClip;

    public AdasType getType() {
        return mType;
    }

    public boolean hasEnable() {
        return hasEnable;
    }

    public MaxAndMinModel getVolume() {
        return mVolume;
    }

    public boolean hasVolumeEnable() {
        return hasVolumeEnable;
    }

    public MaxAndMinModel getSpeed() {
        return mSpeed;
    }

    public MaxAndMinModel getSensitivity() {
        return mSensitivity;
    }

    public List<String> getSensitivityList() {
        return mSensitivityList;
    }

    public MaxAndMinModel getConfidence() {
        return mConfidence;
    }

    public MaxAndMinModel getTtc() {
        return mTtc;
    }

    public SnapshotModel getSnapshot() {
        return mSnapshot;
    }

    public ClipModel getClip() {
        return mClip;
    }

    public AdasTypeInfoModel resolve(JSONObject jsonObject) {
        this.mType = AdasType.getValue(jsonObject.optInt("type"));
        // Records only whether the key exists and ignores its value, so enable: 0 still gives
        // true; the volume flag below works the same way.
        this.hasEnable = jsonObject.has("enable");
        this.hasVolumeEnable = jsonObject.has("volumeEnable");
        // Each range stays null when its key is missing or not an object, so callers must
        // null-check before reading bounds.
        if (jsonObject.optJSONObject("volume") != null) {
            this.mVolume = new MaxAndMinModel().resolve(jsonObject.optJSONObject("volume"));
        }
        if (jsonObject.optJSONObject("speed") != null) {
            this.mSpeed = new MaxAndMinModel().resolve(jsonObject.optJSONObject("speed"));
        }
        if (jsonObject.optJSONObject("sensitivity") != null) {
            this.mSensitivity = new MaxAndMinModel().resolve(jsonObject.optJSONObject("sensitivity"));
        }
        // Each level number is passed through SensitivityType.getDescriptionByType and the
        // returned string stored in array order; the list stays null when the key is absent and is
        // empty for an empty array.
        JSONArray array = jsonObject.optJSONArray("sensitivityLevel");
        if (array != null) {
            mSensitivityList = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                mSensitivityList.add(SensitivityType.getDescriptionByType(array.optInt(i)));
            }
        }

        if (jsonObject.optJSONObject("confidence") != null) {
            this.mConfidence = new MaxAndMinModel().resolve(jsonObject.optJSONObject("confidence"));
        }
        if (jsonObject.optJSONObject("ttc") != null) {
            this.mTtc = new MaxAndMinModel().resolve(jsonObject.optJSONObject("ttc"));
        }
        if (jsonObject.optJSONObject("snapshot") != null) {
            this.mSnapshot = new SnapshotModel().resolve(jsonObject.optJSONObject("snapshot"));
        }
        if (jsonObject.optJSONObject("clip") != null) {
            this.mClip = new ClipModel().resolve(jsonObject.optJSONObject("clip"));
        }
        return this;
    }
}
