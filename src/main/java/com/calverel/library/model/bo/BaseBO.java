/*
 * Base for reply and request objects that map to a JSON envelope with an "rval" result code and a
 * nested "param" object. Subclasses override resolve to read their fields out of "param", and
 * override toJSONString to build the envelope through addParamObject. The base versions do nothing
 * and return "".
 */
package com.calverel.library.model.bo;

import com.calverel.library.enums.CalverelConstantsEnum;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseBO {
    private int result;
    private String errorMsg;
    private CalverelConstantsEnum responseID;
    private int mMsgNo;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public CalverelConstantsEnum getResponseID() {
        return responseID;
    }

    public void setResponseID(CalverelConstantsEnum responseID) {
        this.responseID = responseID;
    }

    public int getMsgNo() {
        return mMsgNo;
    }

    public void setMsgNo(int msgNo) {
        mMsgNo = msgNo;
    }

    public void resolve(JSONObject jsonObject) {
    }

    public String toJSONString() {
        return "";
    }

    /**
     * Returns null when "param" is absent or is not a JSON object, so every caller checks for null
     * before reading fields.
     */
    public JSONObject resolveParamObject(JSONObject jsonObject) {
        return jsonObject.optJSONObject("param");
    }

    protected void addParamObject(JSONObject jsonObject, JSONObject param) throws JSONException {
        jsonObject.put("rval", result);
        jsonObject.put("param", param);
    }
}
