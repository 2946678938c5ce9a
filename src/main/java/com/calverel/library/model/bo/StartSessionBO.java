/*
 * Parses a session start reply: an integer token, a version string and, when present, an
 * RSA-encrypted AES key that is decrypted with the private key from SecretKeyUtil. Unlike the
 * other reply objects, resolve reads these keys at the top level of the reply and takes the token
 * from the "param" key itself. toJSONString nests all three values under a param object.
 */
package com.calverel.library.model.bo;

import com.calverel.library.CalverelApi;
import com.calverel.library.util.CalverelLog;
import com.hikvision.encryptelibrary.RSAUtils;
import com.hikvision.secretkey.SecretKeyUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Start session business object class.
 *
 */
public class StartSessionBO extends BaseBO {
    private int mToken;
    private String mVersion;
    /**
     * Has three states: null when the reply had no aesCode, an empty string when decryption threw,
     * and otherwise the decrypted key text.
     */
    private String mAESKey;

    public int getToken() {
        return mToken;
    }

    public String getVersion() {
        return mVersion;
    }

    public String getAESKey() {
        return mAESKey;
    }

    @Override
    public void resolve(JSONObject jsonObject) {
        // The token is read from the top-level param key as an integer, and optInt gives 0 if that
        // key is missing or not numeric.
        mToken = jsonObject.optInt("param");
        mVersion = jsonObject.optString("version");
        if (jsonObject.has("aesCode")) {
            String aesCode = jsonObject.optString("aesCode");
            try {
                // Any exception from decryption is caught, so a bad aesCode never stops the token
                // and version from being stored.
                mAESKey = RSAUtils.decryptText(aesCode, SecretKeyUtil.getRSAPrivateKey());
            } catch (Exception e) {
                mAESKey = "";
                CalverelLog.errorLog(CalverelApi.TAG, e.getMessage());
            }
            // This line runs after the catch as well, so it is logged even when decryption failed
            // and mAESKey was set to empty.
            CalverelLog.infoLog(CalverelApi.TAG, "aes key received");
        } else {
            mAESKey = null;
            CalverelLog.infoLog(CalverelApi.TAG, "no aes key");
        }
    }

    @Override
    public String toJSONString() {
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject param = new JSONObject();
            param.put("param", mToken);
            param.put("version", mVersion);
            // org.json's put removes the key when given null, so a missing AES key leaves aesCode
            // out of the param object.
            param.put("aesCode", mAESKey);
            addParamObject(jsonObject, param);
            return jsonObject.toString();
        } catch (JSONException e) {
            CalverelLog.errorLog(CalverelApi.TAG, e.getMessage());
            return "";
        }
    }
}
