/*
 * Records which time settings a device supports, in one direction only: resolve sets each flag
 * when the param object contains the key "dateTime", "timeZone" or "DST", whatever its value.
 */
package com.calverel.library.model.bo;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 获取时间设置能力
 */

public class GetTimeCapabilitiesBO extends BaseBO implements Serializable {

    // 是否具备时间
    private boolean hasDateTime;
    // 是否具备时区
    private boolean hasTimeZone;
    // 是否具备夏令时
    private boolean hasDST;

    @Override
    public void resolve(JSONObject json) {
        // With a null param object all three flags keep their previous values, which are false by
        // default.
        JSONObject paramObject = resolveParamObject(json);
        if (paramObject != null) {
            hasDateTime = paramObject.has("dateTime");
            hasTimeZone = paramObject.has("timeZone");
            hasDST = paramObject.has("DST");
        }
    }

    public boolean hasDateTime() {
        return hasDateTime;
    }

    public boolean hasTimeZone() {
        return hasTimeZone;
    }

    public boolean hasDST() {
        return hasDST;
    }
}
