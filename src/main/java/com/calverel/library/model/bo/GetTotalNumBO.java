/*
 * Converts the per-channel file count list between JSON and ChannelFileNumModel objects. resolve
 * builds a new list from the "fileNum" array, with one model for each object element. toJSONString
 * rebuilds an array of chanNo/num objects from the list and always puts it under "fileNum".
 */
package com.calverel.library.model.bo;

import com.calverel.library.CalverelApi;
import com.calverel.library.model.ChannelFileNumModel;
import com.calverel.library.util.CalverelLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取文件数量信息
 */

public class GetTotalNumBO extends BaseBO {

    private List<ChannelFileNumModel> mFileNumList;

    public List<ChannelFileNumModel> getFileNumList() {
        return mFileNumList;
    }

    @Override
    public void resolve(JSONObject json) {
        JSONObject paramObject = resolveParamObject(json);
        if (paramObject != null) {
            JSONArray array = paramObject.optJSONArray("fileNum");
            // Without a "fileNum" array the method returns early and mFileNumList keeps its
            // earlier value, which is null before the first successful resolve.
            if (array == null) {
                return;
            }
            mFileNumList = new ArrayList<ChannelFileNumModel>();
            for (int n = 0; n < array.length(); n++) {
                JSONObject object = array.optJSONObject(n);
                // Elements that are not JSON objects are skipped, so the list can be shorter than
                // the array: three elements with one plain number among them yield two models.
                if (object != null) {
                    ChannelFileNumModel model = new ChannelFileNumModel();
                    model.setChanNo(object.optInt("chanNo"));
                    model.setNum(object.optInt("num"));
                    mFileNumList.add(model);
                }
            }
        }
    }

    @Override
    public String toJSONString() {
        JSONObject baseObject = new JSONObject();
        try {
            JSONObject param = new JSONObject();
            JSONArray array = new JSONArray();
            // A null or empty list still produces "fileNum": [], never a missing key.
            if (mFileNumList != null && mFileNumList.size() > 0) {
                for (int i = 0; i < mFileNumList.size(); i++) {
                    JSONObject json = new JSONObject();
                    json.put("chanNo", mFileNumList.get(i).getChanNo());
                    json.put("num", mFileNumList.get(i).getNum());
                    array.put(i, json);
                }
            }
            param.put("fileNum", array);
            addParamObject(baseObject, param);
            return baseObject.toString();
        } catch (JSONException e) {
            CalverelLog.errorLog(CalverelApi.TAG, e.getMessage());
        }
        return "";
    }
}
