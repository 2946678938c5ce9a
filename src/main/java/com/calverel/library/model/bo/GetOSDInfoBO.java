/*
 * Parses and rebuilds the OSD settings of one channel: its channel number, name, enable flag and a
 * list of indexed OSD name strings. resolve sets the inherited mChanNo along with the local
 * fields. toJSONString writes the same keys back through addParamObject.
 */
package com.calverel.library.model.bo;

import com.calverel.library.CalverelApi;
import com.calverel.library.model.OSDNameModel;
import com.calverel.library.util.CalverelLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetOSDInfoBO extends BaseChannelBO {

    private String mName;
    private boolean enable;
    private List<OSDNameModel> mOSDNameList;

    public String getName() {
        return mName;
    }

    public boolean isEnable() {
        return enable;
    }

    public List<OSDNameModel> getOSDNameList() {
        return mOSDNameList;
    }

    @Override
    public void resolve(JSONObject data) {
        JSONObject paramObject = resolveParamObject(data);
        if (paramObject != null) {
            mChanNo = paramObject.optInt("chanNo");
            mName = paramObject.optString("name");
            // Only 1 means enabled. toJSONString writes the flag back as the string "1" or "0",
            // which optInt reads as that number.
            enable = paramObject.optInt("enable") == 1;
            JSONArray jsonArray = paramObject.optJSONArray("OSDName");
            if (jsonArray != null) {
                // The list is sized to the array length, but elements that are not objects are
                // skipped, so it can end up shorter. Each kept entry stores "index" and takes the
                // "str" text as its name.
                mOSDNameList = new ArrayList<>(jsonArray.length());
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.optJSONObject(i);
                    if (object != null) {
                        OSDNameModel model = new OSDNameModel();
                        model.setIndex(object.optInt("index"));
                        model.setName(object.optString("str"));
                        mOSDNameList.add(model);
                    }
                }
            }
        }
    }

    @Override
    public String toJSONString() {
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject paramObject = new JSONObject();
            paramObject.put("chanNo", mChanNo);
            paramObject.put("name", mName);
            paramObject.put("enable", enable ? "1" : "0");
            JSONArray array = new JSONArray();
            // A null or empty list still produces an empty "OSDName" array, so a round trip turns
            // a missing list into an empty one.
            if (mOSDNameList != null && mOSDNameList.size() > 0) {
                for (int i = 0; i < mOSDNameList.size(); i++) {
                    JSONObject object = new JSONObject();
                    object.put("index", mOSDNameList.get(i).getIndex());
                    object.put("str", mOSDNameList.get(i).getName());
                    array.put(i, object);
                }
            }
            paramObject.put("OSDName", array);
            addParamObject(jsonObject, paramObject);
        } catch (JSONException e) {
            CalverelLog.errorLog(CalverelApi.TAG, e.getMessage());
            return "";
        }
        return jsonObject.toString();
    }
}
