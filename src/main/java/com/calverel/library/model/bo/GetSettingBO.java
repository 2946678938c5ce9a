/*
 * Holds one channel's configuration entry. resolve copies the channel number, the type name and
 * the raw "value" text from the param object, and toJSONString writes those three back. The value
 * stays an unparsed string whose meaning depends on the type.
 */
package com.calverel.library.model.bo;

import com.calverel.library.CalverelApi;
import com.calverel.library.util.CalverelLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 属于statetory内容，获取内容相关配置
 */

public class GetSettingBO extends BaseBO{

    // 通道号
    private int mChanNo;
    // 描述参数类型
    private String mType;
    // 参数值（json字符串，根据type不同，其内容也不同）
    private String mParam;

    public int getChanNo() {
        return mChanNo;
    }

    public String getType() {
        return mType;
    }

    public String getParam() {
        return mParam;
    }

    @Override
    public void resolve(JSONObject json) {
        JSONObject paramObject = resolveParamObject(json);
        if (paramObject != null) {
            mChanNo = paramObject.optInt("chanNo");
            mType = paramObject.optString("type");
            // The JSON key is "value" while the field is mParam. If the value is a nested object,
            // optString returns its JSON text.
            mParam = paramObject.optString("value");
        }
    }

    @Override
    public String toJSONString() {
        JSONObject baseObject = new JSONObject();
        try {
            JSONObject param = new JSONObject();

            param.put("chanNo", mChanNo);
            param.put("type", mType);
            param.put("value", mParam);
            addParamObject(baseObject, param);
            return baseObject.toString();
        } catch (JSONException e) {
            CalverelLog.errorLog(CalverelApi.TAG, e.getMessage());
        }
        return "";
    }
}
