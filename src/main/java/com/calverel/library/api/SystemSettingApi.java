/*
 * Sends setting requests to a device and turns each JSON reply into a result object for the
 * caller's listener. Each operation is a pair of methods. A request method hands either a
 * CalverelConstants id or a DTO to sendRequest from BaseApi. A static handler takes the reply's
 * JSONObject and builds the result. Some request methods stamp a fixed message ID onto the DTO
 * before sending; BaseChannelDTO serves three different reads, which differ only by that ID. Every
 * read reply becomes its own BO type, while all write replies but one become a plain BaseBO.
 */
package com.calverel.library.api;

import com.calverel.library.constant.CalverelConstants;
import com.calverel.library.enums.CalverelConstantsEnum;
import com.calverel.library.listener.CalverelResponseListener;
import com.calverel.library.model.bo.BaseBO;
import com.calverel.library.model.bo.GetActiveStatusBO;
import com.calverel.library.model.bo.GetAlertSettingBO;
import com.calverel.library.model.bo.GetAlgorithmInfoBO;
import com.calverel.library.model.bo.GetAllCurrentSettingsBO;
import com.calverel.library.model.bo.GetBatteryLevelBO;
import com.calverel.library.model.bo.GetCameraStatusBO;
import com.calverel.library.model.bo.GetCompressSettingBO;
import com.calverel.library.model.bo.GetDeviceInfoBO;
import com.calverel.library.model.bo.GetGPSBO;
import com.calverel.library.model.bo.GetGenericSettingBO;
import com.calverel.library.model.bo.GetGsensorDataBO;
import com.calverel.library.model.bo.GetImageSettingBO;
import com.calverel.library.model.bo.GetOSDInfoBO;
import com.calverel.library.model.bo.GetPictureSettingBO;
import com.calverel.library.model.bo.GetPromptSettingBO;
import com.calverel.library.model.bo.GetSensorSettingBO;
import com.calverel.library.model.bo.GetSettingBO;
import com.calverel.library.model.bo.GetUpgradePathBO;
import com.calverel.library.model.bo.SetSettingBO;
import com.calverel.library.model.dto.BaseChannelDTO;
import com.calverel.library.model.dto.GetImageSettingDTO;
import com.calverel.library.model.dto.GetSettingDTO;
import com.calverel.library.model.dto.SetAlertSettingDTO;
import com.calverel.library.model.dto.SetCompressSettingDTO;
import com.calverel.library.model.dto.SetGenericSettingDTO;
import com.calverel.library.model.dto.SetImageSettingDTO;
import com.calverel.library.model.dto.SetOSDInfoDTO;
import com.calverel.library.model.dto.SetPictureSettingDTO;
import com.calverel.library.model.dto.SetPromptSettingDTO;
import com.calverel.library.model.dto.SetSensorSettingDTO;
import com.calverel.library.model.dto.SetSettingDTO;
import com.calverel.library.model.dto.StreamTypeDTO;

import org.json.JSONObject;

/**
 * Static request and reply pairs for device settings. Each request method passes its message to
 * sendRequest and returns that int unchanged. The matching handle...Result method builds a new BO
 * from the JSON reply and reports it to the listener. Every handler uses the same order:
 * initBaseBO first, then resolve, then onCalverelResponseSuccess. The listener therefore never
 * receives a BO that skipped resolve.
 */
public class SystemSettingApi extends BaseApi {

    /**
     * No message ID is set here, unlike getAllCurrentSettings, so the GetSettingDTO goes to
     * sendRequest exactly as the caller built it and must already carry whatever the request
     * needs.
     */
    public static int getSetting(GetSettingDTO dto, CalverelResponseListener<GetSettingBO> listener) {
        return sendRequest(dto, listener);
    }

