/*
 * Checked subtype of AccessionException. Each constructor passes its arguments unchanged to the
 * matching superclass constructor, so callers can catch it apart from NetworkException.
 */
package com.hikvision.at.contract;

public class TimeoutException extends AccessionException {

    public TimeoutException() {
    }

    public TimeoutException(String message) {
        super(message);
    }

    public TimeoutException(String message, Throwable cause) {
        super(message, cause);
    }

    public TimeoutException(Throwable cause) {
        super(cause);
    }

    public TimeoutException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }

}
