/*
 * Static pairs of calls ask the calverel for file lists, counts, total file time, monthly record
 * status and record days, and delete, lock or unlock files. Each call then turns the reply back
 * into a typed result. A request goes out through BaseApi.sendRequest, either as a caller-built
 * DTO or, for the two queries without input, as a bare CalverelConstants value. Its handler later
 * takes the reply JSONObject and a listener typed for the same BO. Every handler builds a new BO,
 * has BaseApi.initBaseBO check the reply against one CalverelConstantsEnum value, and then
 * resolves the BO and delivers it. FileApi declares no fields, so a request and its handler are
 * tied only by that enum value and the listener's BO type.
 */
package com.calverel.library.api;

import com.calverel.library.constant.CalverelConstants;
import com.calverel.library.enums.CalverelConstantsEnum;
import com.calverel.library.listener.CalverelResponseListener;
import com.calverel.library.model.bo.BaseBO;
import com.calverel.library.model.bo.GetMediaFileListBO;
import com.calverel.library.model.bo.GetRecordDaysBO;
import com.calverel.library.model.bo.GetRecordStatusByMonthBO;
import com.calverel.library.model.bo.GetTotalFileTimeBO;
import com.calverel.library.model.bo.GetTotalNumBO;
import com.calverel.library.model.bo.GetVideoFileListByTimeBO;
import com.calverel.library.model.dto.DeleteFileDTO;
import com.calverel.library.model.dto.GetImageFileListDTO;
import com.calverel.library.model.dto.GetMediaFileListDTO;
import com.calverel.library.model.dto.GetRecordDaysDTO;
import com.calverel.library.model.dto.GetRecordStatusByMonthDTO;
import com.calverel.library.model.dto.GetVideoFileListByTimeDTO;
import com.calverel.library.model.dto.GetVideoFileListDTO;
import com.calverel.library.model.dto.LockFileDTO;
import com.calverel.library.model.dto.UnlockFileDTO;

import org.json.JSONObject;

/**
 * Static request and reply pairs for files kept on the calverel. Each request method hands its DTO
 * or message ID to BaseApi.sendRequest and returns that call's int unchanged. The matching
 * handle...Result method turns the reply JSON into a BO for a listener of the same generic type,
 * so a pair must keep its BO type in step.
 */
public class FileApi {

    /**
     * Sends the caller's GetVideoFileListDTO as built, without setting a message ID.
     * getAudioFileList below is different: it writes one into its DTO before sending.
     */
    public static int getVideoFileList(GetVideoFileListDTO getVideoFileListDTO,
                                       CalverelResponseListener<GetMediaFileListBO> calverelResponseListener) {
        return BaseApi.sendRequest(getVideoFileListDTO, calverelResponseListener);
    }

    /**
     * Runs once per video list reply. A new GetMediaFileListBO is made each time, so no result
     * object is shared between replies.
     */
    public static void handleGetVideoFileListResult(JSONObject jsonObject,
                                                    CalverelResponseListener<GetMediaFileListBO> calverelResponseListener) {
        GetMediaFileListBO getMediaFileListBO = new GetMediaFileListBO();
        // Only a true result from initBaseBO lets the reply go on to resolve and the success
        // callback. On false the handler returns at once, so onCalverelResponseSuccess is never
        // called for that reply.
        if (!BaseApi.initBaseBO(jsonObject, getMediaFileListBO, CalverelConstantsEnum.AE_GET_VIDEO_FILE_LIST,
                calverelResponseListener)) {
            return;
        }

        // resolve reads the reply into the BO before the success callback. The listener therefore
        // only ever receives a BO whose fields come from this reply.
        getMediaFileListBO.resolve(jsonObject);
        calverelResponseListener.onCalverelResponseSuccess(getMediaFileListBO);
    }

    /**
     * Nothing here sets a message ID, so this request relies on what GetImageFileListDTO itself
     * carries. The result type is the shared GetMediaFileListBO, so one listener type serves
     * video, image and audio lists.
     */
    public static int getImageFileList(GetImageFileListDTO getImageFileListDTO,
                                       CalverelResponseListener<GetMediaFileListBO> calverelResponseListener) {
        return BaseApi.sendRequest(getImageFileListDTO, calverelResponseListener);
    }

    public static void handleGetImageFileListResult(JSONObject jsonObject,
                                                    CalverelResponseListener<GetMediaFileListBO> calverelResponseListener) {
        GetMediaFileListBO getMediaFileListBO = new GetMediaFileListBO();
        // This is the same BO type as the video list. Only the CalverelConstantsEnum value differs,
        // and it has to be the one for the image list reply.
        if (!BaseApi.initBaseBO(jsonObject, getMediaFileListBO, CalverelConstantsEnum.AE_GET_IMAGE_FILE_LIST,
                calverelResponseListener)) {
            return;
        }

        getMediaFileListBO.resolve(jsonObject);
        calverelResponseListener.onCalverelResponseSuccess(getMediaFileListBO);
    }

