/*
 * Request object for resetting a password with a mobile number and an SMS verification code. Each
 * setter copies the instance and changes one field, so an instance is never changed after it is
 * created. asMap sends the phone number, code, new cipher and password level code, with unset
 * fields as null values. parse returns an empty Result whatever the body holds.
 */
package com.hikvision.at.user.contract;

import android.support.v4.util.ArrayMap;

import com.alibaba.fastjson.JSONObject;
import com.hikvision.at.user.idea.Password;
import com.hikvision.at.user.idea.PasswordLevel;
import com.hikvision.util.Objects;
import com.hikvision.util.Optionals;

import java.util.Map;

public final class PasswordBySmsAuthCodeMutation
        extends AbsConnection<PasswordBySmsAuthCodeMutation.Result> {

    public static final class Result {
        Result() {
        }
    }

    private String mMobileNumber;

    private String mSmsAuthCode;

    private String mCipher;

    private PasswordLevel mPasswordLevel;

    private PasswordBySmsAuthCodeMutation() {
    }

    private PasswordBySmsAuthCodeMutation(PasswordBySmsAuthCodeMutation source) {
        this.mMobileNumber = source.mMobileNumber;
        this.mSmsAuthCode = source.mSmsAuthCode;
        this.mCipher = source.mCipher;
        this.mPasswordLevel = source.mPasswordLevel;
    }

    @Override
    Map<String, Object> asMap() {
        Map<String, Object> map = new ArrayMap<>();
        map.put("phoneNo", mMobileNumber);
        map.put("smsVerificationCode", mSmsAuthCode);
        map.put("password", mCipher);
        // Level code is the enum position from Contracts.toCodeOfPasswordLevel; with no level set,
        // the field is sent as null.
        map.put("lopsCode", Optionals.optional(mPasswordLevel).map(Contracts.toCodeOfPasswordLevel()).orNull());
        return map;
    }

    @Override
    Result parse(JSONObject data) {
        return new Result();
    }

    /**
     * Stores the value as the mobile number, so whichever of username or mobileNumber is called
     * last decides the phoneNo sent.
     */
    public PasswordBySmsAuthCodeMutation username(String username) {
        Objects.requireNonNull(username, "username");
        return mobileNumber(username);
    }

    public PasswordBySmsAuthCodeMutation mobileNumber(String mobileNumber) {
        Objects.requireNonNull(mobileNumber, "mobileNumber");
        PasswordBySmsAuthCodeMutation copy = new PasswordBySmsAuthCodeMutation(this);
        copy.mMobileNumber = mobileNumber;
        return copy;
    }

    /**
     * Takes the cipher value and defers to the String overload, which does the null check and the
     * copy.
     */
    public PasswordBySmsAuthCodeMutation newPassword(Password newPassword) {
        Objects.requireNonNull(newPassword, "password");
        return newPassword(newPassword.cipherValue());
    }

    /**
     * Stored in mCipher and sent under the plain password key, not under a new-password key.
     */
    public PasswordBySmsAuthCodeMutation newPassword(String newCipher) {
        Objects.requireNonNull(newCipher, "cipher");
        PasswordBySmsAuthCodeMutation copy = new PasswordBySmsAuthCodeMutation(this);
        copy.mCipher = newCipher;
        return copy;
    }

    public PasswordBySmsAuthCodeMutation smsAuthCode(String smsAuthCode) {
        Objects.requireNonNull(smsAuthCode, "smsAuthCode");
        PasswordBySmsAuthCodeMutation copy = new PasswordBySmsAuthCodeMutation(this);
        copy.mSmsAuthCode = smsAuthCode;
        return copy;
    }

    public PasswordBySmsAuthCodeMutation newPasswordLevel(PasswordLevel newPasswordLevel) {
        Objects.requireNonNull(newPasswordLevel, "passwordLevel");
        PasswordBySmsAuthCodeMutation copy = new PasswordBySmsAuthCodeMutation(this);
        copy.mPasswordLevel = newPasswordLevel;
        return copy;
    }

    static PasswordBySmsAuthCodeMutation ofInit() {
        return new PasswordBySmsAuthCodeMutation();
    }
}
