/*
 * Subclass of Error, so it is unchecked and escapes catch blocks written for Exception; each
 * constructor forwards to Error's matching one.
 */
package com.hikvision.lang;

public class NotImplementedError extends Error {

    public NotImplementedError() {
    }

    public NotImplementedError(/*@Nullable*/ Throwable cause) {
        super(cause);
    }

    public NotImplementedError(/*@Nullable*/ String message) {
        super(message);
    }

    public NotImplementedError(/*@Nullable*/ String message, /*@Nullable*/ Throwable cause) {
        super(message, cause);
    }

    /**
     * With enableSuppression false, addSuppressed is ignored; with writableStackTrace false, no
     * stack trace is filled in.
     */
    public NotImplementedError(/*@Nullable*/ String message, /*@Nullable*/ Throwable cause,
                               boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }

}
