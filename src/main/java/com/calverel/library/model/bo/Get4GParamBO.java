/*
 * Holds cellular (4G) connection settings and status, parsed from a "param" object and writable
 * back into an "rval"/"param" envelope. resolve fills the fields from "param", and toJSONString
 * emits the same key names, so a parsed object serializes back with matching keys.
 */
package com.calverel.library.model.bo;

import com.calverel.library.CalverelApi;
import com.calverel.library.enums.BandType;
import com.calverel.library.enums.SimStatusType;
import com.calverel.library.enums.VerifyType;
import com.calverel.library.util.CalverelLog;

import org.json.JSONException;
import org.json.JSONObject;

public class Get4GParamBO extends BaseBO {

    private boolean isEnabled;
    private String mAPN;
    private String mTelephone;
    private String mUsername;
    private String mPassword;
    private int mMTU;

    private VerifyType mVerifyType;
    private BandType mBand;
    private int mSignal;
    private String mIp;
    private SimStatusType mSimStatus;

    public boolean isEnabled() {
        return isEnabled;
    }

    public String getAPN() {
        return mAPN;
    }

    public String getTelephone() {
        return mTelephone;
    }

    public String getUsername() {
        return mUsername;
    }

    public String getPassword() {
        return mPassword;
    }

    public int getMTU() {
        return mMTU;
    }

    public VerifyType getVerifyType() {
        return mVerifyType;
    }

    public BandType getBand() {
        return mBand;
    }

    public int getSignal() {
        return mSignal;
    }

    public String getIp() {
        return mIp;
    }

    public SimStatusType getSimStatus() {
        return mSimStatus;
    }

    @Override
    public void resolve(JSONObject jsonObject) {
        JSONObject param = resolveParamObject(jsonObject);
        if (param != null) {
            // Only 1, or a string that parses as 1, counts as enabled. A value of 0, 2 or a
            // missing key gives false.
            isEnabled = param.optInt("enable") == 1;
            // optString gives "" for a missing key, so these strings are non-null after a parse
            // where "param" is present.
            mAPN = param.optString("apn");
            mTelephone = param.optString("telephone");
            mUsername = param.optString("username");
            mPassword = param.optString("password");
            mMTU = param.optInt("mtu");

            // A missing "verify" or "band" key reaches getValue as 0.
            mVerifyType = VerifyType.getValue(param.optInt("verify"));
            mBand = BandType.getValue(param.optInt("band"));
            mSignal = param.optInt("signal");
            mIp = param.optString("ip");
            // "simStatus" is read only when present, so a reply without it leaves the earlier
            // value in place, which is null on a fresh object.
            if (param.has("simStatus")) {
                mSimStatus = SimStatusType.getValue(param.optInt("simStatus"));
            }
        }
    }

    @Override
    public String toJSONString() {
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject param = new JSONObject();
            // Written as the string "1" or "0". The optInt call in resolve parses it back, so the
            // flag survives a round trip.
            param.put("enable", isEnabled ? "1" : "0");
            // org.json drops a key whose value is null, so string fields that resolve never set
            // are left out of the output.
            param.put("apn", mAPN);
            param.put("telephone", mTelephone);
            param.put("username", mUsername);
            param.put("password", mPassword);
            param.put("mtu", mMTU);
            // Enum fields are written only when set. The int fields always appear, as 0 when they
            // were never filled.
            if (mVerifyType != null) {
                param.put("verify", mVerifyType.getType());
            }
            if (mBand != null) {
                param.put("band", mBand.getType());
            }
            param.put("signal", mSignal);
            param.put("ip", mIp);
            if (mSimStatus != null) {
                param.put("simStatus", mSimStatus.getType());
            }
            addParamObject(jsonObject, param);
            return jsonObject.toString();
        } catch (JSONException e) {
            CalverelLog.errorLog(CalverelApi.TAG, e.getMessage());
            return "";
        }
    }
}
