/*
 * Static pairs read and change the calverel's network settings: restarting Wi-Fi, and getting or
 * setting STA, AP, 4G and general network parameters. Each get sends only a CalverelConstants
 * value and has a BO type of its own for the reply. Each set sends a caller-built DTO and receives
 * a plain BaseBO. Every handler checks the reply with BaseApi.initBaseBO against one
 * CalverelConstantsEnum value, resolves a new BO and hands it to the listener's success callback.
 * On a false check the handler returns before either step. NetworkApi declares no fields.
 */
package com.calverel.library.api;

import com.calverel.library.constant.CalverelConstants;
import com.calverel.library.enums.CalverelConstantsEnum;
import com.calverel.library.listener.CalverelResponseListener;
import com.calverel.library.model.bo.BaseBO;
import com.calverel.library.model.bo.Get4GParamBO;
import com.calverel.library.model.bo.GetAPParamBO;
import com.calverel.library.model.bo.GetNetworkSettingBO;
import com.calverel.library.model.bo.GetSTAParamBO;
import com.calverel.library.model.dto.Set4GParamDTO;
import com.calverel.library.model.dto.SetAPParamDTO;
import com.calverel.library.model.dto.SetNetworkSettingDTO;
import com.calverel.library.model.dto.SetSTAParamDTO;

import org.json.JSONObject;

public class NetworkApi extends BaseApi {

    /**
     * Restarting takes no input and reports back through a plain BaseBO, like the set calls.
     */
    public static int restartWifi(CalverelResponseListener<BaseBO> calverelResponseListener) {
        return BaseApi.sendRequest(CalverelConstants.AE_WIFI_RESTART, calverelResponseListener);
    }

    public static void handleRestartWifiResult(JSONObject jsonObject, CalverelResponseListener<BaseBO> calverelResponseListener) {
        BaseBO baseBO = new BaseBO();
        if (!BaseApi.initBaseBO(jsonObject, baseBO, CalverelConstantsEnum.AE_WIFI_RESTART,
                calverelResponseListener)) {
            return;
        }

        // resolve still runs on the plain BaseBO, so the listener gets whatever BaseBO itself
        // reads from the reply.
        baseBO.resolve(jsonObject);
        calverelResponseListener.onCalverelResponseSuccess(baseBO);
    }

    /**
     * Sent as a bare constant. The STA parameters come back in GetSTAParamBO, which the handler
     * fills by resolve before delivery.
     */
    public static int getSTAParam(CalverelResponseListener<GetSTAParamBO> calverelResponseListener) {
        return BaseApi.sendRequest(CalverelConstants.AE_GET_STA_PARAM, calverelResponseListener);
    }

    public static void handleGetSTAParamResult(JSONObject jsonObject,
                                               CalverelResponseListener<GetSTAParamBO> calverelResponseListener) {
        GetSTAParamBO getSTAParamBO = new GetSTAParamBO();
        if (!BaseApi.initBaseBO(jsonObject, getSTAParamBO, CalverelConstantsEnum.AE_GET_STA_PARAM,
                calverelResponseListener)) {
            return;
        }

        getSTAParamBO.resolve(jsonObject);
        calverelResponseListener.onCalverelResponseSuccess(getSTAParamBO);
    }

    /**
     * Unlike getSTAParam, this side needs a caller-built DTO, and its reply is typed only as
     * BaseBO.
     */
    public static int setSTAParam(SetSTAParamDTO setSTAParamDTO,
                                  CalverelResponseListener<BaseBO> calverelResponseListener) {
        return BaseApi.sendRequest(setSTAParamDTO, calverelResponseListener);
    }

    public static void handleSetSTAParamResult(JSONObject jsonObject, CalverelResponseListener<BaseBO> calverelResponseListener) {
        BaseBO baseBO = new BaseBO();
        if (!BaseApi.initBaseBO(jsonObject, baseBO, CalverelConstantsEnum.AE_SET_STA_PARAM,
                calverelResponseListener)) {
            return;
        }

        baseBO.resolve(jsonObject);
        calverelResponseListener.onCalverelResponseSuccess(baseBO);
    }

    /**
     * AP parameters use the same get and set shape as STA, with their own pair of enum values on
     * the reply side.
     */
    public static int getAPParam(CalverelResponseListener<GetAPParamBO> calverelResponseListener) {
        return BaseApi.sendRequest(CalverelConstants.AE_GET_AP_PARAM, calverelResponseListener);
    }

    public static void handleGetAPParamResult(JSONObject jsonObject,
                                              CalverelResponseListener<GetAPParamBO> calverelResponseListener) {
        GetAPParamBO getAPParamBO = new GetAPParamBO();
        if (!BaseApi.initBaseBO(jsonObject, getAPParamBO, CalverelConstantsEnum.AE_GET_AP_PARAM,
                calverelResponseListener)) {
            return;
        }

        getAPParamBO.resolve(jsonObject);
        calverelResponseListener.onCalverelResponseSuccess(getAPParamBO);
    }

