/*
 * Builds a user-registration request from a username, cipher password, SMS auth code and password
 * level. Each setter copies the builder and sets one field on the copy, leaving the original
 * unchanged. asMap turns the level into a code through Contracts; parse ignores the reply and
 * returns an empty Result.
 */
package com.hikvision.at.user.contract;

import android.support.v4.util.ArrayMap;

import com.alibaba.fastjson.JSONObject;
import com.hikvision.at.user.idea.Password;
import com.hikvision.at.user.idea.PasswordLevel;
import com.hikvision.util.Objects;
import com.hikvision.util.function.Function;
import com.hikvision.util.function.Mappable;

import java.util.Map;

/**
 * 用户创建请求的Builder。
 */
public final class UserCreation extends AbsConnection<UserCreation.Result> implements Mappable<UserCreation> {

    public static final class Result {

        Result() {
        }

    }

    private String mUsername;
    private String mCipher;
    private String mSmsAuthCode;
    /**
     * Optional; when unset, "lopsCode" is sent as null.
     */
    private PasswordLevel mPasswordLevel;

    private UserCreation() {
        super();
    }

    private UserCreation(UserCreation other) {
        mUsername = other.mUsername;
        mCipher = other.mCipher;
        mSmsAuthCode = other.mSmsAuthCode;
        mPasswordLevel = other.mPasswordLevel;
    }

    /**
     * 将当前构建结果传递到指定函数。
     *
     * @param function 转换函数
     * @param <U>      函数结果类型
     * @return 函数返回的结果
     */
    @Override
    public <U> U map(Function<? super UserCreation, ? extends U> function) {
        // A null result from the function is rejected rather than returned.
        return Objects.requireNonNull(function.apply(this));
    }

    @Override
    Map<String, Object> asMap() {
        Map<String, Object> map = new ArrayMap<>();
        // Username, password and auth code are put even when unset, which gives null entries.
        map.put("phoneNo", mUsername);
        map.put("password", mCipher);
        map.put("smsVerificationCode", mSmsAuthCode);
        // The level is converted by Contracts.toCodeOfPasswordLevel(), so the wire value depends
        // on that mapping, not on the enum name.
        map.put("lopsCode", Objects.optional(mPasswordLevel)
            .map(Contracts.toCodeOfPasswordLevel()).orNull());
        return map;
    }

    @Override
    Result parse(JSONObject content) {
        // The reply content is not read.
        return new Result();
    }

    /**
     * 设置新用户的用户名。
     *
     * @param username 用户名
     * @return 构建器
     */
    public UserCreation username(String username) {
        Objects.requireNonNull(username, "username");
        UserCreation newBuilder = new UserCreation(this);
        newBuilder.mUsername = username;
        return newBuilder;
    }

    /**
     * 设置新用户的登录密码。
     *
     * @param password 密码
     * @return 构建器
     * @see Password
     */
    public UserCreation password(Password password) {
        Objects.requireNonNull(password, "password");
        // Stores only the cipher value, the same form the String overload accepts.
        return this.password(password.cipherValue());
    }

    /**
     * {@link #password(Password)}的重载。
     *
     * @param cipher 密文口令值
     * @return 构建器
     */
    public UserCreation password(String cipher) {
        Objects.requireNonNull(cipher, "cipher");
        UserCreation newBuilder = new UserCreation(this);
        newBuilder.mCipher = cipher;
        return newBuilder;
    }

    /**
     * 设置新用户的登录短信认证码。
     *
     * @param authCode 认证码
     * @return 构建器
     */
    public UserCreation smsAuthCode(String authCode) {
        Objects.requireNonNull(authCode, "smsAuthCode");
        UserCreation newBuilder = new UserCreation(this);
        newBuilder.mSmsAuthCode = authCode;
        return newBuilder;
    }

    /**
     * 设置新用户的口令级别。
     *
     * @param passwordLevel 口令级别
     * @return 构建器
     * @see PasswordLevel
     */
    public UserCreation passwordLevel(PasswordLevel passwordLevel) {
        Objects.requireNonNull(passwordLevel, "passwordLevel");
        UserCreation newBuilder = new UserCreation(this);
        newBuilder.mPasswordLevel = passwordLevel;
        return newBuilder;
    }

    static UserCreation ofInit() {
        return new UserCreation();
    }

}
