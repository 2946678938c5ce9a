/*
 * Wraps a java.time formatter so that callers can print this package's date-time types, while the
 * library's errors surface as this package's DateTimeException. The ISO constants and ofPattern
 * build instances, and format hands any TemporalAccessor to the wrapped formatter.
 */
package com.hikvision.time;

import com.hikvision.time.temporal.TemporalAccessor;

/**
 * Formatter for printing date-time objects; java.time's formatter does the printing.
 */
public final class DateTimeFormatter extends PackageImplementer {

    public static final DateTimeFormatter ISO_LOCAL_DATE =
            new DateTimeFormatter(java.time.format.DateTimeFormatter.ISO_LOCAL_DATE);
    public static final DateTimeFormatter ISO_LOCAL_TIME =
            new DateTimeFormatter(java.time.format.DateTimeFormatter.ISO_LOCAL_TIME);
    public static final DateTimeFormatter ISO_LOCAL_DATE_TIME =
            new DateTimeFormatter(java.time.format.DateTimeFormatter.ISO_LOCAL_DATE_TIME);

    private final java.time.format.DateTimeFormatter mFormatter;

    private DateTimeFormatter(java.time.format.DateTimeFormatter formatter) {
        mFormatter = formatter;
    }

    /**
     * An invalid pattern, such as one with an unknown letter, fails in java.time with
     * IllegalArgumentException; it is rethrown here with the pattern in the message.
     */
    public static DateTimeFormatter ofPattern(String pattern) {
        try {
            return new DateTimeFormatter(java.time.format.DateTimeFormatter.ofPattern(pattern));
        } catch (IllegalArgumentException e) {
            throw new DateTimeException("Invalid pattern: " + pattern, e);
        }
    }

    public String format(TemporalAccessor temporal) {
        try {
            return mFormatter.format(temporal);
        } catch (java.time.DateTimeException e) {
            throw new DateTimeException(e.getMessage(), e);
        }
    }

    @Override
    public String toString() {
        return mFormatter.toString();
    }

}
