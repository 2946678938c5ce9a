/*
 * Pairs a request method with a reply handler for each capability query. Most request methods send
 * a fixed msgId with the session token through the BaseApi overload that fetches its own request
 * ID. Two of them instead stamp the msgId onto a channel or stream DTO supplied by the caller.
 * Every request method returns the int from the send call, or -1 when nothing was sent. Each
 * handler builds a fresh result object and runs initBaseBO, which records rval and msgNo and stops
 * on a null listener or a positive rval. It then lets the object parse the remaining JSON and
 * passes it to onCalverelResponseSuccess.
 */
package com.calverel.library.api;

import com.calverel.library.enums.CalverelConstantsEnum;
import com.calverel.library.listener.CalverelResponseListener;
import com.calverel.library.model.bo.GetBluetoothCapabilitiesBO;
import com.calverel.library.model.bo.GetCapabilitiesBO;
import com.calverel.library.model.bo.GetCompressionCapabilitiesBO;
import com.calverel.library.model.bo.GetDeviceCapabilitiesBO;
import com.calverel.library.model.bo.GetImageCapabilitiesBO;
import com.calverel.library.model.bo.GetIntelligentADASCapabilitiesBO;
import com.calverel.library.model.bo.GetIntelligentAlertCapabilitiesBO;
import com.calverel.library.model.bo.GetIntelligentBSDCapabilitiesBO;
import com.calverel.library.model.bo.GetIntelligentCapabilitiesBO;
import com.calverel.library.model.bo.GetIntelligentDBACapabilitiesBO;
import com.calverel.library.model.bo.GetIntelligentPromptCapabilitiesBO;
import com.calverel.library.model.bo.GetIntelligentSensorCapabilitiesBO;
import com.calverel.library.model.bo.GetIntelligentVSDCapabilitiesBO;
import com.calverel.library.model.bo.GetNetworkCapabilitiesBO;
import com.calverel.library.model.bo.GetPictureCapabilitiesBO;
import com.calverel.library.model.bo.GetStorageCapabilitiesBO;
import com.calverel.library.model.bo.GetTimeCapabilitiesBO;
import com.calverel.library.model.dto.BaseChannelDTO;
import com.calverel.library.model.dto.StreamDTO;

import org.json.JSONObject;

// API for querying the device's capabilities
public class CapabilityApi extends BaseApi {
    /**
     * Sends a body holding only the token and msgId 0x76D. The return value is whatever the chosen
     * send path returns.
     */
    public static int getCapabilities(CalverelResponseListener<GetCapabilitiesBO> calverelResponseListener) {
        int msgID = 0x0000076D;
        return sendRequest(msgID, calverelResponseListener);
    }

    /**
     * initBaseBO has to run first, because it sets the result, response ID and msgNo and returns
     * false for a null listener or a positive rval. That false keeps resolve and the success
     * callback from running.
     */
    public static void handleGetCapabilitiesResult(JSONObject jsonObject, CalverelResponseListener<GetCapabilitiesBO> calverelResponseListener) {
        GetCapabilitiesBO getCapabilitiesBO = new GetCapabilitiesBO();
        if (!initBaseBO(jsonObject, getCapabilitiesBO, CalverelConstantsEnum.AE_GET_CAPABILITIES, calverelResponseListener)) {
            return;
        }
        // Runs whenever initBaseBO returned true, which covers rval 0 and any negative rval, so
        // resolve may see a reply whose error message is already set.
        getCapabilitiesBO.resolve(jsonObject);

        // The listener is known to be non-null here, since initBaseBO returns false for null.
        calverelResponseListener.onCalverelResponseSuccess(getCapabilitiesBO);
    }

    /**
     * Same token-plus-msgId body as getCapabilities, with msgId 0x777.
     */
    public static int getImageCapabilities(CalverelResponseListener<GetImageCapabilitiesBO> calverelResponseListener) {
        int msgID = 0x00000777;
        return sendRequest(msgID, calverelResponseListener);
    }

    /**
     * Tags the result AE_GET_IMAGE_CAPABILITIES. On a positive rval, initBaseBO has already
     * delivered the failure, so this method just returns.
     */
    public static void handleGetImageCapabilitiesResult(JSONObject jsonObject, CalverelResponseListener<GetImageCapabilitiesBO> calverelResponseListener) {
        GetImageCapabilitiesBO getImageCapabilitiesBO = new GetImageCapabilitiesBO();
        if (!initBaseBO(jsonObject, getImageCapabilitiesBO, CalverelConstantsEnum.AE_GET_IMAGE_CAPABILITIES, calverelResponseListener)) {
            return;
        }
        getImageCapabilitiesBO.resolve(jsonObject);
        calverelResponseListener.onCalverelResponseSuccess(getImageCapabilitiesBO);
    }

