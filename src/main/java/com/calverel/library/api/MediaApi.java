/*
 * Static request and reply pairs drive channel actions: starting and stopping normal, event and
 * audio recording, preview, playback and audio, taking a photo, and setting a record lock status.
 * Each request method passes a DTO or a CalverelConstants value to BaseApi.sendRequest and returns
 * its int. Each handle...Result method creates a new BO, checks the reply with BaseApi.initBaseBO
 * against one CalverelConstantsEnum value, then resolves the BO and passes it to the listener's
 * success callback. Four stop calls take the shared BaseChannelDTO type and write a fixed message
 * ID into it before sending. Most replies come back as BaseChannelBO; preview and playback starts
 * have their own BO types. MediaApi declares no fields.
 */
package com.calverel.library.api;

import com.calverel.library.constant.CalverelConstants;
import com.calverel.library.enums.CalverelConstantsEnum;
import com.calverel.library.listener.CalverelResponseListener;
import com.calverel.library.model.bo.BaseBO;
import com.calverel.library.model.bo.BaseChannelBO;
import com.calverel.library.model.bo.StartPlaybackBO;
import com.calverel.library.model.bo.StartPreviewBO;
import com.calverel.library.model.dto.BaseChannelDTO;
import com.calverel.library.model.dto.EventRecordStartDTO;
import com.calverel.library.model.dto.SetRecordLockStatusDTO;
import com.calverel.library.model.dto.StartAudioDTO;
import com.calverel.library.model.dto.StartAudioRecordDTO;
import com.calverel.library.model.dto.StartPlaybackDTO;
import com.calverel.library.model.dto.StartPreviewDTO;
import com.calverel.library.model.dto.StartRecordDTO;
import com.calverel.library.model.dto.TakePhotoDTO;

import org.json.JSONObject;

public class MediaApi extends BaseApi {

    /**
     * Nothing here sets a message ID, so the request relies on what StartRecordDTO carries.
     * stopRecord below works differently because its DTO type is shared.
     */
    public static int startRecord(StartRecordDTO startRecordDTO,
                                  CalverelResponseListener<BaseChannelBO> calverelResponseListener) {
        return BaseApi.sendRequest(startRecordDTO, calverelResponseListener);
    }

    public static void handleStartRecordResult(JSONObject jsonObject,
                                               CalverelResponseListener<BaseChannelBO> calverelResponseListener) {
        BaseChannelBO baseChannelBO = new BaseChannelBO();
        // Start and stop record replies both read into BaseChannelBO. The CalverelConstantsEnum
        // value is the only thing that ties this handler to the start reply.
        if (!BaseApi.initBaseBO(jsonObject, baseChannelBO, CalverelConstantsEnum.AE_RECORD_START,
                calverelResponseListener)) {
            return;
        }

        baseChannelBO.resolve(jsonObject);
        calverelResponseListener.onCalverelResponseSuccess(baseChannelBO);
    }

    /**
     * BaseChannelDTO is taken by stopRecord, stopAudioRecord, stopPreview and stopAudio, so the ID
     * written here is what marks this request. The caller's object keeps 202 afterwards. Passing
     * the same object to another stop method still works only because each of them sets its own ID
     * first.
     */
    public static int stopRecord(BaseChannelDTO baseChannelDTO,
                                 CalverelResponseListener<BaseChannelBO> calverelResponseListener) {
        baseChannelDTO.setMsgID(202);
        return BaseApi.sendRequest(baseChannelDTO, calverelResponseListener);
    }

    public static void handleStopRecordResult(JSONObject jsonObject,
                                              CalverelResponseListener<BaseChannelBO> calverelResponseListener) {
        BaseChannelBO baseChannelBO = new BaseChannelBO();
        if (!BaseApi.initBaseBO(jsonObject, baseChannelBO, CalverelConstantsEnum.AE_RECORD_STOP,
                calverelResponseListener)) {
            return;
        }

        baseChannelBO.resolve(jsonObject);
        calverelResponseListener.onCalverelResponseSuccess(baseChannelBO);
    }

    /**
     * Event recording has its own DTO, but it shares BaseChannelBO with the other record calls.
     * Its reply is told apart only by AE_EVENT_RECORD_START in the handler.
     */
    public static int startEventRecord(EventRecordStartDTO eventRecordStartDTO,
                                       CalverelResponseListener<BaseChannelBO> calverelResponseListener) {
        return BaseApi.sendRequest(eventRecordStartDTO, calverelResponseListener);
    }

    public static void handleStartEventRecordResult(JSONObject jsonObject,
                                                    CalverelResponseListener<BaseChannelBO> calverelResponseListener) {
        BaseChannelBO baseChannelBO = new BaseChannelBO();
        if (!BaseApi.initBaseBO(jsonObject, baseChannelBO, CalverelConstantsEnum.AE_EVENT_RECORD_START,
                calverelResponseListener)) {
            return;
        }

        baseChannelBO.resolve(jsonObject);
        calverelResponseListener.onCalverelResponseSuccess(baseChannelBO);
    }

