/*
 * Carries an upgrade file path reported by the device: resolve reads "path" from the param object
 * and toJSONString writes it back under the same key.
 */
package com.calverel.library.model.bo;

import com.calverel.library.CalverelApi;
import com.calverel.library.util.CalverelLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上报升级路径
 */

public class GetUpgradeFilePathBO extends BaseBO {

    // 升级文件路径
    private String mPath;

    public String getPath() {
        return mPath;
    }

    @Override
    public void resolve(JSONObject json) {
        JSONObject paramObject = resolveParamObject(json);
        if (paramObject != null) {
            // A missing path becomes an empty string rather than null, provided a param object was
            // found.
            mPath = paramObject.optString("path");
        }
    }

    @Override
    public String toJSONString() {
        JSONObject baseObject = new JSONObject();
        try {
            JSONObject param = new JSONObject();
            param.put("path", mPath);
            addParamObject(baseObject, param);
            return baseObject.toString();
        } catch (JSONException e) {
            CalverelLog.errorLog(CalverelApi.TAG, e.getMessage());
        }
        return "";
    }
}
