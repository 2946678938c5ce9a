/*
 * Serializable bounds pair filled from a JSON object by resolve, which overwrites both fields in
 * place and returns the same instance so the call can be chained right after construction.
 */
package com.calverel.library.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 功能描述: 取值范围（最大值、最小值）
 */
public class MaxAndMinModel implements Serializable {
    private static final long serialVersionUID = 1L;

    private int mMax;
    private int mMin;

    public int getMax() {
        return mMax;
    }

    public int getMin() {
        return mMin;
    }

    /**
     * Reads "max" and "min"; a missing key reads as 0.
     */
    public MaxAndMinModel resolve(JSONObject jsonObject) {
        mMax = jsonObject.optInt("max");
        mMin = jsonObject.optInt("min");
        return this;
    }
}
