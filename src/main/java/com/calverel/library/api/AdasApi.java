/*
 * Sends ADAS-related requests to a device and turns its JSON replies into typed result objects for
 * a caller-supplied listener. Each feature is a pair of static methods: a sender that hands either
 * a DTO or a fixed CalverelConstants command to the inherited sendRequest and returns its status
 * code, and a handler that interprets the reply. Every handler follows the same three steps: build
 * an empty result object, let initBaseBO check the reply against the feature's
 * CalverelConstantsEnum tag, then call resolve and report success. When initBaseBO returns false
 * the handler stops, so success is reported only for replies that pass that check.
 */
package com.calverel.library.api;

import com.calverel.library.constant.CalverelConstants;
import com.calverel.library.enums.CalverelConstantsEnum;
import com.calverel.library.listener.CalverelResponseListener;
import com.calverel.library.model.bo.BaseBO;
import com.calverel.library.model.bo.GetAdasCalibrationBO;
import com.calverel.library.model.bo.GetAdasSettingBO;
import com.calverel.library.model.bo.GetBsdSettingBO;
import com.calverel.library.model.bo.GetCarStatusBO;
import com.calverel.library.model.bo.GetDbaSettingBO;
import com.calverel.library.model.bo.GetFaceInfoBO;
import com.calverel.library.model.bo.GetSpeedCalibrationBO;
import com.calverel.library.model.bo.GetSpeedCalibrationStatusBO;
import com.calverel.library.model.bo.GetVsdSettingBO;
import com.calverel.library.model.dto.ExitSpeedCalibrationDTO;
import com.calverel.library.model.dto.GetAdasSettingDTO;
import com.calverel.library.model.dto.GetBsdSettingDTO;
import com.calverel.library.model.dto.GetDbaSettingDTO;
import com.calverel.library.model.dto.GetFaceInfoDTO;
import com.calverel.library.model.dto.SetAdasCalibrationDTO;
import com.calverel.library.model.dto.SetAdasSettingDTO;
import com.calverel.library.model.dto.SetBsdSettingDTO;
import com.calverel.library.model.dto.SetDbaSettingDTO;
import com.calverel.library.model.dto.SetFaceInfoDTO;
import com.calverel.library.model.dto.SetSpeedCalibrationDTO;
import com.calverel.library.model.dto.SetVsdSettingDTO;
import com.calverel.library.model.dto.StartAdasCalibrationDTO;
import com.calverel.library.model.dto.StartSpeedCalibrationDTO;

import org.json.JSONObject;

/**
 * ADAS部分
 */
public class AdasApi extends BaseApi {

    /**
     * 获取车道偏离预警设置
     *
     * @param getAdasSettingDTO dto
     * @param listener          回调
     * @return 0成功负数异常
     */
    public static int getAdasSetting(GetAdasSettingDTO getAdasSettingDTO, CalverelResponseListener<GetAdasSettingBO> listener) {
        // Returns sendRequest's code unchanged. The reply is not produced here;
        // handleGetAdasSettingResult parses it and delivers the result to a listener.
        return sendRequest(getAdasSettingDTO, listener);
    }

    public static void handleGetAdasSettingResult(JSONObject result, CalverelResponseListener<GetAdasSettingBO> listener) {
        // A fresh result object is created for every reply, so fields from earlier replies never
        // carry over into this one.
        GetAdasSettingBO getAdasSettingBO = new GetAdasSettingBO();
        // The handler stops here when initBaseBO returns false. In that case resolve is skipped
        // and onCalverelResponseSuccess is never called, so any report to the listener on that
        // path can only come from initBaseBO.
        if (!initBaseBO(result, getAdasSettingBO, CalverelConstantsEnum.AE_GET_ADAS_SETTING, listener)) return;
        // resolve runs before the callback, so the listener gets an object already filled from
        // this JSON reply, not an empty one.
        getAdasSettingBO.resolve(result);
        // listener is dereferenced directly, so it must be non-null whenever initBaseBO returns
        // true.
        listener.onCalverelResponseSuccess(getAdasSettingBO);
    }

