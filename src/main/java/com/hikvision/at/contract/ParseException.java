/*
 * Unchecked exception, so callers need not declare it. The message constructors pass the message
 * through Exceptions.suitableMessage, while the four-argument constructor passes it as given.
 */
package com.hikvision.at.contract;

import com.hikvision.util.Exceptions;

public final class ParseException extends RuntimeException {

    public ParseException() {
    }

    public ParseException(String message) {
        super(Exceptions.suitableMessage(message));
    }

    public ParseException(String message, Throwable cause) {
        super(Exceptions.suitableMessage(message), cause);
    }

    public ParseException(Throwable cause) {
        super(cause);
    }

    public ParseException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }

}
