/*
 * Turns error codes from several sources into localized user-facing text through Android
 * resources. Device integer codes and HTTP status strings are looked up by position in parallel
 * resource arrays. Firmware-upgrade codes are read from text and mapped to an upgrade-failure
 * prefix plus a reason. Server string codes are mapped through a fixed switch that uses the
 * application context. An exception-based entry point reduces any failure to one of those string
 * codes first, so every lookup goes through the same table.
 */
package com.hikvision.automobile.utils;

import android.content.Context;
import android.content.res.Resources;

import com.hikvision.at.contract.ContractException;
import com.hikvision.automobile.MyApplication;
import com.hikvision.automobile.R;

public class ErrorCodesUtil {

    /**
     * This literal must match the "network.error" case in getHttpErrorMsg(String); the exception
     * overload relies on that match for every non-contract exception.
     */
    public static final String NETWORK_ERROR = "network.error";

    /**
     * Looks up a device integer code in error_code_list and returns the message at the same index
     * in error_reason_list.
     */
    public static String getAmbaErrorMsg(int errorCode, Context context) {
        String entryMsg = null;
        Resources resource = context.getResources();
        // The two arrays are parallel: index i of the codes must correspond to index i of the
        // messages. The message array must be at least as long as the code array, or a late match
        // reads past its end.
        int[] errorCodes = resource.getIntArray(R.array.error_code_list);
        String[] errorMsgs = resource.getStringArray(R.array.error_reason_list);
        // A linear scan that stops at the first match, so if a code appears twice, only its first
        // message is used.
        for (int i = 0, len = errorCodes.length; i < len; i++) {
            if (errorCodes[i] == errorCode) {
                entryMsg = errorMsgs[i];
                break;
            }
        }
        // An unknown code falls back to the first message in the list, which therefore serves as
        // the generic entry. An empty message array would throw here.
        if (entryMsg == null) {
            entryMsg = errorMsgs[0];
        }
        return entryMsg;
    }

    /**
     * Same parallel-array lookup for HTTP status strings. Unmatched input yields the not_response
     * string instead of the first array entry.
     */
    public static String getErrorMsg(String errorCode,Context context){
        String entryStr = null;
        Resources resources = context.getResources();
        // Resolved before the scan so it is ready as the fallback.
        String noResponse = resources.getString(R.string.not_response);
        String[] codesArry = resources.getStringArray(R.array.http_code_list);
        String[] errorsArry = resources.getStringArray(R.array.http_reason_list);
        for(int i = 0,s = codesArry.length;i < s;i++){
            // Comparison is exact and case-sensitive; a null errorCode never matches and so falls
            // through to not_response.
            if(codesArry[i].equals(errorCode)){
                entryStr = errorsArry[i];
                break;
            }
        }
        if(entryStr == null){
            entryStr = noResponse;
        }
        return entryStr;
    }

    /**
     * Reads an upgrade result whose code sits inside parentheses and maps negative codes -1 to -5
     * to reasons appended directly after the upgrade_fail text, with no separator.
     */
    public static String getUpgradeErr(Resources resources, String s) {
        String msg = resources.getString(R.string.upgrade_fail);
        int errCode = 0;
        try {
            // Takes the text between the first "(" and the first ")": "fail(-3)" yields -3 and
            // therefore language_err. Without a ")", indexOf returns -1 and substring throws.
            errCode = Integer.parseInt(s.substring(s.indexOf("(") + 1,
                    s.indexOf(")")));
        } catch (Exception e) {
            // Any failure, including a null string, a missing parenthesis or non-numeric text,
            // leaves errCode at 0. The default branch then returns upgrade_fail alone.
            e.printStackTrace();
        }
        switch(errCode){
            case -5:
                msg = msg + resources.getString(R.string.oem_code_err);
                break;
            case -4:
                msg = msg + resources.getString(R.string.type_err);
                break;
            case -3:
                msg = msg + resources.getString(R.string.language_err);
                break;
            case -2:
                msg = msg + resources.getString(R.string.file_err);
                break;
            case -1:
                msg = msg + resources.getString(R.string.system_err);
                break;
            // Zero and any code outside -5..-1 add no reason.
            default:
                break;
        }
        return msg;
    }