    /**
     * A new BO is built for each reply, so a BO already passed to a listener is never refilled by
     * a later reply. Each handler passes its own CalverelConstantsEnum value to initBaseBO. If a
     * handler is copied without changing that value, its reply is paired with another request's
     * constant.
     */
    public static void handleGetSettingResult(JSONObject jsonObject, CalverelResponseListener<GetSettingBO> listener) {
        GetSettingBO bo = new GetSettingBO();
        // initBaseBO receives the reply, the still-empty BO and the listener. When it returns
        // false the handler stops here, so neither resolve nor the success callback runs for that
        // reply. Anything the listener hears about such a reply can only come from initBaseBO
        // itself.
        if (!initBaseBO(jsonObject, bo, CalverelConstantsEnum.AE_GET_SETTING, listener)) return;
        // resolve runs only after initBaseBO has accepted the reply; moving it above the check
        // would parse replies that initBaseBO turns away.
        bo.resolve(jsonObject);
        // The listener must be non-null once this point is reached, or this call throws a
        // NullPointerException after the reply has already been parsed.
        listener.onCalverelResponseSuccess(bo);
    }

    public static int setSetting(SetSettingDTO dto, CalverelResponseListener<SetSettingBO> listener) {
        return sendRequest(dto, listener);
    }

    /**
     * This is the one write in this class whose reply is resolved into its own type, SetSettingBO;
     * every other write handler below builds a plain BaseBO.
     */
    public static void handleSetSettingResult(JSONObject jsonObject, CalverelResponseListener<SetSettingBO> listener) {
        SetSettingBO bo = new SetSettingBO();
        if (!initBaseBO(jsonObject, bo, CalverelConstantsEnum.AE_SET_SETTING, listener)) return;
        bo.resolve(jsonObject);
        listener.onCalverelResponseSuccess(bo);
    }

    /**
     * A null dto throws a NullPointerException at setMsgID, before anything is sent.
     */
    public static int getAllCurrentSettings(BaseChannelDTO dto, CalverelResponseListener<GetAllCurrentSettingsBO> listener) {
        // BaseChannelDTO is also used by getOSDInfo with 2209 and by getPictureSetting with 186,
        // so this ID of 1 is what sets the all-settings request apart. It is set on the caller's
        // own object, so a dto reused for a later call keeps 1 unless that call sets its own ID.
        dto.setMsgID(1);
        return sendRequest(dto, listener);
    }

    /**
     * The handler never reads message ID 1; like every other read, it passes its own enum entry,
     * AE_GET_ALL_CURRENT_SETTINGS, to initBaseBO.
     */
    public static void handleGetAllCurrentSettingsResult(JSONObject jsonObject, CalverelResponseListener<GetAllCurrentSettingsBO> listener) {
        GetAllCurrentSettingsBO bo = new GetAllCurrentSettingsBO();
        if (!initBaseBO(jsonObject, bo, CalverelConstantsEnum.AE_GET_ALL_CURRENT_SETTINGS, listener)) return;
        bo.resolve(jsonObject);
        listener.onCalverelResponseSuccess(bo);
    }

    /**
     * Reads that need no parameters take no DTO and send a CalverelConstants id. The handler
     * passes initBaseBO the CalverelConstantsEnum entry of the same name. This class pairs the two
     * by name throughout, so a new read of this kind needs an entry in each.
     */
    public static int getBatteryLevel(CalverelResponseListener<GetBatteryLevelBO> listener) {
        return sendRequest(CalverelConstants.AE_GET_BATTERY_LEVEL, listener);
    }

    public static void handleGetBatteryLevelResult(JSONObject jsonObject, CalverelResponseListener<GetBatteryLevelBO> listener) {
        GetBatteryLevelBO bo = new GetBatteryLevelBO();
        if (!initBaseBO(jsonObject, bo, CalverelConstantsEnum.AE_GET_BATTERY_LEVEL, listener)) return;
        bo.resolve(jsonObject);
        listener.onCalverelResponseSuccess(bo);
    }

    public static int getCameraStatus(CalverelResponseListener<GetCameraStatusBO> listener) {
        return sendRequest(CalverelConstants.AE_GET_CAMERA_STATUS, listener);
    }

