/*
 * Turns the "listing" array of a camera status reply into a list of CameraStatus objects, and
 * writes such a list back out. resolve and toJSONString use the same four keys for each entry, so
 * a list read by resolve can be serialized again. resolveParamObject supplies the inner object on
 * read, and addParamObject attaches the rebuilt parameter object to the root on write.
 */
package com.calverel.library.model.bo;

import com.calverel.library.CalverelApi;
import com.calverel.library.model.CameraStatus;
import com.calverel.library.util.CalverelLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetCameraStatusBO extends BaseBO {
    private List<CameraStatus> mCameraStatusList;

    public List<CameraStatus> getCameraStatusList() {
        return mCameraStatusList;
    }

    @Override
    public void resolve(JSONObject value) {
        JSONObject jsonObject = resolveParamObject(value);
        if (jsonObject != null) {
            JSONArray jsonArray = jsonObject.optJSONArray("listing");
            // A missing or non-array "listing" returns before the list is created, so
            // getCameraStatusList keeps its earlier value, which is null on a new object.
            if (jsonArray == null) {
                return;
            }

            mCameraStatusList = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject cameraStatusObject = jsonArray.optJSONObject(i);
                // Elements that are not objects are skipped, so the list can be shorter than the
                // array. Missing numeric keys read as 0.
                if (cameraStatusObject != null) {
                    CameraStatus cameraStatus = new CameraStatus();
                    cameraStatus.setChanNo(cameraStatusObject.optInt("chanNo"));
                    cameraStatus.setConnStat(cameraStatusObject.optInt("connStat"));
                    cameraStatus.setRecStatus(cameraStatusObject.optInt("recordStatus"));
                    cameraStatus.setSubRecStatus(cameraStatusObject.optInt("subRecStatus"));

                    mCameraStatusList.add(cameraStatus);
                }
            }
        }
    }

    @Override
    public String toJSONString() {
        JSONObject root = new JSONObject();
        try {
            JSONObject paramJSONObject = new JSONObject();

            JSONArray jsonArray = new JSONArray();
            // With a null or empty list, "listing" is still written, as an empty array.
            if (mCameraStatusList != null && mCameraStatusList.size() > 0) {
                for (int i = 0; i < mCameraStatusList.size(); i++) {
                    JSONObject cameraObject = new JSONObject();
                    cameraObject.put("chanNo", mCameraStatusList.get(i).getChanNo());
                    cameraObject.put("connStat", mCameraStatusList.get(i).getConnStat());
                    cameraObject.put("recordStatus", mCameraStatusList.get(i).getRecStatus());
                    cameraObject.put("subRecStatus", mCameraStatusList.get(i).getSubRecStatus());

                    jsonArray.put(i, cameraObject);
                }
            }
            paramJSONObject.put("listing", jsonArray);

            addParamObject(root, paramJSONObject);
            return root.toString();
        } catch (JSONException e) {
            CalverelLog.errorLog(CalverelApi.TAG, e.getMessage());
        }
        return "";
    }
}
