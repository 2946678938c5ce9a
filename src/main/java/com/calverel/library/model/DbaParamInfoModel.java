/*
 * Holds the parameter set for one channel and type, and reads and writes it as a JSON object using
 * keys such as chanNo, enable and volume. resolve fills the fields and turns 0/1 integers into
 * booleans. It builds the nested snapshot and clip models only when those keys hold objects.
 * toJSONObject writes the same keys back, with booleans as 1 or 0, and leaves out snapshot and
 * clip when they are null. A resolve followed by toJSONObject round-trips the known keys and drops
 * any others.
 */
package com.calverel.library.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dba param info model.
 *
 */
public class DbaParamInfoModel {
    private int mChannel;//通道号
    private int mType;//dba类型
    private boolean isEnable;//使能
    private boolean isVolumeEnable;//提示音使能
    private int mVolume;//音量
    private int mSpeed;//车速
    private int mSensitivity;//灵敏度
    private SnapshotParamModel mSnapshot;
    private ClipParamModel mClip;

    public int getChannel() {
        return mChannel;
    }

    public void setChannel(int channel) {
        this.mChannel = channel;
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        this.mType = type;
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
        this.mVolume = volume;
    }

    public int getSpeed() {
        return mSpeed;
    }

    public void setSpeed(int speed) {
        this.mSpeed = speed;
    }

    public int getSensitivity() {
        return mSensitivity;
    }

    public void setSensitivity(int sensitivity) {
        this.mSensitivity = sensitivity;
    }

    public SnapshotParamModel getSnapshot() {
        return mSnapshot;
    }

    public void setSnapshot(SnapshotParamModel snapshot) {
        this.mSnapshot = snapshot;
    }

    public ClipParamModel getClip() {
        return mClip;
    }

    public void setClip(ClipParamModel clip) {
        this.mClip = clip;
    }

    /**
     * Fills this instance in place and returns it for chaining. Missing or non-numeric keys read
     * as 0 through optInt, so absent fields become 0 or false instead of failing.
     */
    public DbaParamInfoModel resolve(JSONObject jsonObject) {
        mChannel = jsonObject.optInt("chanNo");
        mType = jsonObject.optInt("type");
        // Only an exact 1 counts as enabled; for example "enable": 2 resolves to false and is
        // written back as 0.
        isEnable = jsonObject.optInt("enable") == 1;
        isVolumeEnable = jsonObject.optInt("volumeEnable") == 1;
        mVolume = jsonObject.optInt("volume");
        mSpeed = jsonObject.optInt("speed");
        mSensitivity = jsonObject.optInt("sensitivity");
        // When snapshot is missing or not an object, mSnapshot keeps whatever it held before, so a
        // reused instance can carry over an earlier value.
        if (jsonObject.optJSONObject("snapshot") != null) {
            mSnapshot = new SnapshotParamModel().resolve(jsonObject.optJSONObject("snapshot"));
        }
        if (jsonObject.optJSONObject("clip") != null) {
            mClip = new ClipParamModel().resolve(jsonObject.optJSONObject("clip"));
        }
        return this;
    }

    /**
     * Builds a new object on each call, writing booleans as 1 or 0 to match what resolve reads.
     * Returns null instead of a partial object if put throws.
     */
    public JSONObject toJSONObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("chanNo", mChannel);
            jsonObject.put("type", mType);
            jsonObject.put("enable", isEnable ? 1 : 0);
            jsonObject.put("volumeEnable", isVolumeEnable ? 1 : 0);
            jsonObject.put("volume", mVolume);
            jsonObject.put("speed", mSpeed);
            jsonObject.put("sensitivity", mSensitivity);
            // Null nested models are left out instead of written as null, so a reader of this
            // output gets null from optJSONObject for them.
            if (mSnapshot != null) {
                jsonObject.put("snapshot", mSnapshot.toJSONObject());
            }
            if (mClip != null) {
                jsonObject.put("clip", mClip.toJSONObject());
            }
        } catch (JSONException e) {
            return null;
        }
        return jsonObject;
    }
}