    /**
     * 设置车道偏离预警设置
     *
     * @param setAdasSettingDTO dto
     * @param listener          回调
     * @return 0成功负数异常
     */
    public static int setAdasSetting(SetAdasSettingDTO setAdasSettingDTO, CalverelResponseListener<BaseBO> listener) {
        // A set command expects only a plain BaseBO back, which is why the listener type here is
        // BaseBO rather than a settings subclass.
        return sendRequest(setAdasSettingDTO, listener);
    }

    /**
     * Uses the same check, resolve and callback steps as the getter handler. Only the base reply
     * fields are read into a plain BaseBO, with AE_SET_ADAS_SETTING as the tag.
     */
    public static void handleSetAdasSettingResult(JSONObject result, CalverelResponseListener<BaseBO> listener) {
        BaseBO baseBO = new BaseBO();
        if (!initBaseBO(result, baseBO, CalverelConstantsEnum.AE_SET_ADAS_SETTING, listener)) return;
        baseBO.resolve(result);
        listener.onCalverelResponseSuccess(baseBO);
    }

    /**
     * 获取ADAS校准结果
     *
     * @param listener 回调
     * @return 0成功负数异常
     */
    public static int getAdasCalibration(CalverelResponseListener<GetAdasCalibrationBO> listener) {
        // Takes no DTO. The request is fully identified by the AE_GET_ADAS_CALIBRATION constant,
        // so the caller supplies no parameters.
        return sendRequest(CalverelConstants.AE_GET_ADAS_CALIBRATION, listener);
    }

    /**
     * The enum tag passed to initBaseBO has the same name as the CalverelConstants value in
     * getAdasCalibration. Keep the two in step when either one changes.
     */
    public static void handleGetAdasCalibrationgResult(JSONObject result, CalverelResponseListener<GetAdasCalibrationBO> listener) {
        GetAdasCalibrationBO getAdasCalibrationBO = new GetAdasCalibrationBO();
        if (!initBaseBO(result, getAdasCalibrationBO, CalverelConstantsEnum.AE_GET_ADAS_CALIBRATION, listener)) return;
        getAdasCalibrationBO.resolve(result);
        listener.onCalverelResponseSuccess(getAdasCalibrationBO);
    }

    /**
     * 设置摄像头车高与摄像头距车头的距离
     *
     * @param setAdasCalibrationDTO dto
     * @param listener              回调
     * @return 0成功负数异常
     */
    public static int setAdasCalibration(SetAdasCalibrationDTO setAdasCalibrationDTO, CalverelResponseListener<BaseBO> listener) {
        // The camera height and the distance to the vehicle front both travel inside the DTO. This
        // method only passes the DTO on.
        return sendRequest(setAdasCalibrationDTO, listener);
    }

    /**
     * The reply is only confirmed and read into a plain BaseBO, so the device sends back no
     * calibration values for the caller.
     */
    public static void handleSetAdasCalibrationgResult(JSONObject result, CalverelResponseListener<BaseBO> listener) {
        BaseBO baseBO = new BaseBO();
        // Returns before resolve when the base check fails, so a failed height and distance update
        // never reaches onCalverelResponseSuccess.
        if (!initBaseBO(result, baseBO, CalverelConstantsEnum.AE_SET_ADAS_CALIBRATION, listener)) return;
        baseBO.resolve(result);
        listener.onCalverelResponseSuccess(baseBO);
    }

    /**
     * 获取货车偏离复合音
     *
     * @param getDbaSettingDTO dto
     * @param listener         回调
     * @return 0成功负数异常
     */
    public static int getDbaSetting(GetDbaSettingDTO getDbaSettingDTO, CalverelResponseListener<GetDbaSettingBO> listener) {
        // The DTO carries the query parameters. The reply type GetDbaSettingBO is fixed by the
        // listener's generic type.
        return sendRequest(getDbaSettingDTO, listener);
    }

    /**
     * Parses the reply for a getDbaSetting request, tagged AE_GET_DBA_SETTING when passed to
     * initBaseBO.
     */
    public static void handleGetDbaSettingResult(JSONObject result, CalverelResponseListener<GetDbaSettingBO> listener) {
        GetDbaSettingBO getDbaSettingBO = new GetDbaSettingBO();
        if (!initBaseBO(result, getDbaSettingBO, CalverelConstantsEnum.AE_GET_DBA_SETTING, listener)) return;
        getDbaSettingBO.resolve(result);
        listener.onCalverelResponseSuccess(getDbaSettingBO);
    }

