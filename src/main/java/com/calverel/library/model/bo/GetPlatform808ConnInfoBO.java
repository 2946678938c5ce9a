/*
 * Holds the connection details for an 808-protocol platform and converts them to and from JSON.
 * resolve reads the enable flag, address, id, status, serial, platform order and an optional
 * protocol from the payload that resolveParamObject returns. toJSONString writes the same keys
 * back, writing enable as "1"/"0" and skipping the enum fields while they are null. Serialization
 * errors are logged and produce an empty string.
 */
package com.calverel.library.model.bo;

import com.calverel.library.CalverelApi;
import com.calverel.library.enums.PlatformProtocolType;
import com.calverel.library.enums.StatusType;
import com.calverel.library.util.CalverelLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取808平台连接信息返回实体
 *
 */
public class GetPlatform808ConnInfoBO extends BaseBO {
    private boolean              isEnabled;
    private String               mIp;
    private int                  mPort = 0;
    private String               mId;
    private StatusType           mStatus;
    private String               mSerial;
    /**
     * Holds -1 after resolving a payload that has no "platformOrder" key. Before any resolve it is
     * 0.
     */
    private int                  mPlatformOrder;   // 平台顺序
    private PlatformProtocolType mProtocol;

    public boolean isEnabled() {
        return isEnabled;
    }

    public String getIp() {
        return mIp;
    }

    public int getPort() {
        return mPort;
    }

    public String getId() {
        return mId;
    }

    public StatusType getStatus() {
        return mStatus;
    }

    public String getSerial() {
        return mSerial;
    }

    public int getPlatformOrder() {
        return mPlatformOrder;
    }

    public PlatformProtocolType getProtocol() {
        return mProtocol;
    }

    @Override
    public void resolve(JSONObject joParamObjcet) {
        JSONObject jo = resolveParamObject(joParamObjcet);
        if (jo != null) {
            // Only an enable value equal to 1 (a number or the string "1") counts as enabled.
            int enable = jo.optInt("enable");
            isEnabled = enable == 1;

            // optString returns "" for a missing key, so after resolve these strings are never
            // null.
            mIp = jo.optString("ip");
            mPort = jo.optInt("port");
            mId = jo.optString("id");
            // A missing "status" still goes through the lookup, as code 0.
            mStatus = StatusType.getValue(jo.optInt("status"));
            mSerial = jo.optString("serial");
            mPlatformOrder = jo.optInt("platformOrder", -1);

            // The protocol is looked up only when the key exists. Otherwise it stays null and
            // toJSONString leaves it out.
            if (jo.has("protocol")) {
                mProtocol = PlatformProtocolType.getValue(jo.optInt("protocol"));
            }
        }
    }

    @Override
    public String toJSONString() {
        JSONObject jo = new JSONObject();
        try {
            JSONObject joResult = new JSONObject();
            joResult.put("enable", isEnabled ? "1" : "0");
            // org.json drops a key whose value is null, so "ip", "id" and "serial" are left out
            // only when resolve has never filled them.
            joResult.put("ip", mIp);
            joResult.put("port", mPort);
            joResult.put("id", mId);
            if (mStatus != null) {
                joResult.put("status", mStatus.getType());
            }
            joResult.put("serial", mSerial);
            // Always written, so an unset order goes out as -1 after resolve, or as 0 before it.
            joResult.put("platformOrder", mPlatformOrder);
            if (mProtocol != null) {
                joResult.put("protocol", mProtocol.getType());
            }

            addParamObject(jo, joResult);
        } catch (JSONException e) {
            CalverelLog.errorLog(CalverelApi.TAG, e.getMessage());
            return "";
        }
        return jo.toString();
    }
}
