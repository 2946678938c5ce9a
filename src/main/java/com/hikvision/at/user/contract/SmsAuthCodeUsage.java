/*
 * Purposes for an SMS auth code; declaration order fixes the code sent.
 */
package com.hikvision.at.user.contract;

/**
 * 短信认证码使途。
 *
 */
public enum SmsAuthCodeUsage {
    REGISTER,

    LOGIN_UNLOCK,

    PASSWORD_RESET;
}
