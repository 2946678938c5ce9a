/*
 * Checked exception that NetworkException and TimeoutException extend; each constructor passes its
 * arguments unchanged to the matching Exception constructor.
 */
package com.hikvision.at.contract;

public class AccessionException extends Exception {

    public AccessionException() {
    }

    public AccessionException(String message) {
        super(message);
    }

    public AccessionException(String message, Throwable cause) {
        super(message, cause);
    }

    public AccessionException(Throwable cause) {
        super(cause);
    }

    public AccessionException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }

}
