package com.hikvision.time.temporal;

/**
 * Framework-level access to a date, time or date-time object; the fields are read through
 * {@link java.time.temporal.TemporalAccessor}.
 */
public interface TemporalAccessor extends java.time.temporal.TemporalAccessor {
}
