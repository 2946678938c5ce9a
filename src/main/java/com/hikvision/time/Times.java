/*
 * Static helpers over this package's date-time types. The private constructor throws, so the class
 * cannot be instantiated.
 */
package com.hikvision.time;

import com.hikvision.lang.UnsupportedInstantiationException;
import com.hikvision.util.function.CompositeFunction;
import com.hikvision.util.function.DefaultFunction;

/**
 * Static helpers over the date-time types of this package.
 */
public abstract class Times {

    private Times() throws UnsupportedInstantiationException {
        throw new UnsupportedInstantiationException(getClass() + " cannot be instantiated.");
    }

    public static long millisSinceEpoch(LocalDateTime dateTime) {
        return dateTime.toMillisSinceEpoch();
    }

    public static CompositeFunction<LocalDateTime, Long> toAsMillisSinceEpoch() {
        return new DefaultFunction<LocalDateTime, Long>() {
            @Override
            protected Long applyValue(LocalDateTime input) {
                // Converts in the system default time-zone, as LocalDateTime does, and boxes the
                // long result.
                return millisSinceEpoch(input);
            }
        };
    }

}
