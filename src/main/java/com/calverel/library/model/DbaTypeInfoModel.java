/*
 * Describes what a device supports for one type: which switches exist, the allowed ranges for
 * volume, speed and sensitivity, and the snapshot and clip capabilities. It is filled only through
 * resolve, since there are no setters, and it is Serializable so it can be passed around whole.
 * The two flags record only whether a key is present, not its value.
 */
package com.calverel.library.model;

import com.calverel.library.enums.IntelligentCapability.DbaType;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Dba type info model.
 *
 */
public class DbaTypeInfoModel implements Serializable {
    private static final long serialVersionUID = 853356732565L;

    private DbaType mType;//dba类型
    private boolean hasEnable;//使能
    private boolean hasVolumeEnable;//提示音使能
    private MaxAndMinModel mVolume;//音量
    private MaxAndMinModel mSpeed;//车速
    private MaxAndMinModel mSensitivity;//灵敏度
    private SnapshotModel mSnapshot;
    private ClipModel mClip;

    public DbaType getType() {
        return mType;
    }

    public boolean hasEnable() {
        return hasEnable;
    }

    public boolean hasVolumeEnable() {
        return hasVolumeEnable;
    }

    public MaxAndMinModel getVolume() {
        return mVolume;
    }

    public MaxAndMinModel getSpeed() {
        return mSpeed;
    }

    public MaxAndMinModel getSensitivity() {
        return mSensitivity;
    }

    public SnapshotModel getSnapshot() {
        return mSnapshot;
    }

    public ClipModel getClip() {
        return mClip;
    }

    /**
     * Returns this after filling in place. The nested range models stay null when their key is
     * missing or not an object, so callers must check them before reading limits.
     */
    public DbaTypeInfoModel resolve(JSONObject jsonObject) {
        // The raw integer goes through DbaType.getValue; a missing type reads as 0 before the
        // mapping.
        mType = DbaType.getValue(jsonObject.optInt("type"));
        // This is a presence test, so "enable": 0 still sets hasEnable to true because the key
        // exists.
        hasEnable = jsonObject.has("enable");
        hasVolumeEnable = jsonObject.has("volumeEnable");
        if (jsonObject.optJSONObject("volume") != null) {
            mVolume = new MaxAndMinModel().resolve(jsonObject.optJSONObject("volume"));
        }
        if (jsonObject.optJSONObject("speed") != null) {
            mSpeed = new MaxAndMinModel().resolve(jsonObject.optJSONObject("speed"));
        }
        if (jsonObject.optJSONObject("sensitivity") != null) {
            mSensitivity = new MaxAndMinModel().resolve(jsonObject.optJSONObject("sensitivity"));
        }
        if (jsonObject.optJSONObject("snapshot") != null) {
            mSnapshot = new SnapshotModel().resolve(jsonObject.optJSONObject("snapshot"));
        }
        if (jsonObject.optJSONObject("clip") != null) {
            mClip = new ClipModel().resolve(jsonObject.optJSONObject("clip"));
        }
        return this;
    }
}
