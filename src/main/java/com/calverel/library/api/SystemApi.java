/*
 * Sends device-wide system commands (reset to defaults, reboot, shutdown, startup, upgrade,
 * factory test) plus upgrade-path and storage-setting queries, and turns each reply into a BO.
 * Requests without parameters pass a CalverelConstants code to BaseApi.sendRequest, while upgrade
 * and setStorageSetting pass a DTO. Every request method returns sendRequest's int result
 * unchanged. Each reply goes through a handle...Result method that checks it with initBaseBO
 * against a CalverelConstantsEnum value before resolving it.
 */
package com.calverel.library.api;

import com.calverel.library.constant.CalverelConstants;
import com.calverel.library.enums.CalverelConstantsEnum;
import com.calverel.library.listener.CalverelResponseListener;
import com.calverel.library.model.bo.BaseBO;
import com.calverel.library.model.bo.GetStorageSettingBO;
import com.calverel.library.model.bo.GetUpgradeFilePathBO;
import com.calverel.library.model.dto.SetStorageSettingDTO;
import com.calverel.library.model.dto.UpgradeDTO;

import org.json.JSONObject;

/**
 * 系统管理请求
 *
 */
public class SystemApi extends BaseApi {


    /**
     * 系统恢复默认设置
     */
    public static int resetDefault(CalverelResponseListener<BaseBO> listener) {
        // No parameters are sent; the AE_RESET_DEFAULT code alone identifies the command.
        return sendRequest(CalverelConstants.AE_RESET_DEFAULT, listener);
    }

    /**
     * Every handler here keeps one order: build the BO, pass it to initBaseBO, then resolve and
     * report success. A false return from initBaseBO ends the method before resolve and before
     * onCalverelResponseSuccess.
     */
    public static void handleResetDefaultResult(JSONObject jsonData,
                                                CalverelResponseListener<BaseBO> listener) {
        BaseBO baseBO = new BaseBO();
        if(!initBaseBO(jsonData, baseBO, CalverelConstantsEnum.AE_RESET_DEFAULT, listener)) {
            return;
        }
        baseBO.resolve(jsonData);
        listener.onCalverelResponseSuccess(baseBO);
    }

    /**
     * 系统重启
     */
    public static int rebootSystem(CalverelResponseListener<BaseBO> listener) {
        // Returns sendRequest's int unchanged; the method itself neither waits for nor inspects
        // the reply, which arrives through handleRebootSystemResult.
        return sendRequest(CalverelConstants.AE_REBOOT_SYSTEM, listener);
    }

    public static void handleRebootSystemResult(JSONObject jsonData,
                                                CalverelResponseListener<BaseBO> listener) {
        BaseBO baseBO = new BaseBO();
        // Keep this enum value paired with the AE_REBOOT_SYSTEM code that rebootSystem sends, so
        // the reply is checked under the same request.
        if(!initBaseBO(jsonData, baseBO, CalverelConstantsEnum.AE_REBOOT_SYSTEM, listener)) {
            return;
        }
        baseBO.resolve(jsonData);
        listener.onCalverelResponseSuccess(baseBO);
    }

    /**
     * 系统关机
     */
    public static int shutdownSystem(CalverelResponseListener<BaseBO> listener) {
        // Like reboot, shutdown is a bare command code whose reply is a plain BaseBO.
        return sendRequest(CalverelConstants.AE_SHUTDOWN_SYSTEM, listener);
    }

    public static void handleShutdownSystemResult(JSONObject jsonData,
                                                 CalverelResponseListener<BaseBO> listener) {
        BaseBO baseBO = new BaseBO();
        if(!initBaseBO(jsonData, baseBO, CalverelConstantsEnum.AE_SHUTDOWN_SYSTEM, listener)) {
            return;
        }
        baseBO.resolve(jsonData);
        listener.onCalverelResponseSuccess(baseBO);
    }

    /**
     *  系统升级
     */
    public static int upgrade(UpgradeDTO upgradeDTO, CalverelResponseListener<BaseBO> listener) {
        // upgradeDTO holds the upgrade parameters; the reply is resolved only into BaseBO fields.
        return sendRequest(upgradeDTO, listener);
    }

    public static void handleUpgradeResult(JSONObject jsonData,
                                             CalverelResponseListener<BaseBO> listener) {
        BaseBO baseBO = new BaseBO();
        if(!initBaseBO(jsonData, baseBO, CalverelConstantsEnum.AE_UPGRADE, listener)) {
            return;
        }
        baseBO.resolve(jsonData);
        listener.onCalverelResponseSuccess(baseBO);
    }

