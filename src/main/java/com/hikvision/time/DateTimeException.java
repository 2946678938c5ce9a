package com.hikvision.time;

/**
 * Exception used to indicate a problem while calculating a date-time.
 */
public class DateTimeException extends RuntimeException {

    private static final long serialVersionUID = -1632418723876261840L;

    public DateTimeException(String message) {
        super(message);
    }

    public DateTimeException(String message, Throwable cause) {
        super(message, cause);
    }

}
