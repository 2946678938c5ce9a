/*
 * Builds the connection settings for a platform entry, identified by its platform order, as one
 * JSON message. toJSONString sends the enabled flag as 1 or 0 and the address, port, terminal id,
 * serial and order as given. The protocol type is sent only when one was set.
 */
package com.calverel.library.model.dto;

import com.calverel.library.CalverelApi;
import com.calverel.library.constant.CalverelConstants;
import com.calverel.library.enums.PlatformProtocolType;
import com.calverel.library.util.CalverelLog;

import org.json.JSONException;
import org.json.JSONObject;

public class SetPlatform808ConnInfoDTO extends BaseDTO {

    /** Platform enabled flag*/
    private boolean isEnabled;

    /** IP address */
    private String mIp;

    /** port */
    private int mPort;

    /** terminal identifier */
    private String mId;

    /** serial number	 */
    private String mSerial;

    /** platform order */
    private int mPlatformOrder;

    /** protocol type */
    private PlatformProtocolType mProtocol;

    public void setEnabled(boolean enabled) {
        isEnabled = enabled;
    }

    public void setIp(String mIp) {
        this.mIp = mIp;
    }

    public void setPort(int mPort) {
        this.mPort = mPort;
    }

    public void setId(String mId) {
        this.mId = mId;
    }

    public void setSerial(String mSerial) {
        this.mSerial = mSerial;
    }

    public void setPlatformOrder(int mPlatformOrder) {
        this.mPlatformOrder = mPlatformOrder;
    }

    public void setProtocol(PlatformProtocolType mProtocol) {
        this.mProtocol = mProtocol;
    }

    @Override
    public String toJSONString() {
        JSONObject object = new JSONObject();
        try {
            object.put("msgId", CalverelConstants.AE_SET_PLATFORM_808_CONN_INFO);
            JSONObject paramObject = new JSONObject();
            // enable is an integer flag, so a disabled platform sends "enable":0.
            paramObject.put("enable", isEnabled ? 1 : 0);
            // Null strings, such as an unset ip, make org.json drop the key. The int port and
            // platform order default to 0 and are always sent.
            paramObject.put("ip", mIp);
            paramObject.put("port", mPort);
            paramObject.put("id", mId);
            paramObject.put("serial", mSerial);
            paramObject.put("platformOrder", mPlatformOrder);
            // Leaving the protocol unset omits the protocol key instead of calling getType on
            // null.
            if (mProtocol != null) {
                paramObject.put("protocol", mProtocol.getType());
            }
            addParamObject(object, paramObject);
        } catch (JSONException e) {
            // The JSON error is logged, and an empty string is returned.
            CalverelLog.errorLog(CalverelApi.TAG, e.getMessage());
            return "";
        }
        return object.toString();
    }
}
