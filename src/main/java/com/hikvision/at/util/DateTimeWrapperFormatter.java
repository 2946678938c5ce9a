package com.hikvision.at.util;

import com.hikvision.res.Text;
import com.hikvision.time.DateTimeFormatter;
import com.hikvision.time.temporal.TemporalAccessor;

// @formatter:off
/**
 * DateTimeWrapperFormatter<p>
 * A wrapper formatter who formats {@link TemporalAccessor} with a {@link DateTimeFormatter}
 * and wraps the result into a {@link Text}.
 */
final class DateTimeWrapperFormatter extends DefaultFormatter<TemporalAccessor, Text> {

    private final DateTimeFormatter mFormatter;

    private DateTimeWrapperFormatter(DateTimeFormatter formatter) {
        mFormatter = formatter;
    }

    @Override
    public Text format(TemporalAccessor value) {
        // support() stays true from DefaultFormatter, so in compose or andThen this formatter
        // takes every value. Errors from mFormatter propagate.
        return Text.of(mFormatter.format(value));
    }

    public static DateTimeWrapperFormatter of(DateTimeFormatter formatter) {
        return new DateTimeWrapperFormatter(formatter);
    }
}