    /**
     *  获取待升级文件路径
     */
    public static int getUpgradeFilePath(CalverelResponseListener<GetUpgradeFilePathBO> listener) {
        // A query without parameters; the handler below resolves its reply into
        // GetUpgradeFilePathBO.
        return sendRequest(CalverelConstants.AE_GET_UPGRADE_FILE_PATH, listener);
    }

    public static void handleGetUpgradeFilePathResult(JSONObject jsonData,
                                           CalverelResponseListener<GetUpgradeFilePathBO> listener) {
        GetUpgradeFilePathBO filePathBO = new GetUpgradeFilePathBO();
        // The BO built here must be a GetUpgradeFilePathBO to match the listener's type parameter,
        // or the success call below would not compile.
        if(!initBaseBO(jsonData, filePathBO, CalverelConstantsEnum.AE_GET_UPGRADE_FILE_PATH, listener)) {
            return;
        }
        filePathBO.resolve(jsonData);
        listener.onCalverelResponseSuccess(filePathBO);
    }

    /**
     * 获取存储设置
     */
    public static int getStorageSetting(CalverelResponseListener<GetStorageSettingBO> listener) {
        // Uses the same constant and listener type as StorageApi.getStorageSetting, so both
        // classes send the same request.
        return sendRequest(CalverelConstants.AE_GET_STORAGE_SETTING, listener);
    }

    public static void handleGetStorageSettingResult(JSONObject jsonData,
                                                     CalverelResponseListener<GetStorageSettingBO> listener) {
        GetStorageSettingBO storageSettingBO = new GetStorageSettingBO();
        // Checked against AE_GET_STORAGE_SETTING, the same enum value StorageApi's handler uses
        // for this reply.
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
        // Forwards the DTO exactly as StorageApi.setStorageSetting does.
        return sendRequest(setStorageSettingDTO, listener);
    }

    public static void handleSetStorageSettingResult(JSONObject jsonData,
                                                     CalverelResponseListener<BaseBO> listener) {
        BaseBO baseBO = new BaseBO();
        if(!initBaseBO(jsonData, baseBO, CalverelConstantsEnum.AE_SET_STORAGE_SETTING, listener)) {
            return;
        }
        baseBO.resolve(jsonData);
        listener.onCalverelResponseSuccess(baseBO);
    }

    /**
     * 系统开机
     */
    public static int startupSystem(CalverelResponseListener<BaseBO> listener) {
        // Startup sends its own AE_STARTUP_SYSTEM code and, like the other power commands, gets a
        // plain BaseBO back.
        return sendRequest(CalverelConstants.AE_STARTUP_SYSTEM, listener);
    }

    public static void handleStartupSystemResult(JSONObject jsonData,
                                             CalverelResponseListener<BaseBO> listener) {
        BaseBO baseBO = new BaseBO();
        if(!initBaseBO(jsonData, baseBO, CalverelConstantsEnum.AE_STARTUP_SYSTEM, listener)) {
            return;
        }
        baseBO.resolve(jsonData);
        listener.onCalverelResponseSuccess(baseBO);
    }

    /**
     * 开始工厂测试
     */
    public static int startFactoryTest(CalverelResponseListener<BaseBO> listener) {
        // Starts the factory test with a bare AE_START_FACTORY_TEST code and no parameters.
        return sendRequest(CalverelConstants.AE_START_FACTORY_TEST, listener);
    }

    public static void handleStartFactoryTestResult(JSONObject jsonData,
                                                 CalverelResponseListener<BaseBO> listener) {
        BaseBO baseBO = new BaseBO();
        if(!initBaseBO(jsonData, baseBO, CalverelConstantsEnum.AE_START_FACTORY_TEST, listener)) {
            return;
        }
        baseBO.resolve(jsonData);
        listener.onCalverelResponseSuccess(baseBO);
    }

    /**
     * Checks the reply against AE_UPLOAD_LOG and, on a true return from initBaseBO, reports a
     * plain BaseBO.
     */
    public static void handleUploadLogResult(JSONObject jsonData,CalverelResponseListener<BaseBO> listener) {
        BaseBO baseBO = new BaseBO();
        if(!initBaseBO(jsonData, baseBO, CalverelConstantsEnum.AE_UPLOAD_LOG, listener)) {
            return;
        }
        baseBO.resolve(jsonData);
        listener.onCalverelResponseSuccess(baseBO);
    }
}
