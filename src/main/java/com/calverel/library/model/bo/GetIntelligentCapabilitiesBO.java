/*
 * Turns the top-level intelligent capability reply into six presence flags, one per feature key.
 */
package com.calverel.library.model.bo;

import java.io.Serializable;

import org.json.JSONObject;

public class GetIntelligentCapabilitiesBO extends BaseBO implements Serializable {


    private boolean hasPrompt;
    private boolean hasAlert;
    private boolean hasSensor;
    private boolean hasAdas;
    private boolean hasDba;
    private boolean hasBsd;

    public boolean hasPrompt() {
        return hasPrompt;
    }

    public boolean hasAlert() {
        return hasAlert;
    }

    public boolean hasSensor() {
        return hasSensor;
    }

    public boolean hasAdas() {
        return hasAdas;
    }

    public boolean hasDba() {
        return hasDba;
    }

    public boolean hasBsd() {
        return hasBsd;
    }

    @Override
    public void resolve(JSONObject data) {
        JSONObject paramObject = resolveParamObject(data);
        if (paramObject != null) {
            // Each flag records only whether its key exists, not its value. For
            // {"prompt":{},"BSD":0}, hasPrompt and hasBsd become true and the other four stay
            // false. If the parameter object is null, all six stay false on a fresh instance.
            hasPrompt = paramObject.has("prompt");
            hasAlert = paramObject.has("alert");
            hasSensor = paramObject.has("sensor");
            hasAdas = paramObject.has("ADAS");
            hasDba = paramObject.has("DBA");
            hasBsd = paramObject.has("BSD");
        }
    }
}
