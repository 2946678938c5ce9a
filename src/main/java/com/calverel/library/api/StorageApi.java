/*
 * Wraps the SD card and storage-setting requests: reading the SD letter and info, locking, setting
 * a password, formatting, and reading or writing the storage setting. Each request method passes
 * either a DTO or a fixed CalverelConstants code, plus the listener, to BaseApi.sendRequest and
 * returns its int result. Each handle...Result method builds a BO and lets initBaseBO check the
 * reply against that request's CalverelConstantsEnum value. Only when that returns true does it
 * resolve the JSON into the BO and pass it to onCalverelResponseSuccess.
 */
package com.calverel.library.api;

import com.calverel.library.constant.CalverelConstants;
import com.calverel.library.enums.CalverelConstantsEnum;
import com.calverel.library.listener.CalverelResponseListener;
import com.calverel.library.model.bo.BaseBO;
import com.calverel.library.model.bo.GetSDInfoBO;
import com.calverel.library.model.bo.GetSDLetterBO;
import com.calverel.library.model.bo.GetStorageSettingBO;
import com.calverel.library.model.dto.FormatSDDTO;
import com.calverel.library.model.dto.GetSDInfoDTO;
import com.calverel.library.model.dto.SetSDLockStatusDTO;
import com.calverel.library.model.dto.SetSDPasswordDTO;
import com.calverel.library.model.dto.SetStorageSettingDTO;

import org.json.JSONObject;

/**
 * 存储管理请求
 *
 */
public class StorageApi extends BaseApi {

    /**
     * 获取SD卡盘符
     */
    public static int getSDLetter(CalverelResponseListener<GetSDLetterBO> listener) {
        // No DTO is needed; the request is identified by the AE_GET_SD_LETTER code alone.
        return sendRequest(CalverelConstants.AE_GET_SD_LETTER, listener);
    }

    public static void handleGetSDLetterResult(JSONObject jsonData,
                                               CalverelResponseListener<GetSDLetterBO> listener) {
        GetSDLetterBO letterBO = new GetSDLetterBO();
        // A false return ends the method, so neither resolve nor onCalverelResponseSuccess runs
        // for this reply.
        if(!initBaseBO(jsonData, letterBO, CalverelConstantsEnum.AE_GET_SD_LETTER, listener)) {
            return;
        }
        letterBO.resolve(jsonData);
        listener.onCalverelResponseSuccess(letterBO);
    }

    /**
     * 获取SD卡信息
     */
    public static int getSDInfo(GetSDInfoDTO getSDInfoDTO,CalverelResponseListener<GetSDInfoBO> listener) {
        // The DTO carries the request parameters and is forwarded as is.
        return sendRequest(getSDInfoDTO, listener);
    }

    public static void handleGetSDInfoResult(JSONObject jsonData,CalverelResponseListener<GetSDInfoBO> listener) {
        // GetSDInfoBO, not the letter BO, is resolved here, matching the listener's type parameter
        // as the success call requires.
        GetSDInfoBO sdInfoBO = new GetSDInfoBO();
        if (!initBaseBO(jsonData, sdInfoBO, CalverelConstantsEnum.AE_GET_SD_INFO, listener)) {
            return;
        }
        sdInfoBO.resolve(jsonData);
        listener.onCalverelResponseSuccess(sdInfoBO);
    }

    /**
     * 设置SD卡加锁状态
     */
    public static int setSDLockStatus(SetSDLockStatusDTO setSDLockStatusDTO,
                                      CalverelResponseListener<GetSDLetterBO> listener) {
        return sendRequest(setSDLockStatusDTO,listener);
    }

    public static void handleSetSDLockStatusResult(JSONObject jsonData,
                                                   CalverelResponseListener<GetSDLetterBO> listener) {
        // The lock, password and format replies all resolve into GetSDLetterBO, as their listeners
        // are typed; only the enum constant passed to initBaseBO tells these three handlers apart.
        GetSDLetterBO letterBO = new GetSDLetterBO();
        if(!initBaseBO(jsonData, letterBO, CalverelConstantsEnum.AE_SET_SD_LOCK_STATUS, listener)) {
            return;
        }
        letterBO.resolve(jsonData);
        listener.onCalverelResponseSuccess(letterBO);
    }

    /**
     * 设置SD卡密码
     */
    public static int setSDPassword(SetSDPasswordDTO setSDPasswordDTO,
                                    CalverelResponseListener<GetSDLetterBO> listener) {
        return sendRequest(setSDPasswordDTO,listener);
    }

    public static void handleSetSDPasswordResult(JSONObject jsonData,
                                                 CalverelResponseListener<GetSDLetterBO> listener) {
        GetSDLetterBO letterBO = new GetSDLetterBO();
        // Checked against AE_SET_SD_PASSWORD; otherwise the body matches the lock-status handler
        // step for step.
        if(!initBaseBO(jsonData, letterBO, CalverelConstantsEnum.AE_SET_SD_PASSWORD, listener)) {
            return;
        }
        letterBO.resolve(jsonData);
        listener.onCalverelResponseSuccess(letterBO);
    }

    /**
     *  SD卡格式化
     */
    public static int formatSD(FormatSDDTO formatSD, CalverelResponseListener<GetSDLetterBO> listener) {
        return sendRequest(formatSD,listener);
    }

    public static void handleFormatSDResult(JSONObject jsonData,
                                                 CalverelResponseListener<GetSDLetterBO> listener) {
        GetSDLetterBO letterBO = new GetSDLetterBO();
        // Checked against AE_FORMAT; the remaining steps match the other GetSDLetterBO handlers.
        if(!initBaseBO(jsonData, letterBO, CalverelConstantsEnum.AE_FORMAT, listener)) {
            return;
        }
        letterBO.resolve(jsonData);
        listener.onCalverelResponseSuccess(letterBO);
    }

    /**
     * 获取存储设置
     */
    public static int getStorageSetting(CalverelResponseListener<GetStorageSettingBO> listener) {
        // Sent as a bare AE_GET_STORAGE_SETTING code with no DTO, so the reply alone carries the
        // settings.
        return sendRequest(CalverelConstants.AE_GET_STORAGE_SETTING, listener);
    }

    public static void handleGetStorageSettingResult(JSONObject jsonData,
                                                      CalverelResponseListener<GetStorageSettingBO> listener) {
        GetStorageSettingBO storageSettingBO = new GetStorageSettingBO();
        if (!initBaseBO(jsonData, storageSettingBO, CalverelConstantsEnum.AE_GET_STORAGE_SETTING, listener)) {
            return;
        }
        storageSettingBO.resolve(jsonData);
        listener.onCalverelResponseSuccess(storageSettingBO);
    }

    /**
     * 设置存储设置
     */
    public static int setStorageSetting(SetStorageSettingDTO setStorageSettingDTO,
                                         CalverelResponseListener<BaseBO> listener) {
        // The new settings travel in the DTO; the handler below resolves the reply into a plain
        // BaseBO.
        return sendRequest(setStorageSettingDTO, listener);
    }

    public static void handleSetStorageSettingResult(JSONObject jsonData,
                                                      CalverelResponseListener<BaseBO> listener) {
        BaseBO baseBO = new BaseBO();
        if(!initBaseBO(jsonData, baseBO, CalverelConstantsEnum.AE_SET_STORAGE_SETTING, listener)) {
            return;
        }
        baseBO.resolve(jsonData);
        // The listener receives a BaseBO, so no storage settings are read back from this reply.
        listener.onCalverelResponseSuccess(baseBO);
    }
}
