/*
 * Formats a value as decimal text in two steps: the accessor given at construction extracts a
 * Number from the value, then a DecimalFormat compiled once from the pattern renders it, and the
 * string is passed to Text.of.
 */
package com.hikvision.at.util;

import com.hikvision.res.Text;
import com.hikvision.util.function.Function;

import java.text.DecimalFormat;

/**
 * DecimalFormatter
 * <p>
 * A formatter implement by {@link java.text.DecimalFormat}.
 * <p>
 * Obtains your formatter from {@link com.hikvision.at.util.Formatters#decimalOfPattern(String,
 * com.hikvision.util.function.Function)}.
 */
final class DecimalFormatter<T> extends DefaultFormatter<T, Text> {
    private final DecimalFormat mDecimalFormat;
    private final Function<T, ? extends Number> mFeatureAccessor;

    private DecimalFormatter(DecimalFormat format, Function<T, ? extends Number> featureAccessor) {
        mDecimalFormat = format;
        mFeatureAccessor = featureAccessor;
    }

    @Override
    public Text format(T value) {
        // With pattern "0.00" and an accessor yielding 3.14159, the text is "3.14"; if the
        // accessor yields null, DecimalFormat.format rejects it with IllegalArgumentException.
        return Text.of(mDecimalFormat.format(mFeatureAccessor.apply(value)));
    }

    public static <T> DecimalFormatter<T> of(String pattern, Function<T, ? extends Number> accessor) {
        final DecimalFormat format = new DecimalFormat(pattern);
        return new DecimalFormatter(format, accessor);
    }
}
