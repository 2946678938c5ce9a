/*
 * Builds the on-screen-display text message for one channel, taking the channel number from the
 * inherited mChanNo. The optional list of OSDNameModel entries becomes a JSON array of index and
 * text pairs, and the display flag is sent as an integer.
 */
package com.calverel.library.model.dto;

import com.calverel.library.CalverelApi;
import com.calverel.library.constant.CalverelConstants;
import com.calverel.library.model.OSDNameModel;
import com.calverel.library.util.CalverelLog;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SetOSDInfoDTO extends BaseChannelDTO{

    /** superscription contents */
    private String mName;

    /** Display superscription or not
     * true: display, false: not */
    private boolean enable;
    
    private List<OSDNameModel> mOSDNameList;

    public void setName(String mName) {
        this.mName = mName;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public void setOSDNameList(List<OSDNameModel> mOSDNameList) {
        this.mOSDNameList = mOSDNameList;
    }

    @Override
    public String toJSONString() {
        JSONObject object = new JSONObject();
        try {
            object.put("msgId", CalverelConstants.AE_SET_OSD_INFO);
            JSONObject paramObject = new JSONObject();
            paramObject.put("chanNo", mChanNo);
            paramObject.put("name", mName);

            // Without a list, no OSDName key is sent; an empty list sends an empty array. Each
            // entry is stored at its list position, so two models come out as two objects with
            // index and str, in list order.
            if (mOSDNameList != null) {
                JSONArray jsonArray = new JSONArray();
                for (int i = 0; i < mOSDNameList.size(); i++) {
                    OSDNameModel nameModel = mOSDNameList.get(i);
                    JSONObject osdNameObject = new JSONObject();
                    osdNameObject.put("index", nameModel.getIndex());
                    osdNameObject.put("str", nameModel.getName());
                    jsonArray.put(i, osdNameObject);
                }
                paramObject.put("OSDName", jsonArray);
            }

            // enable is a number here, 1 or 0, unlike the string "1"/"0" used by several other
            // settings messages.
            paramObject.put("enable", enable ? 1 : 0);
            addParamObject(object, paramObject);
        } catch (JSONException e) {
            CalverelLog.errorLog(CalverelApi.TAG, e.getMessage());
            return "";
        }
        return object.toString();
    }
}