    /**
     * The shared GetMediaFileListDTO type is taken here rather than a dedicated one, so the ID
     * 2303 is written into it. The caller's object keeps that ID after the call, and reusing it
     * for another request needs the ID set again.
     */
    public static int getAudioFileList(GetMediaFileListDTO getAudioFileListDTO,
                                       CalverelResponseListener<GetMediaFileListBO> calverelResponseListener) {
        getAudioFileListDTO.setMsgID(2303);
        return BaseApi.sendRequest(getAudioFileListDTO, calverelResponseListener);
    }

    /**
     * Differs from the video and image handlers only in the enum value given to initBaseBO. That
     * value has to stay AE_GET_AUDIO_FILE_LIST for this reply to be accepted here.
     */
    public static void handleGetAudioFileListResult(JSONObject jsonObject,
                                                    CalverelResponseListener<GetMediaFileListBO> calverelResponseListener) {
        GetMediaFileListBO getMediaFileListBO = new GetMediaFileListBO();
        if (!BaseApi.initBaseBO(jsonObject, getMediaFileListBO, CalverelConstantsEnum.AE_GET_AUDIO_FILE_LIST,
                calverelResponseListener)) {
            return;
        }

        getMediaFileListBO.resolve(jsonObject);
        calverelResponseListener.onCalverelResponseSuccess(getMediaFileListBO);
    }

    /**
     * Delete, lock and unlock all report back through a plain BaseBO rather than a result type of
     * their own.
     */
    public static int deleteFile(DeleteFileDTO deleteFileDTO, CalverelResponseListener<BaseBO> calverelResponseListener) {
        return BaseApi.sendRequest(deleteFileDTO, calverelResponseListener);
    }

    public static void handleDeleteFileResult(JSONObject jsonObject, CalverelResponseListener<BaseBO> calverelResponseListener) {
        BaseBO baseBO = new BaseBO();
        if (!BaseApi.initBaseBO(jsonObject, baseBO, CalverelConstantsEnum.AE_DELETE_FILE,
                calverelResponseListener)) {
            return;
        }

        // The plain BaseBO is still resolved before delivery, so the listener gets whatever fields
        // BaseBO reads from the reply.
        baseBO.resolve(jsonObject);
        calverelResponseListener.onCalverelResponseSuccess(baseBO);
    }

    /**
     * No DTO is taken. The request is named only by the CalverelConstants.AE_GET_TOTAL_NUM value,
     * so the caller has nothing to fill in. getTotalFileTime works the same way.
     */
    public static int getTotalNum(CalverelResponseListener<GetTotalNumBO> calverelResponseListener) {
        return BaseApi.sendRequest(CalverelConstants.AE_GET_TOTAL_NUM, calverelResponseListener);
    }

    public static void handleGetTotalNumResult(JSONObject jsonObject,
                                               CalverelResponseListener<GetTotalNumBO> calverelResponseListener) {
        GetTotalNumBO getTotalNumBO = new GetTotalNumBO();
        // The reply is checked against the CalverelConstantsEnum constant of the same name as the
        // CalverelConstants value used when sending.
        if (!BaseApi.initBaseBO(jsonObject, getTotalNumBO, CalverelConstantsEnum.AE_GET_TOTAL_NUM,
                calverelResponseListener)) {
            return;
        }

        getTotalNumBO.resolve(jsonObject);
        calverelResponseListener.onCalverelResponseSuccess(getTotalNumBO);
    }

    /**
     * The caller's GetRecordStatusByMonthDTO is passed on unchanged. The result comes back as
     * GetRecordStatusByMonthBO, a type used by no other pair in FileApi.
     */
    public static int getRecordStatusByMonth(GetRecordStatusByMonthDTO getRecordStatusByMonthDTO,
                                             CalverelResponseListener<GetRecordStatusByMonthBO> calverelResponseListener) {
        return BaseApi.sendRequest(getRecordStatusByMonthDTO, calverelResponseListener);
    }

    public static void handleGetRecordStatusByMonthResult(JSONObject jsonObject,
                                                          CalverelResponseListener<GetRecordStatusByMonthBO> calverelResponseListener) {
        GetRecordStatusByMonthBO getRecordStatusByMonthBO = new GetRecordStatusByMonthBO();
        if (!BaseApi.initBaseBO(jsonObject, getRecordStatusByMonthBO,
                CalverelConstantsEnum.AE_GET_RECORD_STATUS_BY_MONTH, calverelResponseListener)) {
            return;
        }

        getRecordStatusByMonthBO.resolve(jsonObject);
        calverelResponseListener.onCalverelResponseSuccess(getRecordStatusByMonthBO);
    }

    /**
     * lockFile and unlockFile use separate DTO types. Their handlers pass separate enum values,
     * AE_LOCK_MEDIA_FILE and AE_UNLOCK_MEDIA_FILE, to initBaseBO.
     */
    public static int lockFile(LockFileDTO lockFileDTO, CalverelResponseListener<BaseBO> calverelResponseListener) {
        return BaseApi.sendRequest(lockFileDTO, calverelResponseListener);
    }