    /**
     * Audio recording follows the same shape as normal recording: a dedicated DTO to start, and
     * the shared BaseChannelDTO with an ID set in the method to stop.
     */
    public static int startAudioRecord(StartAudioRecordDTO startAudioRecordDTO,
                                       CalverelResponseListener<BaseChannelBO> calverelResponseListener) {
        return BaseApi.sendRequest(startAudioRecordDTO, calverelResponseListener);
    }

    public static void handleStartAudioRecordResult(JSONObject jsonObject,
                                                    CalverelResponseListener<BaseChannelBO> calverelResponseListener) {
        BaseChannelBO baseChannelBO = new BaseChannelBO();
        if (!BaseApi.initBaseBO(jsonObject, baseChannelBO, CalverelConstantsEnum.AE_AUDIO_RECORD_START,
                calverelResponseListener)) {
            return;
        }

        baseChannelBO.resolve(jsonObject);
        calverelResponseListener.onCalverelResponseSuccess(baseChannelBO);
    }

    /**
     * Sets 205 on the caller's BaseChannelDTO before sending, which overwrites any ID left from an
     * earlier stop call on the same object.
     */
    public static int stopAudioRecord(BaseChannelDTO baseChannelDTO,
                                      CalverelResponseListener<BaseChannelBO> calverelResponseListener) {
        baseChannelDTO.setMsgID(205);
        return BaseApi.sendRequest(baseChannelDTO, calverelResponseListener);
    }

    public static void handleStopAudioRecordResult(JSONObject jsonObject,
                                                   CalverelResponseListener<BaseChannelBO> calverelResponseListener) {
        BaseChannelBO baseChannelBO = new BaseChannelBO();
        if (!BaseApi.initBaseBO(jsonObject, baseChannelBO, CalverelConstantsEnum.AE_AUDIO_RECORD_STOP,
                calverelResponseListener)) {
            return;
        }

        baseChannelBO.resolve(jsonObject);
        calverelResponseListener.onCalverelResponseSuccess(baseChannelBO);
    }

    /**
     * Preview start delivers StartPreviewBO, not BaseChannelBO, so its listener type differs from
     * the one stopPreview expects.
     */
    public static int startPreview(StartPreviewDTO startPreviewDTO,
                            CalverelResponseListener<StartPreviewBO> calverelResponseListener) {
        return BaseApi.sendRequest(startPreviewDTO, calverelResponseListener);
    }

    public static void handleStartPreviewResult(JSONObject jsonObject,
                                         CalverelResponseListener<StartPreviewBO> calverelResponseListener) {
        StartPreviewBO startPreviewBO = new StartPreviewBO();
        if (!BaseApi.initBaseBO(jsonObject, startPreviewBO, CalverelConstantsEnum.AE_START_PREVIEW, calverelResponseListener)) {
            return;
        }

        startPreviewBO.resolve(jsonObject);
        calverelResponseListener.onCalverelResponseSuccess(startPreviewBO);
    }

    /**
     * Writes 2502 into the shared BaseChannelDTO. The reply is checked against AE_STOP_PREVIEW and
     * delivered as BaseChannelBO.
     */
    public static int stopPreview(BaseChannelDTO baseChannelDTO,
                           CalverelResponseListener<BaseChannelBO> calverelResponseListener) {
        baseChannelDTO.setMsgID(2502);
        return BaseApi.sendRequest(baseChannelDTO, calverelResponseListener);
    }

    public static void handleStopPreviewResult(JSONObject jsonObject,
                                        CalverelResponseListener<BaseChannelBO> calverelResponseListener) {
        BaseChannelBO baseChannelBO = new BaseChannelBO();
        if (!BaseApi.initBaseBO(jsonObject, baseChannelBO, CalverelConstantsEnum.AE_STOP_PREVIEW, calverelResponseListener)) {
            return;
        }

        baseChannelBO.resolve(jsonObject);
        calverelResponseListener.onCalverelResponseSuccess(baseChannelBO);
    }

    /**
     * Playback start takes its own StartPlaybackDTO and returns results through StartPlaybackBO.
     */
    public static int startPlayback(StartPlaybackDTO startPlaybackDTO,
                             CalverelResponseListener<StartPlaybackBO> calverelResponseListener) {
        return BaseApi.sendRequest(startPlaybackDTO, calverelResponseListener);
    }

    public static void handleStartPlaybackResult(JSONObject jsonObject,
                                          CalverelResponseListener<StartPlaybackBO> calverelResponseListener) {
        StartPlaybackBO startPlaybackBO = new StartPlaybackBO();
        if (!BaseApi.initBaseBO(jsonObject, startPlaybackBO, CalverelConstantsEnum.AE_START_PLAYBACK,
                calverelResponseListener)) {
            return;
        }

        startPlaybackBO.resolve(jsonObject);
        calverelResponseListener.onCalverelResponseSuccess(startPlaybackBO);
    }

