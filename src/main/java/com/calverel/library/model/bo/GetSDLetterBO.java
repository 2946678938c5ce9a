/*
 * Carries an SD card letter inside the nested parameter object of a message. resolve reads it
 * through the base class's resolveParamObject, and toJSONString writes it back through
 * addParamObject.
 */
package com.calverel.library.model.bo;

import com.calverel.library.CalverelApi;
import com.calverel.library.util.CalverelLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SD卡盘符（也用作锁定、设置密码和格式化的应答）
 */
public class GetSDLetterBO extends BaseBO {
    // 盘符
    private String mLetter;

    public String getLetter() {
        return mLetter;
    }

    /**
     * The letter is read under "driver", the key the SD requests send it under.
     */
    @Override
    public void resolve(JSONObject json) {
        // When the message has no parameter object, mLetter keeps its previous value, which is
        // null on a new instance.
        JSONObject paramObject = resolveParamObject(json);
        if (paramObject != null) {
            mLetter = paramObject.optString("driver");
        }
    }

    @Override
    public String toJSONString() {
        JSONObject baseObject = new JSONObject();
        try {
            JSONObject param = new JSONObject();
            param.put("driver", mLetter);
            addParamObject(baseObject, param);
            return baseObject.toString();
        } catch (JSONException e) {
            CalverelLog.errorLog(CalverelApi.TAG, e.getMessage());
        }
        // Reached only when building the JSON throws, so callers get an empty string, not null.
        return "";
    }
}
