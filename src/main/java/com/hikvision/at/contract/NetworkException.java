/*
 * Checked subtype of AccessionException. Each constructor passes its arguments unchanged to the
 * matching superclass constructor, so callers can catch it apart from TimeoutException.
 */
package com.hikvision.at.contract;

public class NetworkException extends AccessionException {

    public NetworkException() {
    }

    public NetworkException(String message) {
        super(message);
    }

    public NetworkException(String message, Throwable cause) {
        super(message, cause);
    }

    public NetworkException(Throwable cause) {
        super(cause);
    }

    public NetworkException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }

}
