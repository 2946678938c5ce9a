/*
 * Describes what a bsd type supports: which switches exist, the allowed range of volume, speed,
 * sensitivity and angle, an area value, and the snapshot and clip options. It is filled by resolve
 * from the same keys that BsdParamInfoModel uses and has no setters.
 */
package com.calverel.library.model;

import com.calverel.library.enums.IntelligentCapability.BsdType;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 功能描述: bsd类型信息
 */
public class BsdTypeInfoModel implements Serializable {
    /**
     * Fixed stream version for Serializable; changing it makes earlier serialized instances
     * unreadable.
     */
    private static final long serialVersionUID = 5535674427205832929L;

    private BsdType mType;
    private boolean hasEnable;
    private boolean hasVolumeEnable;
    private MaxAndMinModel mVolume;
    private MaxAndMinModel mSpeed;
    private MaxAndMinModel mSensitivity;
    private int mArea;
    private MaxAndMinModel mAngle;
    private SnapshotModel mSnapshot;
    private ClipModel mClip;

    public BsdType getType() {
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

    public int getArea() {
        return mArea;
    }

    public MaxAndMinModel getAngle() {
        return mAngle;
    }

    public SnapshotModel getSnapshot() {
        return mSnapshot;
    }

    public ClipModel getClip() {
        return mClip;
    }

    public BsdTypeInfoModel resolve(JSONObject jsonObject) {

        this.mType = BsdType.getValue(jsonObject.optInt("type"));
        // True whenever the key exists, whatever its value; the volume flag below works the same
        // way.
        this.hasEnable = jsonObject.has("enable");
        this.hasVolumeEnable = jsonObject.has("volumeEnable");
        // Ranges are built only from keys holding JSON objects and otherwise stay null.
        if (jsonObject.optJSONObject("volume") != null) {
            this.mVolume = new MaxAndMinModel().resolve(jsonObject.optJSONObject("volume"));
        }
        if (jsonObject.optJSONObject("speed") != null) {
            this.mSpeed = new MaxAndMinModel().resolve(jsonObject.optJSONObject("speed"));
        }
        if (jsonObject.optJSONObject("sensitivity") != null) {
            this.mSensitivity = new MaxAndMinModel().resolve(jsonObject.optJSONObject("sensitivity"));

        }
        // Unlike the other entries this is a plain integer, read as 0 when the key is missing,
        // while BsdParamInfoModel reads the same key as an array of point lists.
        this.mArea = jsonObject.optInt("area");
        if (jsonObject.optJSONObject("angle") != null) {
            this.mAngle = new MaxAndMinModel().resolve(jsonObject.optJSONObject("angle"));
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