    /**
     * 设置货车偏离复合音
     *
     * @param setDbaSettingDTO dto
     * @param listener         回调
     * @return 0成功负数异常
     */
    public static int setDbaSetting(SetDbaSettingDTO setDbaSettingDTO, CalverelResponseListener<BaseBO> listener) {
        // Sends the new sound settings held in the DTO and returns the send status, not the
        // device's answer.
        return sendRequest(setDbaSettingDTO, listener);
    }

    /**
     * Confirms the DBA set command with a plain BaseBO.
     */
    public static void handleSetDbaSettingResult(JSONObject result, CalverelResponseListener<BaseBO> listener) {
        BaseBO baseBO = new BaseBO();
        if (!initBaseBO(result, baseBO, CalverelConstantsEnum.AE_SET_DBA_SETTING, listener)) return;
        baseBO.resolve(result);
        listener.onCalverelResponseSuccess(baseBO);
    }

    /**
     * 进入速度校准模式
     *
     * @param listener 回调
     * @return 0成功负数异常
     */
    public static int enterSpeedCalibration(CalverelResponseListener<BaseBO> listener) {
        // Takes no DTO. Entering calibration mode is fully described by the
        // AE_ENTER_SPEED_CALIBRATION constant.
        return sendRequest(CalverelConstants.AE_ENTER_SPEED_CALIBRATION, listener);
    }

    /**
     * The check line wraps the return onto the next line, but the flow matches the other handlers:
     * a failed initBaseBO skips both resolve and the success call.
     */
    public static void handleEnterSpeedCalibrationResult(JSONObject result, CalverelResponseListener<BaseBO> listener) {
        BaseBO baseBO = new BaseBO();
        if (!initBaseBO(result, baseBO, CalverelConstantsEnum.AE_ENTER_SPEED_CALIBRATION, listener))
            return;
        baseBO.resolve(result);
        listener.onCalverelResponseSuccess(baseBO);
    }

    /**
     * 退出速度校准模式
     *
     * @param exitSpeedCalibrationDTO dto
     * @param listener                回调
     * @return 0成功负数异常
     */
    public static int exitSpeedCalibration(ExitSpeedCalibrationDTO exitSpeedCalibrationDTO, CalverelResponseListener<BaseBO> listener) {
        // Unlike enterSpeedCalibration, leaving the mode takes a DTO, so the exit request carries
        // caller-supplied data.
        return sendRequest(exitSpeedCalibrationDTO, listener);
    }

    /**
     * Handles the reply to exitSpeedCalibration, tagged AE_EXIT_SPEED_CALIBRATION.
     */
    public static void handleExitSpeedCalibrationResult(JSONObject result, CalverelResponseListener<BaseBO> listener) {
        BaseBO baseBO = new BaseBO();
        if (!initBaseBO(result, baseBO, CalverelConstantsEnum.AE_EXIT_SPEED_CALIBRATION, listener))
            return;
        baseBO.resolve(result);
        listener.onCalverelResponseSuccess(baseBO);
    }

    /**
     * 开始速度校准
     *
     * @param startSpeedCalibrationDTO dto
     * @param listener                 回调
     * @return 0成功负数异常
     */
    public static int startSpeedCalibration(StartSpeedCalibrationDTO startSpeedCalibrationDTO, CalverelResponseListener<BaseBO> listener) {
        // Starts a calibration run using the values in the DTO. The code does not enforce any
        // ordering between enterSpeedCalibration and this call.
        return sendRequest(startSpeedCalibrationDTO, listener);
    }

    /**
     * Confirms the start of a speed calibration with a plain BaseBO.
     */
    public static void handleStartSpeedCalibrationResult(JSONObject result, CalverelResponseListener<BaseBO> listener) {
        BaseBO baseBO = new BaseBO();
        if (!initBaseBO(result, baseBO, CalverelConstantsEnum.AE_START_SPEED_CALIBRATION, listener))
            return;
        baseBO.resolve(result);
        listener.onCalverelResponseSuccess(baseBO);
    }

