/*
 * Holds one frame of a paged listing of enrolled face photos: the total file count, the index
 * within this frame and the listing entries, each parsed by FaceInfoModel. resolve reads these
 * from the reply's parameter object, and toJSONString writes them back in the same layout.
 */
package com.calverel.library.model.bo;

import com.calverel.library.CalverelApi;
import com.calverel.library.model.FaceInfoModel;
import com.calverel.library.util.CalverelLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetFaceInfoBO extends BaseBO {
    private int totalNum;// int 文件总数
    private int index;//int 当前帧中，登记照的序号
    private List<FaceInfoModel> faceList; //array 帧中登记照对象的信息

    public int getTotalNum() {
        return totalNum;
    }

    public int getIndex() {
        return index;
    }

    public List<FaceInfoModel> getFaceList() {
        return faceList;
    }

    @Override
    public void resolve(JSONObject jsonObject) {
        JSONObject paramJsonObject = resolveParamObject(jsonObject);
        if (null != paramJsonObject) {
            totalNum = paramJsonObject.optInt("totalFileNum");
            index = paramJsonObject.optInt("index");
            JSONArray array = paramJsonObject.optJSONArray("listing");
            // Without a listing array the method returns before creating faceList, so faceList
            // keeps its current value, null on a fresh object, while totalNum and index are
            // already set.
            if (null == array) {
                return;
            }
            faceList = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject infoObject = array.optJSONObject(i);
                // Entries that are not JSON objects are skipped, so faceList can be shorter than
                // the array; for example, [{...}, 5] yields one model.
                if (null != infoObject) {
                    FaceInfoModel model = new FaceInfoModel();
                    model.resolve(infoObject);
                    faceList.add(model);
                }
            }
        }
    }

    @Override
    public String toJSONString() {
        JSONObject requestJsonObject = new JSONObject();
        try {
            JSONObject paramObject = new JSONObject();
            paramObject.put("totalFileNum", totalNum);
            paramObject.put("index", index);
            // listing is always written, as an empty array when faceList is null or empty.
            JSONArray listing = new JSONArray();
            if (faceList != null && faceList.size() > 0) {
                for (int i = 0; i < faceList.size(); i++) {
                    // Index i in the output matches the position in faceList.
                    listing.put(i, faceList.get(i).toJSONObject());
                }
            }
            paramObject.put("listing", listing);
            addParamObject(requestJsonObject, paramObject);
            return requestJsonObject.toString();
        } catch (JSONException e) {
            CalverelLog.errorLog(CalverelApi.TAG, e.getMessage());
        }
        return "";
    }
}
