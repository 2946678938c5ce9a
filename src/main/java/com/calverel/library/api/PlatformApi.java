/*
 * Sends the four platform connection requests (plain and 808, each as a get and a set) and turns
 * each JSON reply into a BO for the caller's listener. Each request method forwards its DTO and
 * listener to BaseApi.sendRequest and returns that int unchanged. Each has a handle...Result
 * partner that takes the reply JSON and a listener of the same BO type. Get replies resolve into
 * request-specific BOs, while set replies resolve into a plain BaseBO.
 */
package com.calverel.library.api;

import com.calverel.library.enums.CalverelConstantsEnum;
import com.calverel.library.listener.CalverelResponseListener;
import com.calverel.library.model.bo.BaseBO;
import com.calverel.library.model.bo.GetPlatform808ConnInfoBO;
import com.calverel.library.model.bo.GetPlatformConnInfoBO;
import com.calverel.library.model.dto.GetPlatform808ConnInfoDTO;
import com.calverel.library.model.dto.GetPlatformConnInfoDTO;
import com.calverel.library.model.dto.SetPlatform808ConnInfoDTO;
import com.calverel.library.model.dto.SetPlatformConnInfoDTO;

import org.json.JSONObject;

/**
 * 平台相关请求
 *
 */
public class PlatformApi extends BaseApi {


    /**获取平台连接信息
     */
    public static int getPlatformConnInfo(GetPlatformConnInfoDTO dto, CalverelResponseListener<GetPlatformConnInfoBO> listener) {
        // Returns sendRequest's int unchanged; this class adds no check of its own on dto or
        // listener.
        return sendRequest(dto, listener);
    }

    /**
     * Every handler here keeps one order: build an empty BO, pass it to initBaseBO with this
     * request's constant, then resolve and report success. If initBaseBO returns false, nothing is
     * resolved and onCalverelResponseSuccess is not called from here.
     */
    public static void handleGetPlatformConnInfoResult(JSONObject jsonData,
                                                      CalverelResponseListener<GetPlatformConnInfoBO> listener) {
        GetPlatformConnInfoBO bo = new GetPlatformConnInfoBO();
        // The constant passed here identifies this request to initBaseBO; the four handlers differ
        // only in this constant and in the BO type they build.
        if (!initBaseBO(jsonData, bo, CalverelConstantsEnum.AE_GET_PLATFORM_CONN_INFO, listener)) {
            return;
        }
        // resolve reads from the same jsonData that initBaseBO has just returned true for.
        bo.resolve(jsonData);
        listener.onCalverelResponseSuccess(bo);
    }

    /**设置平台连接信息

     */
    public static int setPlatformConnInfo(SetPlatformConnInfoDTO dto, CalverelResponseListener<BaseBO> listener) {
        return sendRequest(dto, listener);
    }

    /**
     * A set reply has no BO type of its own here, so a plain BaseBO is resolved and handed to the
     * listener.
     */
    public static void handleSetPlatformConnInfoResult(JSONObject jsonData,
                                                           CalverelResponseListener<BaseBO> listener) {
        BaseBO bo = new BaseBO();
        if (!initBaseBO(jsonData, bo, CalverelConstantsEnum.AE_SET_PLATFORM_CONN_INFO, listener)) {
            return;
        }
        bo.resolve(jsonData);
        listener.onCalverelResponseSuccess(bo);
    }

    /**获取808平台连接信息

     */
    public static int getPlatform808ConnInfo(GetPlatform808ConnInfoDTO dto, CalverelResponseListener<GetPlatform808ConnInfoBO> listener) {
        return sendRequest(dto, listener);
    }

    /**
     * Same steps as handleGetPlatformConnInfoResult, except for the 808 constant and
     * GetPlatform808ConnInfoBO; change both together when editing this pair.
     */
    public static void handleGetPlatform808ConnInfoResult(JSONObject jsonData,
                                                       CalverelResponseListener<GetPlatform808ConnInfoBO> listener) {
        GetPlatform808ConnInfoBO bo = new GetPlatform808ConnInfoBO();
        if (!initBaseBO(jsonData, bo, CalverelConstantsEnum.AE_GET_PLATFORM_808_CONN_INFO, listener)) {
            return;
        }
        bo.resolve(jsonData);
        listener.onCalverelResponseSuccess(bo);
    }

    /**设置808平台连接信息

     */
    public static int setPlatform808ConnInfo(SetPlatform808ConnInfoDTO dto, CalverelResponseListener<BaseBO> listener) {
        return sendRequest(dto, listener);
    }

    /**
     * Mirrors handleSetPlatformConnInfoResult for the 808 platform, checking the reply against
     * AE_SET_PLATFORM_808_CONN_INFO instead.
     */
    public static void handleSetPlatform808ConnInfoResult(JSONObject jsonData,
                                                       CalverelResponseListener<BaseBO> listener) {
        BaseBO bo = new BaseBO();
        if (!initBaseBO(jsonData, bo, CalverelConstantsEnum.AE_SET_PLATFORM_808_CONN_INFO, listener)) {
            return;
        }
        bo.resolve(jsonData);
        listener.onCalverelResponseSuccess(bo);
    }
}