    /**
     * Stopping playback takes neither a DTO nor a channel, only the AE_STOP_PLAYBACK constant.
     * This call has no way to name one channel, unlike stopPreview or stopAudio.
     */
    public static int stopPlayback(CalverelResponseListener<BaseBO> calverelResponseListener) {
        return BaseApi.sendRequest(CalverelConstants.AE_STOP_PLAYBACK, calverelResponseListener);
    }

    public static void handleStopPlaybackResult(JSONObject jsonObject,
                                         CalverelResponseListener<BaseBO> calverelResponseListener) {
        // The only handler in MediaApi where both the BO and the listener are a plain BaseBO.
        BaseBO baseBO = new BaseBO();
        if (!BaseApi.initBaseBO(jsonObject, baseBO, CalverelConstantsEnum.AE_STOP_PLAYBACK,
                calverelResponseListener)) {
            return;
        }

        baseBO.resolve(jsonObject);
        calverelResponseListener.onCalverelResponseSuccess(baseBO);
    }

    /**
     * The caller's StartAudioDTO is sent as built. Its reply shares BaseChannelBO with
     * stopAudio's, so one listener type can serve both.
     */
    public static int startAudio(StartAudioDTO startAudioDTO,
                          CalverelResponseListener<BaseChannelBO> calverelResponseListener) {
        return BaseApi.sendRequest(startAudioDTO, calverelResponseListener);
    }

    public static void handleStartAudioResult(JSONObject jsonObject,
                                              CalverelResponseListener<BaseChannelBO> calverelResponseListener) {
        BaseChannelBO baseChannelBO = new BaseChannelBO();
        if (!BaseApi.initBaseBO(jsonObject, baseChannelBO, CalverelConstantsEnum.AE_START_AUDIO,
                calverelResponseListener)) {
            return;
        }

        baseChannelBO.resolve(jsonObject);
        calverelResponseListener.onCalverelResponseSuccess(baseChannelBO);
    }

    /**
     * Writes 2506 into the shared BaseChannelDTO and so discards any ID the object already held.
     */
    public static int stopAudio(BaseChannelDTO baseChannelDTO,
                          CalverelResponseListener<BaseChannelBO> calverelResponseListener) {
        baseChannelDTO.setMsgID(2506);
        return BaseApi.sendRequest(baseChannelDTO, calverelResponseListener);
    }

    public static void handleStopAudioResult(JSONObject jsonObject,
                                             CalverelResponseListener<BaseChannelBO> calverelResponseListener) {
        BaseChannelBO baseChannelBO = new BaseChannelBO();
        if (!BaseApi.initBaseBO(jsonObject, baseChannelBO, CalverelConstantsEnum.AE_STOP_AUDIO,
                calverelResponseListener)) {
            return;
        }

        baseChannelBO.resolve(jsonObject);
        calverelResponseListener.onCalverelResponseSuccess(baseChannelBO);
    }

    /**
     * The photo request goes out as the caller's TakePhotoDTO. Its reply is read into
     * BaseChannelBO like the record and audio replies.
     */
    public static int takePhoto(TakePhotoDTO takePhotoDTO,
                         CalverelResponseListener<BaseChannelBO> calverelResponseListener) {
        return BaseApi.sendRequest(takePhotoDTO, calverelResponseListener);
    }

    public static void handleTakePhotoResult(JSONObject jsonObject,
                                             CalverelResponseListener<BaseChannelBO> calverelResponseListener) {
        BaseChannelBO baseChannelBO = new BaseChannelBO();
        if (!BaseApi.initBaseBO(jsonObject, baseChannelBO, CalverelConstantsEnum.AE_TAKE_PHOTO,
                calverelResponseListener)) {
            return;
        }

        baseChannelBO.resolve(jsonObject);
        calverelResponseListener.onCalverelResponseSuccess(baseChannelBO);
    }

    /**
     * The listener is typed for BaseBO, while the handler below builds and resolves a
     * BaseChannelBO.
     */
    public static int setRecordLockStatus(SetRecordLockStatusDTO setRecordLockStatusDTO,
                                   CalverelResponseListener<BaseBO> calverelResponseListener) {
        return BaseApi.sendRequest(setRecordLockStatusDTO, calverelResponseListener);
    }

    public static void handleSetRecordLockStatusResult(JSONObject jsonObject,
                                                       CalverelResponseListener<BaseBO> calverelResponseListener) {
        // Passing a BaseChannelBO to a listener typed for BaseBO compiles only because
        // BaseChannelBO is a subtype of BaseBO. A listener that wants channel fields must cast the
        // value it receives.
        BaseChannelBO baseChannelBO = new BaseChannelBO();
        if (!BaseApi.initBaseBO(jsonObject, baseChannelBO, CalverelConstantsEnum.AE_SET_RECORD_LOCK_STATUS,
                calverelResponseListener)) {
            return;
        }

        baseChannelBO.resolve(jsonObject);
        calverelResponseListener.onCalverelResponseSuccess(baseChannelBO);
    }
}
