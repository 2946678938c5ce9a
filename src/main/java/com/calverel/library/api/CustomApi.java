/*
 * Sends the get and set requests for custom settings and turns their replies into result objects
 * for the listener. It uses the same send routing and initBaseBO status check as CapabilityApi.
 */
package com.calverel.library.api;

import com.calverel.library.enums.CalverelConstantsEnum;
import com.calverel.library.listener.CalverelResponseListener;
import com.calverel.library.model.bo.BaseBO;
import com.calverel.library.model.bo.GetCustomBO;
import com.calverel.library.model.dto.SetCustomDTO;

import org.json.JSONObject;

// API for customized message
public class CustomApi extends BaseApi {

    // get customized settings
    public static int getCustom(CalverelResponseListener<GetCustomBO> calverelResponseListener) {
        int msgID = 0x00000961;
        return sendRequest(msgID, calverelResponseListener);
    }

    public static void handleGetCustomResult(JSONObject jsonObject, CalverelResponseListener<GetCustomBO> calverelResponseListener) {
        GetCustomBO getCustomBO = new GetCustomBO();
        if (!initBaseBO(jsonObject, getCustomBO, CalverelConstantsEnum.AE_GET_CUSTOM, calverelResponseListener)) {
            return;
        }
        getCustomBO.resolve(jsonObject);

        calverelResponseListener.onCalverelResponseSuccess(getCustomBO);
    }

    // set customized settings
    public static int setCustom(SetCustomDTO setCustomDTO, CalverelResponseListener<BaseBO> calverelResponseListener) {
        // No msgId is set here, unlike getCustom, so the msgId that goes out is whatever the DTO's
        // own toJSONString writes. An empty string returns -1.
        return sendRequest(setCustomDTO, calverelResponseListener);
    }

    public static void handleSetCustomResult(JSONObject jsonObject, CalverelResponseListener<BaseBO> calverelResponseListener) {
        BaseBO baseBO = new BaseBO();
        // Tags the result AE_SET_CUSTOM. A positive rval goes to the failure callback, and this
        // method then returns.
        if (!initBaseBO(jsonObject, baseBO, CalverelConstantsEnum.AE_SET_CUSTOM, calverelResponseListener)) {
            return;
        }
        // The success callback receives a plain BaseBO, not a subtype.
        baseBO.resolve(jsonObject);

        calverelResponseListener.onCalverelResponseSuccess(baseBO);
    }

}
