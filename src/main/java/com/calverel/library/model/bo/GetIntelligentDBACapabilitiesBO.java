/*
 * Reads a device's DBA capability reply into presence flags for enable and volumeEnable, the
 * supported DbaType values, an optional volume range and per-type info models. resolve works from
 * the parameter object returned by the inherited resolveParamObject and does nothing when that is
 * null. The two arrays stay null unless the reply carries a non-empty array for them.
 */
package com.calverel.library.model.bo;

import com.calverel.library.enums.IntelligentCapability.DbaType;
import com.calverel.library.model.DbaTypeInfoModel;
import com.calverel.library.model.MaxAndMinModel;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetIntelligentDBACapabilitiesBO extends BaseBO implements Serializable {


    private static final long serialVersionUID = 1689535787543L;

    private boolean hasEnable;
    private DbaType[] mSupportTypes;
    private boolean hasVolumeEnable;
    private MaxAndMinModel mVolume;
    private DbaTypeInfoModel[] mDbaTypeInfos;

    public boolean hasEnable() {
        return hasEnable;
    }

    public DbaType[] getSupportTypes() {
        return mSupportTypes;
    }

    public boolean hasVolumeEnable() {
        return hasVolumeEnable;
    }

    public MaxAndMinModel getVolume() {
        return mVolume;
    }

    public DbaTypeInfoModel[] getDbaTypeInfos() {
        return mDbaTypeInfos;
    }

    @Override
    public void resolve(JSONObject data) {
        JSONObject paramObject = resolveParamObject(data);
        if (paramObject != null) {
            // Presence check only; the value stored under "enable" is never read.
            hasEnable = paramObject.has("enable");
            if (paramObject.has("supportType")) {
                JSONArray jsonArray = paramObject.optJSONArray("supportType");
                if (jsonArray != null && jsonArray.length() > 0) {
                    mSupportTypes = new DbaType[jsonArray.length()];
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // A non-numeric element reads as 0 through optInt before DbaType.getValue
                        // maps it.
                        mSupportTypes[i] = DbaType.getValue(jsonArray.optInt(i));
                    }
                }
            }
            hasVolumeEnable = paramObject.has("volumeEnable");
            // The volume range is parsed only when "volume" is a JSON object; otherwise mVolume
            // keeps its previous value.
            if (paramObject.optJSONObject("volume") != null) {
                mVolume = new MaxAndMinModel().resolve(paramObject.optJSONObject("volume"));
            }

            if (paramObject.has("info")) {
                JSONArray jsonArray = paramObject.optJSONArray("info");
                if (jsonArray != null && jsonArray.length() > 0) {
                    // The array length fixes the size, so mDbaTypeInfos[i] matches the i-th reply
                    // element. This holds even when that element is not an object and resolve
                    // receives null.
                    mDbaTypeInfos = new DbaTypeInfoModel[jsonArray.length()];
                    for (int i = 0; i < jsonArray.length(); i++) {
                        mDbaTypeInfos[i] = new DbaTypeInfoModel().resolve(jsonArray.optJSONObject(i));
                    }
                }
            }
        }
    }
}
