/*
 * Adapts any Formatter to the DefaultFormatter base: formatting always goes to the wrapped
 * formatter, while support checks go to it only when it is a CompositeFormatter.
 */
package com.hikvision.at.util;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

final class WrapperFormatter<T, U> extends DefaultFormatter<T, U> {

    WrapperFormatter(Formatter<T, U> formatter) {
        mFormatter = formatter;
    }
    @Override
    public boolean support(@Nullable T input) {
        // Any other formatter falls back to the base class check.
        if (mFormatter instanceof CompositeFormatter<?, ?>) {
            return ((CompositeFormatter<T, U>)mFormatter).support(input);
        }
        return super.support(input);
    }

    @Override
    public U format(@NonNull T input) {
        return mFormatter.format(input);
    }

    private final Formatter<T, U> mFormatter;

}