    public static void handleGetCameraStatusResult(JSONObject jsonObject, CalverelResponseListener<GetCameraStatusBO> listener) {
        GetCameraStatusBO bo = new GetCameraStatusBO();
        if (!initBaseBO(jsonObject, bo, CalverelConstantsEnum.AE_GET_CAMERA_STATUS, listener)) return;
        bo.resolve(jsonObject);
        listener.onCalverelResponseSuccess(bo);
    }

    public static int getGsensorData(CalverelResponseListener<GetGsensorDataBO> listener) {
        return sendRequest(CalverelConstants.AE_GET_GSENSOR_DATA, listener);
    }

    public static void handleGetGsensorDataResult(JSONObject jsonObject, CalverelResponseListener<GetGsensorDataBO> listener) {
        GetGsensorDataBO bo = new GetGsensorDataBO();
        if (!initBaseBO(jsonObject, bo, CalverelConstantsEnum.AE_GET_GSENSOR_DATA, listener)) return;
        bo.resolve(jsonObject);
        listener.onCalverelResponseSuccess(bo);
    }

    public static int getUpgradePath(CalverelResponseListener<GetUpgradePathBO> listener) {
        return sendRequest(CalverelConstants.AE_GET_UPGRADE_PATH, listener);
    }

    public static void handleGetUpgradePathResult(JSONObject jsonObject, CalverelResponseListener<GetUpgradePathBO> listener) {
        GetUpgradePathBO bo = new GetUpgradePathBO();
        if (!initBaseBO(jsonObject, bo, CalverelConstantsEnum.AE_GET_UPGRADE_PATH, listener)) return;
        bo.resolve(jsonObject);
        listener.onCalverelResponseSuccess(bo);
    }

    public static int getGPS(CalverelResponseListener<GetGPSBO> listener) {
        return sendRequest(CalverelConstants.AE_GET_GPS, listener);
    }

    public static void handleGetGPSResult(JSONObject jsonObject, CalverelResponseListener<GetGPSBO> listener) {
        GetGPSBO bo = new GetGPSBO();
        // GetGPSBO.resolve is reached only for replies that initBaseBO accepts, so GPS fields are
        // never read from a rejected reply.
        if (!initBaseBO(jsonObject, bo, CalverelConstantsEnum.AE_GET_GPS, listener)) return;
        bo.resolve(jsonObject);
        listener.onCalverelResponseSuccess(bo);
    }

    public static int getActiveStatus(CalverelResponseListener<GetActiveStatusBO> listener) {
        return sendRequest(CalverelConstants.AE_GET_ACTIVE_STATUS, listener);
    }

    public static void handleGetActiveStatusResult(JSONObject jsonObject, CalverelResponseListener<GetActiveStatusBO> listener) {
        GetActiveStatusBO bo = new GetActiveStatusBO();
        if (!initBaseBO(jsonObject, bo, CalverelConstantsEnum.AE_GET_ACTIVE_STATUS, listener)) return;
        bo.resolve(jsonObject);
        listener.onCalverelResponseSuccess(bo);
    }

    /**
     * Message ID 2209 is set before sendRequest. Setting it afterward would let the dto reach
     * sendRequest with whatever ID it carried from earlier use.
     */
    public static int getOSDInfo(BaseChannelDTO dto, CalverelResponseListener<GetOSDInfoBO> listener) {
        dto.setMsgID(2209);
        return sendRequest(dto, listener);
    }

    public static void handleGetOSDInfoResult(JSONObject jsonObject, CalverelResponseListener<GetOSDInfoBO> listener) {
        GetOSDInfoBO bo = new GetOSDInfoBO();
        if (!initBaseBO(jsonObject, bo, CalverelConstantsEnum.AE_GET_OSD_INFO, listener)) return;
        bo.resolve(jsonObject);
        listener.onCalverelResponseSuccess(bo);
    }


