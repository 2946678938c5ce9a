/*
 * Builds a request that sends a mobile number and an SMS auth code to change a token's lock state.
 * Each setter copies the builder and sets one field on the copy, leaving the original unchanged.
 * asMap sends both values, and parse ignores the reply content.
 */
package com.hikvision.at.user.contract;

import android.support.v4.util.ArrayMap;

import com.alibaba.fastjson.JSONObject;
import com.hikvision.util.Objects;

import java.util.Map;

/**
 * 令牌锁定状态变更的Builder。
 */
public final class TokenLockStateMutation extends AbsConnection<TokenLockStateMutation.Result> {

    public static final class Result {
        Result() {
        }
    }

    private String mMobileNumber;
    private String mSmsAuthCode;

    private TokenLockStateMutation() {
    }

    private TokenLockStateMutation(TokenLockStateMutation other) {
        mMobileNumber = other.mMobileNumber;
        mSmsAuthCode = other.mSmsAuthCode;
    }

    @Override
    Map<String, Object> asMap() {
        // Fields that were never set are sent as null entries.
        Map<String, Object> map = new ArrayMap<>();
        map.put("phoneNo", mMobileNumber);
        map.put("smsVerificationCode", mSmsAuthCode);
        return map;
    }

    @Override
    Result parse(JSONObject content) {
        return new Result();
    }

    /**
     * 设置解锁锁定的Token使用的用户名。
     *
     * @param username 用户名
     * @return 构建器
     */
    public TokenLockStateMutation username(String username) {
        // Username and mobile number are the same request field here, so after calling both
        // username(...) and mobileNumber(...), the value from the last call wins.
        Objects.requireNonNull(username, "username");
        return mobileNumber(username);
    }

    /**
     * 设置解锁锁定的Token使用的手机号码。
     *
     * @param mobileNumber 手机号码
     * @return 构建器
     */
    public TokenLockStateMutation mobileNumber(String mobileNumber) {
        Objects.requireNonNull(mobileNumber, "mobileNumber");
        TokenLockStateMutation newBuilder = new TokenLockStateMutation(this);
        newBuilder.mMobileNumber = mobileNumber;
        return newBuilder;
    }

    /**
     * 设置解锁锁定的Token使用的短信认证码。
     *
     * @param authCode 认证码
     * @return 构建器
     */
    public TokenLockStateMutation smsAuthCode(String authCode) {
        // Copies the builder like the other setters; the code is sent as "smsVerificationCode".
        Objects.requireNonNull(authCode, "smsAuthCode");
        TokenLockStateMutation newBuilder = new TokenLockStateMutation(this);
        newBuilder.mSmsAuthCode = authCode;
        return newBuilder;
    }

    static TokenLockStateMutation ofInit() {
        return new TokenLockStateMutation();
    }

}