    /**
     * Token-plus-msgId query with msgId 0x781. Nothing is sent only if JSON building throws.
     */
    public static int getDeviceCapabilities(CalverelResponseListener<GetDeviceCapabilitiesBO> calverelResponseListener) {
        int msgID = 0x00000781;
        return sendRequest(msgID, calverelResponseListener);
    }

    /**
     * Tags the result AE_GET_DEVICE_CAPABILITIES. Only one of the two callbacks ever fires, or
     * neither when the listener is null.
     */
    public static void handleGetDeviceCapabilitiesResult(JSONObject jsonObject, CalverelResponseListener<GetDeviceCapabilitiesBO> calverelResponseListener) {
        GetDeviceCapabilitiesBO getDeviceCapabilitiesBO = new GetDeviceCapabilitiesBO();
        if (!initBaseBO(jsonObject, getDeviceCapabilitiesBO, CalverelConstantsEnum.AE_GET_DEVICE_CAPABILITIES, calverelResponseListener)) {
            return;
        }
        getDeviceCapabilitiesBO.resolve(jsonObject);
        calverelResponseListener.onCalverelResponseSuccess(getDeviceCapabilitiesBO);
    }

    /**
     * Token-plus-msgId query with msgId 0x78B.
     */
    public static int getNetworkCapabilities(CalverelResponseListener<GetNetworkCapabilitiesBO> calverelResponseListener) {
        int msgID = 0x0000078B;
        return sendRequest(msgID, calverelResponseListener);
    }

    /**
     * Tags the result AE_GET_NETWORK_CAPABILITIES. Status fields are set before resolve, so
     * resolve cannot rely on them being unset.
     */
    public static void handleGetNetworkCapabilitiesResult(JSONObject jsonObject, CalverelResponseListener<GetNetworkCapabilitiesBO> calverelResponseListener) {
        GetNetworkCapabilitiesBO getNetworkCapabilitiesBO = new GetNetworkCapabilitiesBO();
        if (!initBaseBO(jsonObject, getNetworkCapabilitiesBO, CalverelConstantsEnum.AE_GET_NETWORK_CAPABILITIES, calverelResponseListener)) {
            return;
        }
        getNetworkCapabilitiesBO.resolve(jsonObject);
        calverelResponseListener.onCalverelResponseSuccess(getNetworkCapabilitiesBO);
    }

    /**
     * Token-plus-msgId query with msgId 0x795.
     */
    public static int getStorageCapabilities(CalverelResponseListener<GetStorageCapabilitiesBO> calverelResponseListener) {
        int msgID = 0x00000795;
        return sendRequest(msgID, calverelResponseListener);
    }

    /**
     * Tags the result AE_GET_STORAGE_CAPABILITIES. A fresh object is built per reply, so no state
     * carries over between replies.
     */
    public static void handleGetStorageCapabilitiesResult(JSONObject jsonObject, CalverelResponseListener<GetStorageCapabilitiesBO> calverelResponseListener) {
        GetStorageCapabilitiesBO getStorageCapabilitiesBO = new GetStorageCapabilitiesBO();
        if (!initBaseBO(jsonObject, getStorageCapabilitiesBO, CalverelConstantsEnum.AE_GET_STORAGE_CAPABILITIES, calverelResponseListener)) {
            return;
        }
        getStorageCapabilitiesBO.resolve(jsonObject);
        calverelResponseListener.onCalverelResponseSuccess(getStorageCapabilitiesBO);
    }

    /**
     * Token-plus-msgId query with msgId 0x79F. The intelligent sub-queries that follow use 0x7A0
     * through 0x7A6.
     */
    public static int getIntelligentCapabilities(CalverelResponseListener<GetIntelligentCapabilitiesBO> calverelResponseListener) {
        int msgID = 0x0000079F;
        return sendRequest(msgID, calverelResponseListener);
    }

    /**
     * Tags the result AE_GET_INTELLIGENT_CAPABILITIES and follows the same check, parse, success
     * order.
     */
    public static void handleGetIntelligentCapabilitiesResult(JSONObject jsonObject, CalverelResponseListener<GetIntelligentCapabilitiesBO> calverelResponseListener) {
        GetIntelligentCapabilitiesBO getIntelligentCapabilitiesBO = new GetIntelligentCapabilitiesBO();
        if (!initBaseBO(jsonObject, getIntelligentCapabilitiesBO, CalverelConstantsEnum.AE_GET_INTELLIGENT_CAPABILITIES, calverelResponseListener)) {
            return;
        }
        getIntelligentCapabilitiesBO.resolve(jsonObject);
        calverelResponseListener.onCalverelResponseSuccess(getIntelligentCapabilitiesBO);
    }