    /**
     * Unlike getOSDInfo, no ID is set on SetOSDInfoDTO here. Its listener receives only a BaseBO,
     * so the caller gets back no OSD fields, just what BaseBO.resolve reads.
     */
    public static int setOSDInfo(SetOSDInfoDTO dto, CalverelResponseListener<BaseBO> listener) {
        return sendRequest(dto, listener);
    }

    public static void handleSetOSDInfoResult(JSONObject jsonObject, CalverelResponseListener<BaseBO> listener) {
        // A plain BaseBO is built here, as in every write handler below except
        // handleSetSettingResult, so resolve fills in only the fields BaseBO itself defines.
        BaseBO bo = new BaseBO();
        if (!initBaseBO(jsonObject, bo, CalverelConstantsEnum.AE_SET_OSD_INFO, listener)) return;
        bo.resolve(jsonObject);
        listener.onCalverelResponseSuccess(bo);
    }

    /**
     * Device info is another parameterless read: it sends AE_GET_DEVICE_INFO and is answered
     * through handleGetDeviceInfoResult.
     */
    public static int getDeviceInfo(CalverelResponseListener<GetDeviceInfoBO> listener) {
        return sendRequest(CalverelConstants.AE_GET_DEVICE_INFO, listener);
    }

    public static void handleGetDeviceInfoResult(JSONObject jsonObject, CalverelResponseListener<GetDeviceInfoBO> listener) {
        GetDeviceInfoBO bo = new GetDeviceInfoBO();
        if (!initBaseBO(jsonObject, bo, CalverelConstantsEnum.AE_GET_DEVICE_INFO, listener)) return;
        bo.resolve(jsonObject);
        listener.onCalverelResponseSuccess(bo);
    }

    public static int getAlgorithmInfo(CalverelResponseListener<GetAlgorithmInfoBO> listener) {
        return sendRequest(CalverelConstants.AE_GET_ALGORITHM_INFO, listener);
    }

    public static void handleGetAlgorithmInfoResult(JSONObject jsonObject, CalverelResponseListener<GetAlgorithmInfoBO> listener) {
        GetAlgorithmInfoBO bo = new GetAlgorithmInfoBO();
        if (!initBaseBO(jsonObject, bo, CalverelConstantsEnum.AE_GET_ALGORITHM_INFO, listener)) return;
        bo.resolve(jsonObject);
        listener.onCalverelResponseSuccess(bo);
    }

    public static int getPictureSetting(BaseChannelDTO dto, CalverelResponseListener<GetPictureSettingBO> listener) {
        // ID 186 replaces whatever the shared BaseChannelDTO held. For example, a dto last sent by
        // getAllCurrentSettings with ID 1 goes out here with 186.
        dto.setMsgID(186);
        return sendRequest(dto, listener);
    }

    public static void handleGetPictureSettingResult(JSONObject jsonObject, CalverelResponseListener<GetPictureSettingBO> listener) {
        GetPictureSettingBO bo = new GetPictureSettingBO();
        if (!initBaseBO(jsonObject, bo, CalverelConstantsEnum.AE_GET_PICTURE_SETTING, listener)) return;
        bo.resolve(jsonObject);
        listener.onCalverelResponseSuccess(bo);
    }

    public static int setPictureSetting(SetPictureSettingDTO dto, CalverelResponseListener<BaseBO> listener) {
        return sendRequest(dto, listener);
    }

    public static void handleSetPictureSettingResult(JSONObject jsonObject, CalverelResponseListener<BaseBO> listener) {
        BaseBO bo = new BaseBO();
        if (!initBaseBO(jsonObject, bo, CalverelConstantsEnum.AE_SET_PICTURE_SETTING, listener)) return;
        bo.resolve(jsonObject);
        listener.onCalverelResponseSuccess(bo);
    }

    public static int getCompressSetting(StreamTypeDTO dto, CalverelResponseListener<GetCompressSettingBO> listener) {
        // This read takes a StreamTypeDTO rather than a BaseChannelDTO and always overwrites its
        // ID with 188. A StreamTypeDTO built with any other ID is still sent as 188.
        dto.setMsgID(188);
        return sendRequest(dto, listener);
    }

