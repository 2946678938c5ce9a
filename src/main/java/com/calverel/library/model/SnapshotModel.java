/*
 * Describes snapshot capability: an allowed range for the number of shots, a list of allowed
 * intervals, and whether upload and local save are supported. It is filled only through resolve
 * and read through getters. DbaTypeInfoModel builds it from its snapshot key.
 */
package com.calverel.library.model;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Snapshot model.
 *
 */
public class SnapshotModel implements Serializable {
    private static final long serialVersionUID = 69525007533L;

    private MaxAndMinModel mNumber;
    private int[] mInterval;
    private boolean hasUpload;//上传使能
    private boolean hasSave;//本地保存使能

    public MaxAndMinModel getNumber() {
        return mNumber;
    }

    public int[] getInterval() {
        return mInterval;
    }

    public boolean hasUpload() {
        return hasUpload;
    }

    public boolean hasSave() {
        return hasSave;
    }

    /**
     * Returns this after filling in place; every part is optional and stays at its default when
     * absent.
     */
    public SnapshotModel resolve(JSONObject jsonObject) {
        if (jsonObject.optJSONObject("number") != null) {
            mNumber = new MaxAndMinModel().resolve(jsonObject.optJSONObject("number"));
        }
        // mInterval stays null when the key is missing, is not an array, or is empty. For example,
        // [1,3,5] gives a three-element array, and non-numeric entries become 0.
        if (jsonObject.has("interval")) {
            JSONArray jsonArray = jsonObject.optJSONArray("interval");
            if (jsonArray != null && jsonArray.length() > 0) {
                mInterval = new int[jsonArray.length()];
                for (int i = 0; i < jsonArray.length(); i++) {
                    mInterval[i] = jsonArray.optInt(i);
                }
            }
        }
        // These are presence tests only, so "upload": 0 still sets hasUpload to true.
        hasUpload = jsonObject.has("upload");
        hasSave = jsonObject.has("save");
        return this;
    }
}