    /**
     * Token-plus-msgId query with msgId 0x7A0.
     */
    public static int getIntelligentPromptCapabilities(CalverelResponseListener<GetIntelligentPromptCapabilitiesBO> calverelResponseListener) {
        int msgID = 0x000007A0;
        return sendRequest(msgID, calverelResponseListener);
    }

    /**
     * The response tag is AE_GET_PROMPT_CAPABILITIES, not an INTELLIGENT-prefixed name, so any
     * code matching on response ID must use that constant.
     */
    public static void handleGetIntelligentPromptCapabilitiesResult(JSONObject jsonObject, CalverelResponseListener<GetIntelligentPromptCapabilitiesBO> calverelResponseListener) {
        GetIntelligentPromptCapabilitiesBO getIntelligentPromptCapabilitiesBO = new GetIntelligentPromptCapabilitiesBO();
        if (!initBaseBO(jsonObject, getIntelligentPromptCapabilitiesBO, CalverelConstantsEnum.AE_GET_PROMPT_CAPABILITIES, calverelResponseListener)) {
            return;
        }
        getIntelligentPromptCapabilitiesBO.resolve(jsonObject);
        calverelResponseListener.onCalverelResponseSuccess(getIntelligentPromptCapabilitiesBO);
    }

    /**
     * Token-plus-msgId query with msgId 0x7A1.
     */
    public static int getIntelligentAlertCapabilities(CalverelResponseListener<GetIntelligentAlertCapabilitiesBO> calverelResponseListener) {
        int msgID = 0x000007A1;
        return sendRequest(msgID, calverelResponseListener);
    }

    /**
     * Tags the result AE_GET_ALERT_CAPABILITIES. Parsing is skipped entirely when initBaseBO
     * returns false.
     */
    public static void handleGetIntelligentAlertCapabilitiesResult(JSONObject jsonObject, CalverelResponseListener<GetIntelligentAlertCapabilitiesBO> calverelResponseListener) {
        GetIntelligentAlertCapabilitiesBO getIntelligentAlertCapabilitiesBO = new GetIntelligentAlertCapabilitiesBO();
        if (!initBaseBO(jsonObject, getIntelligentAlertCapabilitiesBO, CalverelConstantsEnum.AE_GET_ALERT_CAPABILITIES, calverelResponseListener)) {
            return;
        }
        getIntelligentAlertCapabilitiesBO.resolve(jsonObject);
        calverelResponseListener.onCalverelResponseSuccess(getIntelligentAlertCapabilitiesBO);
    }

    /**
     * Token-plus-msgId query with msgId 0x7A2.
     */
    public static int getIntelligentSensorCapabilities(CalverelResponseListener<GetIntelligentSensorCapabilitiesBO> calverelResponseListener) {
        int msgID = 0x000007A2;
        return sendRequest(msgID, calverelResponseListener);
    }

    /**
     * Tags the result AE_GET_SENSOR_CAPABILITIES.
     */
    public static void handleGetIntelligentSensorCapabilitiesResult(JSONObject jsonObject, CalverelResponseListener<GetIntelligentSensorCapabilitiesBO> calverelResponseListener) {
        GetIntelligentSensorCapabilitiesBO getIntelligentSensorCapabilitiesBO = new GetIntelligentSensorCapabilitiesBO();
        if (!initBaseBO(jsonObject, getIntelligentSensorCapabilitiesBO, CalverelConstantsEnum.AE_GET_SENSOR_CAPABILITIES, calverelResponseListener)) {
            return;
        }
        getIntelligentSensorCapabilitiesBO.resolve(jsonObject);
        calverelResponseListener.onCalverelResponseSuccess(getIntelligentSensorCapabilitiesBO);
    }

    /**
     * Token-plus-msgId query with msgId 0x7A3.
     */
    public static int getIntelligentADASCapabilities(CalverelResponseListener<GetIntelligentADASCapabilitiesBO> calverelResponseListener) {
        int msgID = 0x000007A3;
        return sendRequest(msgID, calverelResponseListener);
    }

