/*
 * Parses the VSD capability reply, keeping the enable and supportType values as raw integer arrays
 * instead of mapping them to enum types or presence flags. The volume range and per-type info
 * models are parsed the same way as in the other intelligent capability replies. Every array stays
 * null unless its key holds a non-empty JSON array.
 */
package com.calverel.library.model.bo;

import com.calverel.library.model.MaxAndMinModel;
import com.calverel.library.model.VsdTypeInfoModel;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetIntelligentVSDCapabilitiesBO extends BaseBO implements Serializable {

    private static final long serialVersionUID = 2784367868367L;

    /**
     * Unlike the boolean enable flags of the other capability objects, this field holds the listed
     * integer values.
     */
    private int[] enable;
    private int[] mSupportTypes;
    private MaxAndMinModel mVolume;
    private VsdTypeInfoModel[] mVsdTypeInfos;

    public int[] getEnable() {
        return enable;
    }

    public int[] getSupportTypes() {
        return mSupportTypes;
    }

    public MaxAndMinModel getVolume() {
        return mVolume;
    }

    public VsdTypeInfoModel[] getVsdTypeInfos() {
        return mVsdTypeInfos;
    }

    @Override
    public void resolve(JSONObject data) {
        JSONObject paramObject = resolveParamObject(data);
        if (paramObject != null) {
            if (paramObject.has("enable")) {
                JSONArray jsonArray = paramObject.optJSONArray("enable");
                if (jsonArray != null && jsonArray.length() > 0) {
                    enable = new int[jsonArray.length()];
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // optInt parses numeric strings and turns anything else into 0, so
                        // ["1","x"] becomes {1, 0}.
                        enable[i] = jsonArray.optInt(i);
                    }
                }
            }

            if (paramObject.has("supportType")) {
                JSONArray jsonArray = paramObject.optJSONArray("supportType");
                if (jsonArray != null && jsonArray.length() > 0) {
                    mSupportTypes = new int[jsonArray.length()];
                    for (int i = 0; i < jsonArray.length(); i++) {
                        mSupportTypes[i] = jsonArray.optInt(i);
                    }
                }
            }

            // Both calls fetch the same object. The check keeps mVolume at its old value when
            // "volume" is missing or not an object.
            if (paramObject.optJSONObject("volume") != null) {
                mVolume = new MaxAndMinModel().resolve(paramObject.optJSONObject("volume"));
            }

            if (paramObject.has("info")) {
                JSONArray jsonArray = paramObject.optJSONArray("info");
                if (jsonArray != null && jsonArray.length() > 0) {
                    mVsdTypeInfos = new VsdTypeInfoModel[jsonArray.length()];
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Element i becomes mVsdTypeInfos[i], and a null element object is passed
                        // straight to resolve.
                        mVsdTypeInfos[i] = new VsdTypeInfoModel().resolve(jsonArray.optJSONObject(i));
                    }
                }
            }
        }
    }
}