    /**
     * 查询速度校准的状态信息
     *
     * @param listener 回调
     * @return 0成功负数异常
     */
    public static int getSpeedCalibrationStatus(CalverelResponseListener<GetSpeedCalibrationStatusBO> listener) {
        // Takes no DTO. It polls the status with the fixed command constant, so it can be called
        // repeatedly with only a listener.
        return sendRequest(CalverelConstants.AE_GET_SPEED_CALIBRATION_STATUS, listener);
    }

    /**
     * Fills a GetSpeedCalibrationStatusBO, so the listener receives status fields rather than just
     * a base acknowledgement.
     */
    public static void handleGetSpeedCalibrationStatusResult(JSONObject result, CalverelResponseListener<GetSpeedCalibrationStatusBO> listener) {
        GetSpeedCalibrationStatusBO getSpeedCalibrationStatusBO = new GetSpeedCalibrationStatusBO();
        if (!initBaseBO(result, getSpeedCalibrationStatusBO, CalverelConstantsEnum.AE_GET_SPEED_CALIBRATION_STATUS, listener))
            return;
        getSpeedCalibrationStatusBO.resolve(result);
        listener.onCalverelResponseSuccess(getSpeedCalibrationStatusBO);
    }

    /**
     * 获取车辆当前的状态信息
     *
     * @param listener 回调
     * @return 0成功负数异常
     */
    public static int getCarStatus(CalverelResponseListener<GetCarStatusBO> listener) {
        // Takes no DTO. The vehicle status is requested with the AE_GET_CAR_STATUS constant alone.
        return sendRequest(CalverelConstants.AE_GET_CAR_STATUS, listener);
    }

    /**
     * Parses the car status reply into a GetCarStatusBO only after initBaseBO accepts it.
     */
    public static void handleGetCarStatusResult(JSONObject result, CalverelResponseListener<GetCarStatusBO> listener) {
        GetCarStatusBO getCarStatusBO = new GetCarStatusBO();
        if (!initBaseBO(result, getCarStatusBO, CalverelConstantsEnum.AE_GET_CAR_STATUS, listener))
            return;
        getCarStatusBO.resolve(result);
        listener.onCalverelResponseSuccess(getCarStatusBO);
    }

    /**
     * 获取碰撞预警仪设置
     *
     * @param listener 回调
     * @return 0成功负数异常
     */
    public static int getVsdSetting(CalverelResponseListener<GetVsdSettingBO> listener) {
        // Takes no DTO, unlike the other settings getters in this class that pass a DTO.
        return sendRequest(CalverelConstants.AE_GET_VSD_SETTING, listener);
    }

    /**
     * Delivers a resolved GetVsdSettingBO, tagged AE_GET_VSD_SETTING.
     */
    public static void handleGetVsdSettingResult(JSONObject result, CalverelResponseListener<GetVsdSettingBO> listener) {
        GetVsdSettingBO getVsdSettingBO = new GetVsdSettingBO();
        if (!initBaseBO(result, getVsdSettingBO, CalverelConstantsEnum.AE_GET_VSD_SETTING, listener))
            return;
        getVsdSettingBO.resolve(result);
        listener.onCalverelResponseSuccess(getVsdSettingBO);
    }

    /**
     * 设置碰撞预警仪设置
     *
     * @param setVsdSettingDTO dto
     * @param listener         回调
     * @return 0成功负数异常
     */
    public static int setVsdSetting(SetVsdSettingDTO setVsdSettingDTO, CalverelResponseListener<BaseBO> listener) {
        // Sends the collision warning settings held in the DTO.
        return sendRequest(setVsdSettingDTO, listener);
    }

    /**
     * Confirms the VSD set command with a plain BaseBO.
     */
    public static void handleSetVsdSettingResult(JSONObject result, CalverelResponseListener<BaseBO> listener) {
        BaseBO baseBO = new BaseBO();
        if (!initBaseBO(result, baseBO, CalverelConstantsEnum.AE_SET_VSD_SETTING, listener))
            return;
        baseBO.resolve(result);
        listener.onCalverelResponseSuccess(baseBO);
    }

    /**
     * 启动ADAS校准功能
     *
     * @param startAdasCalibrationDTO dto
     * @param listener                回调
     * @return 0成功负数异常
     */
    public static int startAdasCalibration(StartAdasCalibrationDTO startAdasCalibrationDTO, CalverelResponseListener<BaseBO> listener) {
        // Takes a DTO, unlike getAdasCalibration, because starting calibration needs
        // caller-supplied parameters.
        return sendRequest(startAdasCalibrationDTO, listener);
    }