    public static void handleGetCompressSettingResult(JSONObject jsonObject, CalverelResponseListener<GetCompressSettingBO> listener) {
        GetCompressSettingBO bo = new GetCompressSettingBO();
        if (!initBaseBO(jsonObject, bo, CalverelConstantsEnum.AE_GET_COMPRESS_SETTING, listener)) return;
        bo.resolve(jsonObject);
        listener.onCalverelResponseSuccess(bo);
    }

    public static int setCompressSetting(SetCompressSettingDTO dto, CalverelResponseListener<BaseBO> listener) {
        return sendRequest(dto, listener);
    }

    public static void handleSetCompressSettingResult(JSONObject jsonObject, CalverelResponseListener<BaseBO> listener) {
        BaseBO bo = new BaseBO();
        if (!initBaseBO(jsonObject, bo, CalverelConstantsEnum.AE_SET_COMPRESS_SETTING, listener)) return;
        bo.resolve(jsonObject);
        listener.onCalverelResponseSuccess(bo);
    }

    /**
     * Image settings have their own GetImageSettingDTO, sent without an ID being set here, unlike
     * the picture and compress reads just above.
     */
    public static int getImageSetting(GetImageSettingDTO dto, CalverelResponseListener<GetImageSettingBO> listener) {
        return sendRequest(dto, listener);
    }

    public static void handleGetImageSettingResult(JSONObject jsonObject, CalverelResponseListener<GetImageSettingBO> listener) {
        GetImageSettingBO bo = new GetImageSettingBO();
        if (!initBaseBO(jsonObject, bo, CalverelConstantsEnum.AE_GET_IMAGE_SETTING, listener)) return;
        bo.resolve(jsonObject);
        listener.onCalverelResponseSuccess(bo);
    }

    public static int setImageSetting(SetImageSettingDTO dto, CalverelResponseListener<BaseBO> listener) {
        return sendRequest(dto, listener);
    }

    public static void handleSetImageSettingResult(JSONObject jsonObject, CalverelResponseListener<BaseBO> listener) {
        BaseBO bo = new BaseBO();
        if (!initBaseBO(jsonObject, bo, CalverelConstantsEnum.AE_SET_IMAGE_SETTING, listener)) return;
        bo.resolve(jsonObject);
        listener.onCalverelResponseSuccess(bo);
    }

    /**
     * The generic read needs no DTO while its write, setGenericSetting, takes a
     * SetGenericSettingDTO, so the two halves of this setting are sent in different forms.
     */
    public static int getGenericSetting(CalverelResponseListener<GetGenericSettingBO> listener) {
        return sendRequest(CalverelConstants.AE_GET_GENERIC_SETTING, listener);
    }

    public static void handleGetGenericSettingResult(JSONObject jsonObject, CalverelResponseListener<GetGenericSettingBO> listener) {
        GetGenericSettingBO bo = new GetGenericSettingBO();
        if (!initBaseBO(jsonObject, bo, CalverelConstantsEnum.AE_GET_GENERIC_SETTING, listener)) return;
        bo.resolve(jsonObject);
        listener.onCalverelResponseSuccess(bo);
    }

    public static int setGenericSetting(SetGenericSettingDTO dto, CalverelResponseListener<BaseBO> listener) {
        return sendRequest(dto, listener);
    }

    public static void handleSetGenericSettingResult(JSONObject jsonObject, CalverelResponseListener<BaseBO> listener) {
        BaseBO bo = new BaseBO();
        if (!initBaseBO(jsonObject, bo, CalverelConstantsEnum.AE_SET_GENERIC_SETTING, listener)) return;
        bo.resolve(jsonObject);
        listener.onCalverelResponseSuccess(bo);
    }

    public static int getPromptSetting(CalverelResponseListener<GetPromptSettingBO> listener) {
        return sendRequest(CalverelConstants.AE_GET_PROMPT_SETTING, listener);
    }