    /**
     * Same mapping as getUpgradeErr, but it expects a bare positive code: "2" gives upgrade_fail
     * followed by file_err.
     */
    public static String getUpgradeErrorMsg(Resources resources, String errorCodeStr){
        String msg = resources.getString(R.string.upgrade_fail);
        int errCode = 0;
        try {
            // Null or non-numeric input is caught, leaving 0 and so the plain upgrade_fail text.
            errCode = Integer.parseInt(errorCodeStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        switch(errCode){
            case 5:
                msg = msg + resources.getString(R.string.oem_code_err);
                break;
            case 4:
                msg = msg + resources.getString(R.string.type_err);
                break;
            case 3:
                msg = msg + resources.getString(R.string.language_err);
                break;
            case 2:
                msg = msg + resources.getString(R.string.file_err);
                break;
            case 1:
                msg = msg + resources.getString(R.string.system_err);
                break;
            default:
                break;
        }
        return msg;
    }

    /**
     * Calling equalsIgnoreCase on the literal makes a null argument return false instead of
     * throwing. The match ignores case, unlike the case-sensitive switch in
     * getHttpErrorMsg(String).
     */
    public static boolean isUserNotLogin(String errorCode) {
        return "cms.user.userNotLogin".equalsIgnoreCase(errorCode);
    }

    /**
     * Reduces any exception to a string code: a ContractException contributes its own code, and
     * every other exception is reported as a network error.
     */
    public static String getHttpErrorMsg(Exception e) {
        if (e instanceof ContractException) {
            // The code object is converted with toString, so its text form must equal one of the
            // switch labels to get a localized message.
            return getHttpErrorMsg(((ContractException) e).getCode().toString());
        } else {
            return getHttpErrorMsg(NETWORK_ERROR);
        }
    }

    /**
     * Maps a server error code to a localized string through the application context rather than a
     * caller's context. Codes not listed are returned unchanged, so the raw code reaches the user.
     */
    public static String getHttpErrorMsg(String errorCode) {
        Context appContext = MyApplication.getAppContext();
        // A switch on a String throws NullPointerException for null input, so callers must pass a
        // non-null code. Labels match exactly and are case-sensitive.
        switch (errorCode) {
            // The same code that isUserNotLogin tests, though that test ignores case and this
            // label does not.
            case "cms.user.userNotLogin":
                return appContext.getString(R.string.http_error_cms_user_user_not_login);
            // The target of the exception overload's fallback via NETWORK_ERROR.
            case "network.error":
                return appContext.getString(R.string.http_error_network_error);
            case "system.error":
                return appContext.getString(R.string.http_error_system_error);
            case "system.lastIdError":
                return appContext.getString(R.string.http_error_system_last_id_error);
            case "system.phoneNo.isBlank":
                return appContext.getString(R.string.http_error_system_phone_no_is_blank);
            case "system.phoneNo.formatError":
                return appContext.getString(R.string.http_error_system_phone_no_format_error);
            case "system.user.veryCodeTypeIsNull":
                return appContext.getString(R.string.http_error_system_user_very_code_type_is_null);
            case "system.user.veryCodeTypeError":
                return appContext.getString(R.string.http_error_system_user_very_code_type_error);
            case "system.sms.sendSmsTimesOver":
                return appContext.getString(R.string.http_error_system_sms_send_sms_times_over);
            case "system.sms.sendSmsTimeNotReached":
                return appContext.getString(R.string.http_error_system_sms_send_sms_time_not_reached);
            case "system.sms.sendMessageFail":
                return appContext.getString(R.string.http_error_system_sms_send_message_fail);
            case "system.page.lastIdIsNull":
                return appContext.getString(R.string.http_error_system_page_last_id_is_null);
            case "system.page.pageSizeIsNull":
                return appContext.getString(R.string.http_error_system_page_page_size_is_null);
            case "system.page.pageSizeError":
                return appContext.getString(R.string.http_error_system_page_page_size_error);
            case "cms.user.veryCodeIsBlank":
                return appContext.getString(R.string.http_error_cms_user_very_code_is_blank);
            case "cms.user.veryCodeIsTimeout":
                return appContext.getString(R.string.http_error_cms_user_very_code_is_timeout);
            case "cms.user.veryCodeIsError":
                return appContext.getString(R.string.http_error_cms_user_very_code_is_error);
            case "system.sessionIdError":
                return appContext.getString(R.string.http_error_system_session_id_error);
            case "system.login.clientIpFormatError":
                return appContext.getString(R.string.http_error_system_login_client_ip_format_error);
            case "system.login.passwordIsNotStrength":
                return appContext.getString(R.string.http_error_system_login_password_is_not_strength);
            case "system.login.passwordIsBlank":
                return appContext.getString(R.string.http_error_system_login_password_is_blank);
            case "system.login.lopsCodeIsNull":
                return appContext.getString(R.string.http_error_system_login_lops_code_is_null);
            case "system.login.lopsCodeError":
                return appContext.getString(R.string.http_error_system_login_lops_code_error);
            case "system.login.autoLoginTokenIsBlank":
                return appContext.getString(R.string.http_error_system_login_auto_login_token_is_blank);
            case "system.login.autoLoginTokenIsTimeout":
                return appContext.getString(R.string.http_error_system_login_auto_login_token_is_error);
            case "system.login.autoLoginTokenIsError":
                return appContext.getString(R.string.http_error_system_login_auto_login_token_is_error);
            case "system.login.clientDeviceIdLengthError":
                return appContext.getString(R.string.http_error_system_login_client_device_id_length_error);
            case "system.login.notifyClientIdLengthError":
                return appContext.getString(R.string.http_error_system_login_notify_client_id_length_error);
            case "system.login.clientTypeIsNull":
                return appContext.getString(R.string.http_error_system_login_client_type_is_null);
            case "system.login.clientTypeNotExist":
                return appContext.getString(R.string.http_error_system_login_client_type_not_exist);
            case "system.login.appServerIpIsBlank":
                return appContext.getString(R.string.http_error_system_login_app_server_ip_is_blank);
            case "system.login.appServerIpFormatError":
                return appContext.getString(R.string.http_error_system_login_app_server_ip_format_error);
            case "userInfo.userNotExist":
                return appContext.getString(R.string.http_error_user_info_user_not_exist);
            case "userInfo.loginOtherDevice":
                return appContext.getString(R.string.http_error_user_Info_login_other_device);
            case "userInfo.userIslocked":
                return appContext.getString(R.string.http_error_user_info_user_is_locked);
            case "userInfo.userIsNotlocked":
                return appContext.getString(R.string.http_error_user_info_user_is_not_locked);
            case "userInfo.userIslockedToday":
                return appContext.getString(R.string.http_error_user_info_user_is_locked_today);
            case "userInfo.userNameOrPasswordIsError":
                return appContext.getString(R.string.http_error_user_info_user_name_or_password_is_error);
            case "userInfo.userIsFreezed":
                return appContext.getString(R.string.http_error_user_info_user_is_freezed);
            case "userInfo.passwordIsError":
                return appContext.getString(R.string.http_error_user_info_password_is_error);
            case "userInfo.carNotBind":
                return appContext.getString(R.string.http_error_user_info_car_not_bind);
            case "userInfo.carBindError":
                return appContext.getString(R.string.http_error_user_info_car_bind_error);
            case "userInfo.phoneNoNotRegister":
                return appContext.getString(R.string.http_error_user_info_phone_no_not_register);
            case "userInfo.phoneNoIsRegistered":
                return appContext.getString(R.string.http_error_user_info_phone_no_is_registered);
            case "userInfo.headImageUrlLengthError":
                return appContext.getString(R.string.http_error_user_info_head_image_url_length_error);
            case "userInfo.nicknameIsBlank":
                return appContext.getString(R.string.http_error_user_info_nickname_is_blank);
            case "userInfo.nicknameLengthError":
                return appContext.getString(R.string.http_error_user_info_nickname_length_error);
            case "userInfo.nameLengthError":
                return appContext.getString(R.string.http_error_user_info_name_length_error);
            case "userInfo.sexError":
                return appContext.getString(R.string.http_error_user_info_sex_error);
            case "userInfo.idNumFormat":
                return appContext.getString(R.string.http_error_user_info_id_num_format);
            case "userInfo.nicknameSpecialChar":
                return appContext.getString(R.string.http_error_user_info_nickname_special_char);
            case "userInfo.nicknameExist":
                return appContext.getString(R.string.http_error_user_info_nickname_exist);
            case "userInfo.nameSpecialChar":
                return appContext.getString(R.string.http_error_user_info_name_special_char);
            case "device.notExist":
                return appContext.getString(R.string.http_error_device_no_exist);
            case "device.notOnline":
                return appContext.getString(R.string.http_error_device_not_online);
            case "device.deviceIsOccupied":
                return appContext.getString(R.string.http_error_device_device_is_occupied);
            case "device.alreadyBind":
                return appContext.getString(R.string.http_error_device_already_bind);
            case "device.bindError":
                return appContext.getString(R.string.http_error_device_bind_error);
            case "device.deviceCodeIsBlank":
                return appContext.getString(R.string.http_error_device_device_code_is_blank);
            case "device.deviceNameLengthError":
                return appContext.getString(R.string.http_error_device_device_name_length_error);
            case "device.paramError":
                return appContext.getString(R.string.http_error_device_param_error);
            case "device.paramIsBlank":
                return appContext.getString(R.string.http_error_device_param_is_blank);
            case "device.deviceCodeLengthError":
                return appContext.getString(R.string.http_error_device_device_code_length_error);
            case "device.verificationCodeIsBlank":
                return appContext.getString(R.string.http_error_device_verification_code_is_blank);
            case "device.verificationCodeError":
                return appContext.getString(R.string.http_error_device_verification_code_error);
            case "device.simCardNumIsBlank":
                return appContext.getString(R.string.http_error_device_sim_card_num_is_blank);
            // The Error and Failed variants fall through to one shared message; the same pairing
            // follows for SIM orders and flow queries.
            case "device.querySimStatusError":
            case "device.querySimStatusFailed":
                return appContext.getString(R.string.http_error_device_query_sim_status_failed);
            case "device.querySimOrderError":
            case "device.querySimOrderFailed":
                return appContext.getString(R.string.http_error_device_query_sim_order_failed);
            case "device.queryFlowError":
            case "device.queryFlowFailed":
                return appContext.getString(R.string.http_error_device_query_flow_failed);
            case "device.noGps":
                return appContext.getString(R.string.http_error_device_no_gps);
            case "device.getGpsFail":
                return appContext.getString(R.string.http_error_device_get_gps_fail);
            case "device.gpsClose":
                return appContext.getString(R.string.http_error_device_gps_close);
            case "device.gpsNoSignal":
                return appContext.getString(R.string.http_error_device_gps_no_signal);
            case "device.getDeviceSignalFail":
                return appContext.getString(R.string.http_error_device_get_device_signal_fail);
            case "device.deviceControlFail":
                return appContext.getString(R.string.http_error_device_device_control_fail);
            case "device.getVideoDate.failed":
                return appContext.getString(R.string.http_error_device_get_video_date_failed);
            case "device.getChannelParams.failed":
                return appContext.getString(R.string.http_error_device_get_channel_params_faild);
            case "firmware.notExist":
                return appContext.getString(R.string.http_error_firmware_not_exist);
            case "firmware.versionIsBlank":
                return appContext.getString(R.string.http_error_firmware_version_is_blank);
            case "firmware.versionFormatError":
                return appContext.getString(R.string.http_error_firmware_version_format_error);
            case "firmware.deviceModelIsBlank":
                return appContext.getString(R.string.http_error_firmware_device_model_is_blank);
            case "firmware.deviceModelError":
                return appContext.getString(R.string.http_error_firmware_device_model_error);
            case "firmware.deviceTypeIsBlank":
                return appContext.getString(R.string.http_error_firmware_device_type_is_blank);
            case "firmware.deviceTypeError":
                return appContext.getString(R.string.http_error_firmware_device_type_error);
            case "firmware.languageError":
                return appContext.getString(R.string.http_error_firmware_language_error);
            case "firmware.noNewFirmware":
                return appContext.getString(R.string.http_error_firmware_no_new_firmware);
            case "capture.failed":
                return appContext.getString(R.string.http_error_capture_failed);
            case "capture.sdCardNotExists":
                return appContext.getString(R.string.http_error_capture_sd_card_not_exists);
            case "capture.videoClose":
                return appContext.getString(R.string.http_error_capture_video_close);
            case "capture.toFrequency":
                return appContext.getString(R.string.http_error_capture_too_frequency);
            case "capture.frequencyNotNull":
                return appContext.getString(R.string.http_error_capture_frequency_not_null);
            case "file.nameIsBlank":
                return appContext.getString(R.string.http_error_file_name_is_blank);
            case "file.nameLengthError":
                return appContext.getString(R.string.http_error_file_name_length_error);
            case "file.originalNameIsBlank":
                return appContext.getString(R.string.http_error_file_original_name_is_blank);
            case "file.originalNameLengthError":
                return appContext.getString(R.string.http_error_file_original_name_length_error);
            case "file.sourceUrlIsNull":
                return appContext.getString(R.string.http_error_file_source_url_is_null);
            case "file.sourceUrlLengthError":
                return appContext.getString(R.string.http_error_file_source_url_length_error);
            case "file.sizeIsNull":
                return appContext.getString(R.string.http_error_file_size_is_null);
            case "file.thmNameLengthError":
                return appContext.getString(R.string.http_error_file_thm_name_length_error);
            case "media.fileTypeIsNull":
                return appContext.getString(R.string.http_error_media_file_type_is_null);
            // Shares its message resource with file.nameIsBlank, so editing that string changes
            // the text for both codes.
            case "media.fileNameIsBlank":
                return appContext.getString(R.string.http_error_file_name_is_blank);
            case "media.dateIsBlank":
                return appContext.getString(R.string.http_error_media_date_is_blank);
            case "media.startTimeIsBlank":
                return appContext.getString(R.string.http_error_media_start_time_is_blank);
            case "media.endTimeIsBlank":
                return appContext.getString(R.string.http_error_media_end_time_is_blank);
            case "message.messageTypeError":
                return appContext.getString(R.string.http_error_messge_message_type_error);
            case "message.messageTypeIsNull":
                return appContext.getString(R.string.http_error_messge_message_type_is_null);
            case "carInfo.carIdIsNull":
                return appContext.getString(R.string.http_error_car_info_car_id_is_null);
            case "carInfo.deviceNotBind":
                return appContext.getString(R.string.http_error_car_info_device_not_bind);
            case "playback.getRecordsFailed":
                return appContext.getString(R.string.http_error_playback_get_records_failed);
            case "playback.getPlayUrlFailed":
                return appContext.getString(R.string.http_error_playback_get_play_url_failed);
            case "playback.getDownloadUrlFailed":
                return appContext.getString(R.string.http_error_playback_get_download_url_failed);
            case "preview.channelNoNotNull":
                return appContext.getString(R.string.http_error_preview_channel_no_not_null);
            case "preview.streamTypeNotNull":
                return appContext.getString(R.string.http_error_preview_stream_type_not_null);
            case "preview.failed":
                return appContext.getString(R.string.http_error_preview_failed);
            case "intercom.getRecordsFailed":
                return appContext.getString(R.string.http_error_intercom_get_records_failed);
            case "analysis.pictureAnalyseFail":
                return appContext.getString(R.string.http_error_analysis_picture_analyse_fail);
            case "analysis.pictureUrlIsBlank":
                return appContext.getString(R.string.http_error_analysis_picture_url_is_blank);
            case "system.sendToCmsFailed":
                return appContext.getString(R.string.http_error_system_send_to_cms_failed);
            case "devicealbum.upload.fail":
                return appContext.getString(R.string.http_error_device_album_upload_fail);
            // Returning the input unchanged lets newly added server codes appear as raw text until
            // a case and string resource are added.
            default:
                return errorCode;
        }
    }
}
