/*
 * Sends time-related requests to a device and turns each JSON reply into a result for the caller's
 * listener, in three read and write pairs: daylight time, time zone and time setting. Each read
 * sends a CalverelConstants id with no DTO, and each write sends its DTO unchanged. Every handler
 * builds a fresh object and passes it to initBaseBO with its CalverelConstantsEnum entry. Only
 * when that returns true does it call resolve and then onCalverelResponseSuccess.
 */
package com.calverel.library.api;

import com.calverel.library.constant.CalverelConstants;
import com.calverel.library.enums.CalverelConstantsEnum;
import com.calverel.library.listener.CalverelResponseListener;
import com.calverel.library.model.bo.BaseBO;
import com.calverel.library.model.bo.GetDaylightTimeBO;
import com.calverel.library.model.bo.GetTimeSetting;
import com.calverel.library.model.bo.GetTimeZoneBO;
import com.calverel.library.model.dto.SetDaylightTimeDTO;
import com.calverel.library.model.dto.SetTimeSettingDTO;
import com.calverel.library.model.dto.SetTimeZoneDTO;

import org.json.JSONObject;

/**
 * Holds only static methods and calls sendRequest and initBaseBO from BaseApi, so callers write
 * TimeApi.getTimeZone and the like without creating an instance.
 */
public class TimeApi extends BaseApi {

    //<editor-fold desc="Time">
    public static int getDaylightTime(CalverelResponseListener<GetDaylightTimeBO> listener) {
        return sendRequest(CalverelConstants.AE_GET_DAYLIGHT_TIME, listener);
    }

    public static void handleGetDaylightTimeResult(JSONObject jsonObject, CalverelResponseListener<GetDaylightTimeBO> listener) {
        GetDaylightTimeBO bo = new GetDaylightTimeBO();
        if (!initBaseBO(jsonObject, bo, CalverelConstantsEnum.AE_GET_DAYLIGHT_TIME, listener)) return;
        bo.resolve(jsonObject);
        listener.onCalverelResponseSuccess(bo);
    }

    /**
     * The write reports back only a plain BaseBO, so a caller who wants the stored daylight values
     * reads them again with getDaylightTime.
     */
    public static int setDaylightTime(SetDaylightTimeDTO dto, CalverelResponseListener<BaseBO> listener) {
        return sendRequest(dto, listener);
    }

    public static void handleSetDaylightTimeResult(JSONObject jsonObject, CalverelResponseListener<BaseBO> listener) {
        BaseBO bo = new BaseBO();
        if (!initBaseBO(jsonObject, bo, CalverelConstantsEnum.AE_SET_DAYLIGHT_TIME, listener)) return;
        bo.resolve(jsonObject);
        listener.onCalverelResponseSuccess(bo);
    }

    public static int getTimeZone(CalverelResponseListener<GetTimeZoneBO> listener) {
        return sendRequest(CalverelConstants.AE_GET_TIMEZONE, listener);
    }

    public static void handleGetTimeZoneResult(JSONObject jsonObject, CalverelResponseListener<GetTimeZoneBO> listener) {
        GetTimeZoneBO bo = new GetTimeZoneBO();
        if (!initBaseBO(jsonObject, bo, CalverelConstantsEnum.AE_GET_TIMEZONE, listener)) return;
        bo.resolve(jsonObject);
        listener.onCalverelResponseSuccess(bo);
    }

    public static int setTimeZone(SetTimeZoneDTO dto, CalverelResponseListener<BaseBO> listener) {
        return sendRequest(dto, listener);
    }

    public static void handleSetTimeZoneResult(JSONObject jsonObject, CalverelResponseListener<BaseBO> listener) {
        BaseBO bo = new BaseBO();
        if (!initBaseBO(jsonObject, bo, CalverelConstantsEnum.AE_SET_TIMEZONE, listener)) return;
        bo.resolve(jsonObject);
        listener.onCalverelResponseSuccess(bo);
    }

    public static int getTimeSetting(CalverelResponseListener<GetTimeSetting> listener) {
        return sendRequest(CalverelConstants.AE_GET_TIME_SETTING, listener);
    }

    public static void handleGetTimeSettingResult(JSONObject jsonObject, CalverelResponseListener<GetTimeSetting> listener) {
        // The result type is named GetTimeSetting, without the BO suffix that the other result
        // types carry, but the handler treats it the same way through initBaseBO and resolve.
        GetTimeSetting bo = new GetTimeSetting();
        if (!initBaseBO(jsonObject, bo, CalverelConstantsEnum.AE_GET_TIME_SETTING, listener)) return;
        bo.resolve(jsonObject);
        listener.onCalverelResponseSuccess(bo);
    }

    public static int setTimeSetting(SetTimeSettingDTO dto, CalverelResponseListener<BaseBO> listener) {
        return sendRequest(dto, listener);
    }

    public static void handleSetTimeSettingResult(JSONObject jsonObject, CalverelResponseListener<BaseBO> listener) {
        BaseBO bo = new BaseBO();
        // When initBaseBO rejects the reply, the handler returns before resolve, so
        // onCalverelResponseSuccess is never called for that reply from this method.
        if (!initBaseBO(jsonObject, bo, CalverelConstantsEnum.AE_SET_TIME_SETTING, listener)) return;
        bo.resolve(jsonObject);
        listener.onCalverelResponseSuccess(bo);
    }

    //</editor-fold>
}