    /**
     * Tags the result AE_GET_ADAS_CAPABILITIES.
     */
    public static void handleGetIntelligentADASCapabilitiesResult(JSONObject jsonObject, CalverelResponseListener<GetIntelligentADASCapabilitiesBO> calverelResponseListener) {
        GetIntelligentADASCapabilitiesBO getIntelligentADASCapabilitiesBO = new GetIntelligentADASCapabilitiesBO();
        if (!initBaseBO(jsonObject, getIntelligentADASCapabilitiesBO, CalverelConstantsEnum.AE_GET_ADAS_CAPABILITIES, calverelResponseListener)) {
            return;
        }
        getIntelligentADASCapabilitiesBO.resolve(jsonObject);
        calverelResponseListener.onCalverelResponseSuccess(getIntelligentADASCapabilitiesBO);
    }

    /**
     * Token-plus-msgId query with msgId 0x7A4.
     */
    public static int getIntelligentDBACapabilities(CalverelResponseListener<GetIntelligentDBACapabilitiesBO> calverelResponseListener) {
        int msgID = 0x000007A4;
        return sendRequest(msgID, calverelResponseListener);
    }

    /**
     * Tags the result AE_GET_DBA_CAPABILITIES.
     */
    public static void handleGetIntelligentDBACapabilitiesResult(JSONObject jsonObject, CalverelResponseListener<GetIntelligentDBACapabilitiesBO> calverelResponseListener) {
        GetIntelligentDBACapabilitiesBO getIntelligentDBACapabilitiesBO = new GetIntelligentDBACapabilitiesBO();
        if (!initBaseBO(jsonObject, getIntelligentDBACapabilitiesBO, CalverelConstantsEnum.AE_GET_DBA_CAPABILITIES, calverelResponseListener)) {
            return;
        }
        getIntelligentDBACapabilitiesBO.resolve(jsonObject);
        calverelResponseListener.onCalverelResponseSuccess(getIntelligentDBACapabilitiesBO);
    }

    /**
     * Token-plus-msgId query with msgId 0x7A5.
     */
    public static int getIntelligentVSDCapabilities(CalverelResponseListener<GetIntelligentVSDCapabilitiesBO> calverelResponseListener) {
        int msgID = 0x000007A5;
        return sendRequest(msgID, calverelResponseListener);
    }

    /**
     * Tags the result AE_GET_VSD_CAPABILITIES.
     */
    public static void handleGetIntelligentVSDCapabilitiesResult(JSONObject jsonObject, CalverelResponseListener<GetIntelligentVSDCapabilitiesBO> calverelResponseListener) {
        GetIntelligentVSDCapabilitiesBO getIntelligentVSDCapabilitiesBO = new GetIntelligentVSDCapabilitiesBO();
        if (!initBaseBO(jsonObject, getIntelligentVSDCapabilitiesBO, CalverelConstantsEnum.AE_GET_VSD_CAPABILITIES, calverelResponseListener)) {
            return;
        }
        getIntelligentVSDCapabilitiesBO.resolve(jsonObject);
        calverelResponseListener.onCalverelResponseSuccess(getIntelligentVSDCapabilitiesBO);
    }

    /**
     * Token-plus-msgId query with msgId 0x7A6.
     */
    public static int getIntelligentBSDCapabilities(CalverelResponseListener<GetIntelligentBSDCapabilitiesBO> calverelResponseListener) {
        int msgID = 0x000007A6;
        return sendRequest(msgID, calverelResponseListener);
    }

    /**
     * Tags the result AE_GET_BSD_CAPABILITIES.
     */
    public static void handleGetIntelligentBSDCapabilitiesResult(JSONObject jsonObject, CalverelResponseListener<GetIntelligentBSDCapabilitiesBO> calverelResponseListener) {
        GetIntelligentBSDCapabilitiesBO getIntelligentBSDCapabilitiesBO = new GetIntelligentBSDCapabilitiesBO();
        if (!initBaseBO(jsonObject, getIntelligentBSDCapabilitiesBO, CalverelConstantsEnum.AE_GET_BSD_CAPABILITIES, calverelResponseListener)) {
            return;
        }
        getIntelligentBSDCapabilitiesBO.resolve(jsonObject);
        calverelResponseListener.onCalverelResponseSuccess(getIntelligentBSDCapabilitiesBO);
    }

    /**
     * Token-plus-msgId query with msgId 0x7A9.
     */
    public static int getTimeCapabilities(CalverelResponseListener<GetTimeCapabilitiesBO> calverelResponseListener) {
        int msgID = 0x000007A9;
        return sendRequest(msgID, calverelResponseListener);
    }