    /**
     * Confirms the start of ADAS calibration. The actual results are read separately through
     * getAdasCalibration.
     */
    public static void handleStartAdasCalibrationResult(JSONObject result, CalverelResponseListener<BaseBO> listener) {
        BaseBO baseBO = new BaseBO();
        if (!initBaseBO(result, baseBO, CalverelConstantsEnum.AE_START_ADAS_CALIBRATION, listener))
            return;
        baseBO.resolve(result);
        listener.onCalverelResponseSuccess(baseBO);
    }

    /**
     * 获取速度校准值
     *
     * @param listener 回调
     * @return 0成功负数异常
     */
    public static int getSpeedCalibration(CalverelResponseListener<GetSpeedCalibrationBO> listener) {
        // Takes no DTO. It reads the stored speed calibration value with the fixed command
        // constant.
        return sendRequest(CalverelConstants.AE_GET_SPEED_CALIBRATION, listener);
    }

    /**
     * The local variable is spelled getSpeedCalibrationBo but follows the same check, resolve and
     * callback steps.
     */
    public static void handleGetSpeedCalibrationResult(JSONObject result, CalverelResponseListener<GetSpeedCalibrationBO> listener) {
        GetSpeedCalibrationBO getSpeedCalibrationBo = new GetSpeedCalibrationBO();
        if (!initBaseBO(result, getSpeedCalibrationBo, CalverelConstantsEnum.AE_GET_SPEED_CALIBRATION, listener))
            return;
        getSpeedCalibrationBo.resolve(result);
        listener.onCalverelResponseSuccess(getSpeedCalibrationBo);
    }

    /**
     * 设置速度校准值
     *
     * @param setSpeedCalibrationDTO dto
     * @param listener               回调
     * @return 0成功负数异常
     */
    public static int setSpeedCalibration(SetSpeedCalibrationDTO setSpeedCalibrationDTO, CalverelResponseListener<BaseBO> listener) {
        // Writes the speed calibration value held in the DTO.
        return sendRequest(setSpeedCalibrationDTO, listener);
    }

    /**
     * Confirms the speed calibration set command with a plain BaseBO.
     */
    public static void handleSetSpeedCalibrationResult(JSONObject result, CalverelResponseListener<BaseBO> listener) {
        BaseBO baseBO = new BaseBO();
        if (!initBaseBO(result, baseBO, CalverelConstantsEnum.AE_SET_SPEED_CALIBRATION, listener))
            return;
        baseBO.resolve(result);
        listener.onCalverelResponseSuccess(baseBO);
    }

    /**
     * 启动或是关闭转向灯校准
     *
     * @param listener 回调
     * @return 0成功负数异常
     */
    public static int turnCalibration(CalverelResponseListener<BaseBO> listener) {
        // Takes no parameters, so this request carries no on or off flag. The request is only the
        // AE_TURN_CALIBRATION constant.
        return sendRequest(CalverelConstants.AE_TURN_CALIBRATION, listener);
    }

    /**
     * Handles the turn-signal calibration reply, tagged AE_TURN_CALIBRATION.
     */
    public static void handleTurnCalibrationResult(JSONObject result, CalverelResponseListener<BaseBO> listener) {
        BaseBO baseBO = new BaseBO();
        if (!initBaseBO(result, baseBO, CalverelConstantsEnum.AE_TURN_CALIBRATION, listener))
            return;
        baseBO.resolve(result);
        listener.onCalverelResponseSuccess(baseBO);
    }

    /**
     * 启动或是关闭刹车灯校准
     *
     * @param listener 回调
     * @return 0成功负数异常
     */
    public static int brakeCalibration(CalverelResponseListener<BaseBO> listener) {
        // Like turnCalibration, the brake-light command carries no caller data, only the
        // AE_BRAKE_CALIBRATION constant.
        return sendRequest(CalverelConstants.AE_BRAKE_CALIBRATION, listener);
    }

