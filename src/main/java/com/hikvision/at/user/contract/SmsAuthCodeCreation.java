/*
 * Builds a request that asks for an SMS auth code to be sent to a mobile number for a given usage.
 * The usage is fixed when of(...) creates the builder, and mobileNumber(...) returns a copy with
 * the number set. The usage is sent as a numeric code, and the reply content is ignored.
 */
package com.hikvision.at.user.contract;

import android.support.v4.util.ArrayMap;

import com.alibaba.fastjson.JSONObject;
import com.hikvision.util.Objects;

import java.util.Map;

/**
 * 短信认证码创建的Builder。
 *
 */
public final class SmsAuthCodeCreation extends AbsConnection<SmsAuthCodeCreation.Result> {

    public static final class Result {
        Result() {
        }
    }

    /**
     * Set only by the factory and carried over by the copy constructor; of(...) does not check it
     * for null.
     */
    private SmsAuthCodeUsage mUsage;
    private String mMobileNumber;

    private SmsAuthCodeCreation(SmsAuthCodeUsage usage) {
        mUsage = usage;
    }

    private SmsAuthCodeCreation(SmsAuthCodeCreation other) {
        mUsage = other.mUsage;
        mMobileNumber = other.mMobileNumber;
    }

    @Override
    Map<String, Object> asMap() {
        final Map<String, Object> map = new ArrayMap<>();
        // The usage is sent as a number, not as its name.
        map.put("type", codeOf(mUsage));
        // If mobileNumber(...) was never called, "phoneNo" is sent as null.
        map.put("phoneNo", mMobileNumber);
        return map;
    }

    @Override
    Result parse(JSONObject content) {
        return new Result();
    }

    /**
     * 设置短信认证码使用的手机号码。
     *
     * @param mobileNumber 手机号码
     * @return 构建器
     */
    public SmsAuthCodeCreation mobileNumber(String mobileNumber) {
        Objects.requireNonNull(mobileNumber, "mobileNumber");
        SmsAuthCodeCreation newBuilder = new SmsAuthCodeCreation(this);
        newBuilder.mMobileNumber = mobileNumber;
        return newBuilder;
    }

    static SmsAuthCodeCreation of(SmsAuthCodeUsage usage) {
        return new SmsAuthCodeCreation(usage);
    }

    /**
     * Code is ordinal + 1: REGISTER gives 1, LOGIN_UNLOCK gives 2, PASSWORD_RESET gives 3.
     * Reordering or inserting constants changes the codes sent, and a null usage throws when the
     * map is built.
     */
    private static int codeOf(SmsAuthCodeUsage usage) {
        return usage.ordinal() + 1;
    }

}
