package com.hikvision.time.zone;

import com.hikvision.time.DateTimeException;

/**
 * Indicates a problem with the time-zone rules.
 */
public class ZoneRulesException extends DateTimeException {

    /**
     * This value must stay fixed, or instances serialized before a change can no longer be
     * deserialized.
     */
    private static final long serialVersionUID = -1632418723876261839L;

    /**
     * Constructs a new instance with the specified message.
     *
     * @param message  the message to use for this exception, may be null
     */
    public ZoneRulesException(String message) {
        super(message);
    }

    /**
     * Constructs a new instance with the specified message and cause.
     *
     * @param message  the message to use for this exception, may be null
     * @param cause  the cause of the exception, may be null
     */
    public ZoneRulesException(String message, Throwable cause) {
        super(message, cause);
    }

}