    /**
     * Confirms the brake-light calibration command with a plain BaseBO.
     */
    public static void handleBrakeCalibrationResult(JSONObject result, CalverelResponseListener<BaseBO> listener) {
        BaseBO baseBO = new BaseBO();
        if (!initBaseBO(result, baseBO, CalverelConstantsEnum.AE_BRAKE_CALIBRATION, listener))
            return;
        baseBO.resolve(result);
        listener.onCalverelResponseSuccess(baseBO);
    }

    /**
     * 获取盲区预警设置
     *
     * @param getBsdSettingDTO dto
     * @param listener         回调
     * @return 0成功负数异常
     */
    public static int getBsdSetting(GetBsdSettingDTO getBsdSettingDTO, CalverelResponseListener<GetBsdSettingBO> listener) {
        // The DTO carries the query parameters for the blind-spot settings.
        return sendRequest(getBsdSettingDTO, listener);
    }

    /**
     * Resolves the blind-spot settings into a GetBsdSettingBO after the initBaseBO check passes.
     */
    public static void handleGetBsdSettingResult(JSONObject result, CalverelResponseListener<GetBsdSettingBO> listener) {
        GetBsdSettingBO getBsdSettingBO = new GetBsdSettingBO();
        if (!initBaseBO(result, getBsdSettingBO, CalverelConstantsEnum.AE_GET_BSD_SETTING, listener))
            return;
        getBsdSettingBO.resolve(result);
        listener.onCalverelResponseSuccess(getBsdSettingBO);
    }

    /**
     * 设置盲区预警
     *
     * @param setBsdSettingDTO dto
     * @param listener         回调
     * @return 0成功负数异常
     */
    public static int setBsdSetting(SetBsdSettingDTO setBsdSettingDTO, CalverelResponseListener<BaseBO> listener) {
        // Sends the blind-spot settings held in the DTO.
        return sendRequest(setBsdSettingDTO, listener);
    }

    /**
     * Confirms the BSD set command with a plain BaseBO.
     */
    public static void handleSetBsdSettingResult(JSONObject result, CalverelResponseListener<BaseBO> listener) {
        BaseBO baseBO = new BaseBO();
        if (!initBaseBO(result, baseBO, CalverelConstantsEnum.AE_SET_BSD_SETTING, listener))
            return;
        baseBO.resolve(result);
        listener.onCalverelResponseSuccess(baseBO);
    }

    /**
     * 获取疲劳检测和预警设置
     *
     * @param getFaceInfoDTO dto
     * @param listener       回调
     * @return 0成功负数异常
     */
    public static int getFaceInfo(GetFaceInfoDTO getFaceInfoDTO, CalverelResponseListener<GetFaceInfoBO> listener) {
        // The DTO carries the query parameters for the fatigue detection settings.
        return sendRequest(getFaceInfoDTO, listener);
    }

    /**
     * Fills a GetFaceInfoBO, tagged AE_GET_FACE_INFO, only when initBaseBO accepts the reply.
     */
    public static void handleGetFaceInfoResult(JSONObject result, CalverelResponseListener<GetFaceInfoBO> listener) {
        GetFaceInfoBO getFaceInfoBO = new GetFaceInfoBO();
        if (!initBaseBO(result, getFaceInfoBO, CalverelConstantsEnum.AE_GET_FACE_INFO, listener))
            return;
        getFaceInfoBO.resolve(result);
        listener.onCalverelResponseSuccess(getFaceInfoBO);
    }

    /**
     * 设置疲劳检测和预警设置
     *
     * @param setFaceInfoDTO dto
     * @param listener       回调
     * @return 0成功负数异常
     */
    public static int setFaceInfo(SetFaceInfoDTO setFaceInfoDTO, CalverelResponseListener<BaseBO> listener) {
        // Sends the fatigue detection settings held in the DTO.
        return sendRequest(setFaceInfoDTO, listener);
    }

    /**
     * Confirms the face-info set command with a plain BaseBO, following the same steps as every
     * other handler here.
     */
    public static void handleSetFaceInfoResult(JSONObject result, CalverelResponseListener<BaseBO> listener) {
        BaseBO baseBO = new BaseBO();
        if (!initBaseBO(result, baseBO, CalverelConstantsEnum.AE_SET_FACE_INFO, listener))
            return;
        baseBO.resolve(result);
        listener.onCalverelResponseSuccess(baseBO);
    }

}
