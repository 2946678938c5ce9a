/*
 * Builds request bodies and sends them through one of two paths on the CalverelApi singleton, and
 * gives reply handlers a shared first step. The static flag CalverelConstants.isUseForMirror picks
 * the path: sendRequestWithNetty, which takes a request ID, or sendRequest, which does not.
 * initBaseBO copies the reply status into a result object and reports positive status codes to the
 * listener as failures.
 */
package com.calverel.library.api;

import android.text.TextUtils;

import com.calverel.library.CalverelApi;
import com.calverel.library.constant.CalverelConstants;
import com.calverel.library.enums.CalverelConstantsEnum;
import com.calverel.library.listener.CalverelResponseListener;
import com.calverel.library.model.bo.BaseBO;
import com.calverel.library.model.dto.BaseDTO;
import com.calverel.library.util.CalverelLog;
import com.calverel.library.util.ErrorCodesUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseApi {
    /**
     * Serializes the DTO and returns -1 without sending when that string is null or empty. A
     * request ID is drawn from CalverelApi only when the mirror path is taken.
     */
    public static int sendRequest(BaseDTO baseDTO, CalverelResponseListener calverelResponseListener) {
        final String jsonString = baseDTO.toJSONString();
        if (!TextUtils.isEmpty(jsonString)) {
            if (CalverelConstants.isUseForMirror) {
                int requestID = CalverelApi.getInstance().getRequestID();
                return CalverelApi.getInstance().sendRequestWithNetty(requestID, jsonString, calverelResponseListener);
            }
            return CalverelApi.getInstance().sendRequest(jsonString, calverelResponseListener);
        }
        return -1;
    }

    /**
     * Same as the first overload, but uses the caller's requestID, which the non-mirror path
     * ignores.
     */
    public static int sendRequest(int requestID, BaseDTO baseDTO, CalverelResponseListener calverelResponseListener) {
        final String jsonString = baseDTO.toJSONString();
        if (!TextUtils.isEmpty(jsonString)) {
            if (CalverelConstants.isUseForMirror) {
                return CalverelApi.getInstance().sendRequestWithNetty(requestID, jsonString, calverelResponseListener);
            }
            return CalverelApi.getInstance().sendRequest(jsonString, calverelResponseListener);
        }
        return -1;
    }

    /**
     * Builds a body holding only the token and msgId. A -1 result here means only that
     * JSONObject.put threw, and that exception is logged.
     */
    public static int sendRequest(int requestID, int msgID, CalverelResponseListener calverelResponseListener) {
        try {
            JSONObject object = new JSONObject();
            object.put("token", CalverelApi.getInstance().getToken());
            object.put("msgId", msgID);
            final String jsonString = object.toString();
            if (CalverelConstants.isUseForMirror) {
                return CalverelApi.getInstance().sendRequestWithNetty(requestID, jsonString, calverelResponseListener);
            }
            return CalverelApi.getInstance().sendRequest(jsonString, calverelResponseListener);
        } catch (JSONException e) {
            CalverelLog.errorLog(CalverelApi.TAG, "JSONException : " + e.getMessage());
        }
        return -1;
    }

    /**
     * Same body as the overload above, but the request ID is fetched only when the mirror path is
     * taken.
     */
    public static int sendRequest(int msgID, CalverelResponseListener calverelResponseListener) {
        try {
            JSONObject object = new JSONObject();
            object.put("token", CalverelApi.getInstance().getToken());
            object.put("msgId", msgID);
            final String jsonString = object.toString();
            if (CalverelConstants.isUseForMirror) {
                int requestID = CalverelApi.getInstance().getRequestID();
                return CalverelApi.getInstance().sendRequestWithNetty(requestID, jsonString, calverelResponseListener);
            }
            return CalverelApi.getInstance().sendRequest(jsonString, calverelResponseListener);
        } catch (JSONException e) {
            CalverelLog.errorLog(CalverelApi.TAG, "JSONException : " + e.getMessage());
        }
        return -1;
    }

    /**
     * Returns true when the caller may go on to parse the reply and report success. A null
     * listener gives false before the reply is read, so nothing is recorded and no callback fires.
     */
    public static boolean initBaseBO(JSONObject jsonObject, BaseBO baseBO, CalverelConstantsEnum responseID, CalverelResponseListener calverelResponseListener) {
        if (calverelResponseListener == null) {
            return false;
        }
        // A missing or non-integer rval defaults to -1, and a missing msgNo also defaults to -1.
        // An rval of 0 leaves the error message unset and returns true.
        int rval = jsonObject.optInt("rval", -1);
        baseBO.setResult(rval);
        baseBO.setResponseID(responseID);
        baseBO.setMsgNo(jsonObject.optInt("msgNo", -1));
        // For a positive rval, the failure callback fires here and false is returned, so the
        // caller never also calls the success callback.
        if (rval > 0) {
            baseBO.setErrorMsg(ErrorCodesUtil.getAmbaErrorMsg(rval));
            calverelResponseListener.onCalverelResponseFailure(baseBO);
            return false;
        } else if (rval < 0) {
            baseBO.setErrorMsg(ErrorCodesUtil.getAmbaErrorMsg(rval));
            return true;
        }
        return true;
    }
}
