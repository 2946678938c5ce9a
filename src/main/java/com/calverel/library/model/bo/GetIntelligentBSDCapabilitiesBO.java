/*
 * Reads a device's blind-spot capability reply into flags and arrays that callers read through the
 * getters. resolve takes the parameter object from the inherited resolveParamObject and fills each
 * field on its own. A field whose key is absent or empty keeps the value it already held: null or
 * false on a fresh instance, or the old value when an instance is reused.
 */
package com.calverel.library.model.bo;

import com.calverel.library.enums.IntelligentCapability.BsdType;
import com.calverel.library.model.BsdTypeInfoModel;
import com.calverel.library.model.MaxAndMinModel;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetIntelligentBSDCapabilitiesBO extends BaseBO implements Serializable {


    private static final long serialVersionUID = -2836343073723484782L;

    private boolean hasEnable;
    private BsdType[] mSupportTypes;
    private boolean hasVolumeEnable;
    private MaxAndMinModel mVolume;
    private BsdTypeInfoModel[] mBsdTypeInfos;

    public boolean hasEnable() {
        return hasEnable;
    }

    public BsdType[] getSupportTypes() {
        return mSupportTypes;
    }

    public boolean hasVolumeEnable() {
        return hasVolumeEnable;
    }

    public MaxAndMinModel getVolume() {
        return mVolume;
    }

    public BsdTypeInfoModel[] getBsdTypeInfos() {
        return mBsdTypeInfos;
    }

    @Override
    public void resolve(JSONObject data) {
        JSONObject paramObject = resolveParamObject(data);
        if (paramObject != null) {
            // Only key presence counts, so a reply with "enable": 0 still sets this flag to true.
            hasEnable = paramObject.has("enable");
            if (paramObject.has("supportType")) {
                JSONArray jsonArray = paramObject.optJSONArray("supportType");
                // An empty or non-array value leaves mSupportTypes untouched, so callers must
                // handle null. Each element goes through BsdType.getValue, and optInt yields 0 for
                // an element that is not a number.
                if (jsonArray != null && jsonArray.length() > 0) {
                    mSupportTypes = new BsdType[jsonArray.length()];
                    for (int i = 0; i < jsonArray.length(); i++) {
                        mSupportTypes[i] = BsdType.getValue(jsonArray.optInt(i));
                    }
                }
            }
            hasVolumeEnable = paramObject.has("volumeEnable");
            if (paramObject.optJSONObject("volume") != null) {
                mVolume = new MaxAndMinModel().resolve(paramObject.optJSONObject("volume"));
            }

            if (paramObject.has("info")) {
                JSONArray jsonArray = paramObject.optJSONArray("info");
                if (jsonArray != null && jsonArray.length() > 0) {
                    mBsdTypeInfos = new BsdTypeInfoModel[jsonArray.length()];
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // optJSONObject gives null for an element that is not an object, and that
                        // null is passed to resolve as is.
                        mBsdTypeInfos[i] = new BsdTypeInfoModel().resolve(jsonArray.optJSONObject(i));
                    }
                }
            }
        }
    }
}