    /**
     * Tags the result AE_GET_TIME_CAPABILITIES.
     */
    public static void handleGetTimeCapabilitiesResult(JSONObject jsonObject, CalverelResponseListener<GetTimeCapabilitiesBO> calverelResponseListener) {
        GetTimeCapabilitiesBO getTimeCapabilitiesBO = new GetTimeCapabilitiesBO();
        if (!initBaseBO(jsonObject, getTimeCapabilitiesBO, CalverelConstantsEnum.AE_GET_TIME_CAPABILITIES, calverelResponseListener)) {
            return;
        }
        getTimeCapabilitiesBO.resolve(jsonObject);
        calverelResponseListener.onCalverelResponseSuccess(getTimeCapabilitiesBO);
    }

    /**
     * Unlike the queries above, this writes msgId 0x7B3 into the caller's DTO, so the DTO stays
     * changed after the call. A null DTO throws NullPointerException before anything is sent.
     */
    public static int getPictureCapabilities(BaseChannelDTO baseChannelDTO, CalverelResponseListener<GetPictureCapabilitiesBO> calverelResponseListener) {
        baseChannelDTO.setMsgID(0x000007B3);
        // Uses the DTO overload, so the body is whatever toJSONString produces, and an empty
        // string returns -1 without sending.
        return sendRequest(baseChannelDTO, calverelResponseListener);
    }

    public static void handleGetPictureCapabilitiesResult(JSONObject jsonObject, CalverelResponseListener<GetPictureCapabilitiesBO> calverelResponseListener) {
        GetPictureCapabilitiesBO getPictureCapabilitiesBO = new GetPictureCapabilitiesBO();
        // The tag here is AE_GET_IMAGE_WITHOUT_STREAM_CAPABILITIES, whose name does not match this
        // method's, so code matching on response ID must use that constant.
        if (!initBaseBO(jsonObject, getPictureCapabilitiesBO, CalverelConstantsEnum.AE_GET_IMAGE_WITHOUT_STREAM_CAPABILITIES, calverelResponseListener)) {
            return;
        }
        getPictureCapabilitiesBO.resolve(jsonObject);
        calverelResponseListener.onCalverelResponseSuccess(getPictureCapabilitiesBO);
    }

    /**
     * Writes msgId 0x7BD into the caller's stream DTO and sends its JSON. The DTO keeps that msgId
     * afterwards.
     */
    public static int getCompressionCapabilities(StreamDTO streamDTO, CalverelResponseListener<GetCompressionCapabilitiesBO> calverelResponseListener) {
        streamDTO.setMsgID(0x000007BD);
        return sendRequest(streamDTO, calverelResponseListener);
    }

    public static void handleGetCompressionCapabilitiesResult(JSONObject jsonObject, CalverelResponseListener<GetCompressionCapabilitiesBO> calverelResponseListener) {
        GetCompressionCapabilitiesBO getCompressionCapabilitiesBO = new GetCompressionCapabilitiesBO();
        // The tag here is AE_GET_IMAGE_WITH_STREAM_CAPABILITIES, not a name built from
        // "compression".
        if (!initBaseBO(jsonObject, getCompressionCapabilitiesBO, CalverelConstantsEnum.AE_GET_IMAGE_WITH_STREAM_CAPABILITIES, calverelResponseListener)) {
            return;
        }
        getCompressionCapabilitiesBO.resolve(jsonObject);
        calverelResponseListener.onCalverelResponseSuccess(getCompressionCapabilitiesBO);
    }

    /**
     * Token-plus-msgId query with msgId 0x7C7.
     */
    public static int getBluetoothCapabilities(CalverelResponseListener<GetBluetoothCapabilitiesBO> calverelResponseListener) {
        int msgID = 0x000007C7;
        return sendRequest(msgID, calverelResponseListener);
    }

    /**
     * Tags the result AE_GET_BLUETOOTH_CAPABILITIES and follows the same check, parse, success
     * order.
     */
    public static void handleGetBluetoothCapabilitiesResult(JSONObject jsonObject, CalverelResponseListener<GetBluetoothCapabilitiesBO> calverelResponseListener) {
        GetBluetoothCapabilitiesBO getBluetoothCapabilitiesBO = new GetBluetoothCapabilitiesBO();
        if (!initBaseBO(jsonObject, getBluetoothCapabilitiesBO, CalverelConstantsEnum.AE_GET_BLUETOOTH_CAPABILITIES, calverelResponseListener)) {
            return;
        }
        getBluetoothCapabilitiesBO.resolve(jsonObject);
        calverelResponseListener.onCalverelResponseSuccess(getBluetoothCapabilitiesBO);
    }
}
