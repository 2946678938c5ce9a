/*
 * Opens and closes a session with the device. startSession resets the shared CalverelApi
 * singleton's message sequence number and token flag, then sends a StartSessionDTO over one of two
 * transports. handleStartSessionResult stores the returned token and AES key back into that
 * singleton. stopSession halts the heartbeat before sending the stop request, and its handler
 * reports a plain BaseBO.
 */
package com.calverel.library.api;

import android.text.TextUtils;

import com.calverel.library.CalverelApi;
import com.calverel.library.constant.CalverelConstants;
import com.calverel.library.enums.CalverelConstantsEnum;
import com.calverel.library.listener.CalverelResponseListener;
import com.calverel.library.model.bo.BaseBO;
import com.calverel.library.model.bo.StartSessionBO;
import com.calverel.library.model.dto.StartSessionDTO;

import org.json.JSONObject;

/**
 * 会话相关请求
 *
 */
public class SessionApi  extends BaseApi {

    /**
     * 开始会话
     */
    public static int startSession(CalverelResponseListener<? super StartSessionBO> listener) {
        // Both resets run before the DTO is built, so they take effect even when the method then
        // returns -1.
        CalverelApi.getInstance().setMsgHeaderNo(0);//新的会话，序列号从0开始
        CalverelApi.getInstance().setTokenGotten(false);//新的会话，认为Token未获取
        String startSessionDTO = new StartSessionDTO().toJSONString();
        // TextUtils.isEmpty covers both null and "", so -1 means nothing was sent; otherwise the
        // chosen transport's int result is returned.
        if (TextUtils.isEmpty(startSessionDTO)) {
            return -1;
        }
        // Unlike the other requests, the start request does not go through BaseApi.sendRequest and
        // picks its transport from the static isUseForMirror flag.
        if (CalverelConstants.isUseForMirror) {
            return CalverelApi.getInstance().sendRequestStartWithNetty(startSessionDTO, listener);
        } else {
            return CalverelApi.getInstance().sendRequestWithOldProtocol(startSessionDTO, listener);
        }
    }

    public static void handleStartSessionResult(JSONObject jsonData,
                                                CalverelResponseListener<StartSessionBO> listener){
        StartSessionBO startSessionBO = new StartSessionBO();
        if (!initBaseBO(jsonData, startSessionBO, CalverelConstantsEnum.AE_START_SESSION, listener)) {
            return;
        }
        startSessionBO.resolve(jsonData);
        // Token and key are stored before the key check below, so an empty key is still written
        // into CalverelApi on the failure path.
        CalverelApi.getInstance().initTokenAndKey(startSessionBO.getToken(), startSessionBO.getAESKey());
        // Success is reported only with a non-empty AES key. Otherwise the same BO goes to
        // onCalverelResponseFailure.
        if (!TextUtils.isEmpty(startSessionBO.getAESKey())) {
            listener.onCalverelResponseSuccess(startSessionBO);
        } else {
            listener.onCalverelResponseFailure(startSessionBO);
        }
    }

    /**
     * 停止会话
     */
    public static int stopSession(CalverelResponseListener<BaseBO> listener) {
        //结束会话，要把心跳停掉
        CalverelApi.getInstance().stopHeartBeat();
        // The heartbeat is already stopped at this point, whatever sendRequest returns.
        return sendRequest(CalverelConstants.AE_STOP_SESSION, listener);
    }

    public static void handleStopSessionResult(JSONObject jsonData,
                                              CalverelResponseListener<BaseBO> listener) {
        BaseBO baseBO = new BaseBO();
        if (!initBaseBO(jsonData, baseBO, CalverelConstantsEnum.AE_STOP_SESSION, listener)) {
            return;
        }
        baseBO.resolve(jsonData);
        listener.onCalverelResponseSuccess(baseBO);
    }
}
