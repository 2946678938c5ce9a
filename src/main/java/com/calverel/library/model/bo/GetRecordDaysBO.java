/*
 * Collects the dates that have recordings from the "listing" array of the payload that
 * resolveParamObject returns. Each object entry is turned into a DateModel by DateModel.resolve.
 * There is no toJSONString override here, so the class only reads data.
 */
package com.calverel.library.model.bo;

import com.calverel.library.model.DateModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取有录像日期的返回实体
 *
 */
public class GetRecordDaysBO extends BaseBO {

    /**
     * The list is null until a payload with a "listing" array is resolved. An empty array gives an
     * empty list.
     */
    private List<DateModel> mDateList;

    public List<DateModel> getDateList() {
        return mDateList;
    }

    @Override
    public void resolve(JSONObject joParamObjcet) {
        JSONObject jo = resolveParamObject(joParamObjcet);
        if(jo !=null){
            JSONArray listing = jo.optJSONArray("listing");
            // Returning here, before the list is created, leaves getDateList() returning its
            // earlier value, null on a fresh instance.
            if (listing == null) {
                return;
            }

            mDateList = new ArrayList<DateModel>();
            for (int i = 0; i < listing.length(); i++) {
                JSONObject dateJo = listing.optJSONObject(i);
                // Entries that are not objects are skipped. Whatever DateModel.resolve returns is
                // added, in array order.
                if (dateJo != null) {
                    DateModel model = new DateModel();
                    mDateList.add(model.resolve(dateJo));
                }
            }
        }
    }
}