    public static int setAPParam(SetAPParamDTO setAPParamDTO,
                                 CalverelResponseListener<BaseBO> calverelResponseListener) {
        return BaseApi.sendRequest(setAPParamDTO, calverelResponseListener);
    }

    /**
     * Must pass AE_SET_AP_PARAM. The get handler above uses AE_GET_AP_PARAM, and the two are not
     * interchangeable here.
     */
    public static void handleSetAPParamResult(JSONObject jsonObject, CalverelResponseListener<BaseBO> calverelResponseListener) {
        BaseBO baseBO = new BaseBO();
        if (!BaseApi.initBaseBO(jsonObject, baseBO, CalverelConstantsEnum.AE_SET_AP_PARAM,
                calverelResponseListener)) {
            return;
        }

        baseBO.resolve(jsonObject);
        calverelResponseListener.onCalverelResponseSuccess(baseBO);
    }

    /**
     * 4G parameters follow the same shape: the get call uses a bare constant and returns
     * Get4GParamBO.
     */
    public static int get4GParam(CalverelResponseListener<Get4GParamBO> calverelResponseListener) {
        return BaseApi.sendRequest(CalverelConstants.AE_GET_4G_PARAM, calverelResponseListener);
    }

    public static void handleGet4GParamResult(JSONObject jsonObject,
                                              CalverelResponseListener<Get4GParamBO> calverelResponseListener) {
        Get4GParamBO get4GParamBO = new Get4GParamBO();
        if (!BaseApi.initBaseBO(jsonObject, get4GParamBO, CalverelConstantsEnum.AE_GET_4G_PARAM,
                calverelResponseListener)) {
            return;
        }

        get4GParamBO.resolve(jsonObject);
        calverelResponseListener.onCalverelResponseSuccess(get4GParamBO);
    }

    /**
     * Set4GParamDTO is passed on unchanged, and no message ID is set in this method.
     */
    public static int set4GParam(Set4GParamDTO set4GParamDTO,
                                 CalverelResponseListener<BaseBO> calverelResponseListener) {
        return BaseApi.sendRequest(set4GParamDTO, calverelResponseListener);
    }

    public static void handleSet4GParamResult(JSONObject jsonObject, CalverelResponseListener<BaseBO> calverelResponseListener) {
        BaseBO baseBO = new BaseBO();
        if (!BaseApi.initBaseBO(jsonObject, baseBO, CalverelConstantsEnum.AE_SET_4G_PARAM,
                calverelResponseListener)) {
            return;
        }

        baseBO.resolve(jsonObject);
        calverelResponseListener.onCalverelResponseSuccess(baseBO);
    }

    /**
     * The general network setting is read with the AE_GET_NETWORK_SETTING constant alone and
     * delivered as GetNetworkSettingBO.
     */
    public static int getNetworkSetting(CalverelResponseListener<GetNetworkSettingBO> calverelResponseListener) {
        return BaseApi.sendRequest(CalverelConstants.AE_GET_NETWORK_SETTING, calverelResponseListener);
    }

    public static void handleGetNetworkSettingResult(JSONObject jsonObject,
                                                     CalverelResponseListener<GetNetworkSettingBO> calverelResponseListener) {
        GetNetworkSettingBO getNetworkSettingBO = new GetNetworkSettingBO();
        if (!BaseApi.initBaseBO(jsonObject, getNetworkSettingBO, CalverelConstantsEnum.AE_GET_NETWORK_SETTING,
                calverelResponseListener)) {
            return;
        }

        getNetworkSettingBO.resolve(jsonObject);
        calverelResponseListener.onCalverelResponseSuccess(getNetworkSettingBO);
    }

    /**
     * The caller's SetNetworkSettingDTO is sent as built. Its reply goes to
     * handleSetNetworkSettingResult as a plain BaseBO.
     */
    public static int setNetworkSetting(SetNetworkSettingDTO setNetworkSettingDTO,
                                 CalverelResponseListener<BaseBO> calverelResponseListener) {
        return BaseApi.sendRequest(setNetworkSettingDTO, calverelResponseListener);
    }

    public static void handleSetNetworkSettingResult(JSONObject jsonObject, CalverelResponseListener<BaseBO> calverelResponseListener) {
        BaseBO baseBO = new BaseBO();
        if (!BaseApi.initBaseBO(jsonObject, baseBO, CalverelConstantsEnum.AE_SET_NETWORK_SETTING,
                calverelResponseListener)) {
            return;
        }

        // Resolution happens only after initBaseBO accepted the reply, so a rejected reply leaves
        // this BaseBO unread and undelivered.
        baseBO.resolve(jsonObject);
        calverelResponseListener.onCalverelResponseSuccess(baseBO);
    }
}