    public static void handleGetPromptSettingResult(JSONObject jsonObject, CalverelResponseListener<GetPromptSettingBO> listener) {
        GetPromptSettingBO bo = new GetPromptSettingBO();
        if (!initBaseBO(jsonObject, bo, CalverelConstantsEnum.AE_GET_PROMPT_SETTING, listener)) return;
        bo.resolve(jsonObject);
        listener.onCalverelResponseSuccess(bo);
    }

    /**
     * Returns the int from sendRequest unchanged; the prompt values travel only inside the
     * caller's SetPromptSettingDTO.
     */
    public static int setPromptSetting(SetPromptSettingDTO dto, CalverelResponseListener<BaseBO> listener) {
        return sendRequest(dto, listener);
    }

    public static void handleSetPromptSettingResult(JSONObject jsonObject, CalverelResponseListener<BaseBO> listener) {
        BaseBO bo = new BaseBO();
        if (!initBaseBO(jsonObject, bo, CalverelConstantsEnum.AE_SET_PROMPT_SETTING, listener)) return;
        bo.resolve(jsonObject);
        listener.onCalverelResponseSuccess(bo);
    }

    public static int getAlertSetting(CalverelResponseListener<GetAlertSettingBO> listener) {
        return sendRequest(CalverelConstants.AE_GET_ALERT_SETTING, listener);
    }

    public static void handleGetAlertSettingResult(JSONObject jsonObject, CalverelResponseListener<GetAlertSettingBO> listener) {
        GetAlertSettingBO bo = new GetAlertSettingBO();
        if (!initBaseBO(jsonObject, bo, CalverelConstantsEnum.AE_GET_ALERT_SETTING, listener)) return;
        bo.resolve(jsonObject);
        listener.onCalverelResponseSuccess(bo);
    }

    public static int setAlertSetting(SetAlertSettingDTO dto, CalverelResponseListener<BaseBO> listener) {
        return sendRequest(dto, listener);
    }

    public static void handleSetAlertSettingResult(JSONObject jsonObject, CalverelResponseListener<BaseBO> listener) {
        BaseBO bo = new BaseBO();
        if (!initBaseBO(jsonObject, bo, CalverelConstantsEnum.AE_SET_ALERT_SETTING, listener)) return;
        bo.resolve(jsonObject);
        listener.onCalverelResponseSuccess(bo);
    }

    /**
     * Like the prompt and alert reads above it, this sends a bare constant, and any parameters for
     * the sensor setting appear only on the write side.
     */
    public static int getSensorSetting(CalverelResponseListener<GetSensorSettingBO> listener) {
        return sendRequest(CalverelConstants.AE_GET_SENSOR_SETTING, listener);
    }

    public static void handleGetSensorSettingResult(JSONObject jsonObject, CalverelResponseListener<GetSensorSettingBO> listener) {
        GetSensorSettingBO bo = new GetSensorSettingBO();
        if (!initBaseBO(jsonObject, bo, CalverelConstantsEnum.AE_GET_SENSOR_SETTING, listener)) return;
        bo.resolve(jsonObject);
        listener.onCalverelResponseSuccess(bo);
    }

    public static int setSensorSetting(SetSensorSettingDTO dto, CalverelResponseListener<BaseBO> listener) {
        return sendRequest(dto, listener);
    }

    /**
     * A new write pair copies this shape: a request method that forwards its DTO, and a handler
     * that builds the BO and passes its own CalverelConstantsEnum entry to initBaseBO before
     * resolve and the success call.
     */
    public static void handleSetSensorSettingResult(JSONObject jsonObject, CalverelResponseListener<BaseBO> listener) {
        BaseBO bo = new BaseBO();
        if (!initBaseBO(jsonObject, bo, CalverelConstantsEnum.AE_SET_SENSOR_SETTING, listener)) return;
        bo.resolve(jsonObject);
        listener.onCalverelResponseSuccess(bo);
    }

}
