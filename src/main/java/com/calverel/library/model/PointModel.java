/*
 * Serializable point read from and written to JSON under the keys "x" and "y". resolve overwrites
 * this instance and returns it, while toJSONObject builds a new object on each call.
 */
package com.calverel.library.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述: 点（1920x1080 画面坐标）
 */
public class PointModel implements Serializable {
    private int mX;
    private int mY;

    public int getX() {
        return mX;
    }

    public int getY() {
        return mY;
    }

    /**
     * A missing or non-numeric key reads as 0, and both fields are assigned on each call, so no
     * value from an earlier resolve survives.
     */
    public PointModel resolve(JSONObject jsonObject) {
        mX = jsonObject.optInt("x");
        mY = jsonObject.optInt("y");
        return this;
    }

    /**
     * Same keys as resolve. Returns null if a put throws.
     */
    public JSONObject toJSONObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("x", mX);
            jsonObject.put("y", mY);
        } catch (JSONException e) {
            return null;
        }
        return jsonObject;
    }
}