    public static void handleLockFileResult(JSONObject jsonObject, CalverelResponseListener<BaseBO> calverelResponseListener) {
        BaseBO baseBO = new BaseBO();
        // Must stay the lock value. Swapping it with the unlock handler's would make each handler
        // check replies for the other action.
        if (!BaseApi.initBaseBO(jsonObject, baseBO, CalverelConstantsEnum.AE_LOCK_MEDIA_FILE,
                calverelResponseListener)) {
            return;
        }

        baseBO.resolve(jsonObject);
        calverelResponseListener.onCalverelResponseSuccess(baseBO);
    }

    public static int unlockFile(UnlockFileDTO unlockFileDTO, CalverelResponseListener<BaseBO> calverelResponseListener) {
        return BaseApi.sendRequest(unlockFileDTO, calverelResponseListener);
    }

    public static void handleUnlockFileResult(JSONObject jsonObject, CalverelResponseListener<BaseBO> calverelResponseListener) {
        BaseBO baseBO = new BaseBO();
        if (!BaseApi.initBaseBO(jsonObject, baseBO, CalverelConstantsEnum.AE_UNLOCK_MEDIA_FILE,
                calverelResponseListener)) {
            return;
        }

        baseBO.resolve(jsonObject);
        calverelResponseListener.onCalverelResponseSuccess(baseBO);
    }

    /**
     * Like getTotalNum, this is sent from a bare constant with no caller input. Its reply is
     * delivered as GetTotalFileTimeBO.
     */
    public static int getTotalFileTime(CalverelResponseListener<GetTotalFileTimeBO> calverelResponseListener) {
        return BaseApi.sendRequest(CalverelConstants.AE_GET_TOTAL_FILE_TIME, calverelResponseListener);
    }

    public static void handleGetTotalFileTimeResult(JSONObject jsonObject,
                                                    CalverelResponseListener<GetTotalFileTimeBO> calverelResponseListener) {
        GetTotalFileTimeBO getTotalFileTimeBO = new GetTotalFileTimeBO();
        if (!BaseApi.initBaseBO(jsonObject, getTotalFileTimeBO, CalverelConstantsEnum.AE_GET_TOTAL_FILE_TIME,
                calverelResponseListener)) {
            return;
        }

        getTotalFileTimeBO.resolve(jsonObject);
        calverelResponseListener.onCalverelResponseSuccess(getTotalFileTimeBO);
    }

    /**
     * Uses its own GetVideoFileListByTimeBO instead of GetMediaFileListBO, so a listener for the
     * plain video list cannot be passed here.
     */
    public static int getVideoFileListByTime(GetVideoFileListByTimeDTO getVideoFileListByTimeDTO,
                                             CalverelResponseListener<GetVideoFileListByTimeBO> calverelResponseListener) {
        return BaseApi.sendRequest(getVideoFileListByTimeDTO, calverelResponseListener);
    }

    public static void handleGetVideoFileListByTimeResult(JSONObject jsonObject,
                                                          CalverelResponseListener<GetVideoFileListByTimeBO> calverelResponseListener) {
        GetVideoFileListByTimeBO getVideoFileListByTimeBO = new GetVideoFileListByTimeBO();
        if (!BaseApi.initBaseBO(jsonObject, getVideoFileListByTimeBO,
                CalverelConstantsEnum.AE_GET_VIDEO_FILE_LIST_BY_TIME, calverelResponseListener)) {
            return;
        }

        getVideoFileListByTimeBO.resolve(jsonObject);
        calverelResponseListener.onCalverelResponseSuccess(getVideoFileListByTimeBO);
    }

    /**
     * The caller's GetRecordDaysDTO is sent as built. The result arrives as GetRecordDaysBO
     * through handleGetRecordDaysResult.
     */
    public static int getRecordDays(GetRecordDaysDTO getRecordDaysDTO,
                                    CalverelResponseListener<GetRecordDaysBO> calverelResponseListener) {
        return BaseApi.sendRequest(getRecordDaysDTO, calverelResponseListener);
    }

    public static void handleGetRecordDaysResult(JSONObject jsonObject,
                                                 CalverelResponseListener<GetRecordDaysBO> calverelResponseListener) {
        GetRecordDaysBO getRecordDaysBO = new GetRecordDaysBO();
        // On a false check the handler stops here, so GetRecordDaysBO is neither resolved nor
        // delivered.
        if (!BaseApi.initBaseBO(jsonObject, getRecordDaysBO, CalverelConstantsEnum.AE_GET_RECORD_DAYS,
                calverelResponseListener)) {
            return;
        }

        getRecordDaysBO.resolve(jsonObject);
        calverelResponseListener.onCalverelResponseSuccess(getRecordDaysBO);
    }

}
