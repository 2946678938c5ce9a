/*
 * Callback pair reporting whether an automatic login succeeded or failed.
 */
package com.hikvision.automobile.listener;

public interface AutoLoginListener {
    void onAutoLoginSuccess();
    void onAutoLoginFailure();
}
