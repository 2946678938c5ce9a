/*
 * Supplies the combinators of CompositeFormatter as anonymous subclasses, each holding a reference
 * to the formatter it was called on, so every call adds one wrapping layer. support defaults to
 * true, so any subclass that does not override it accepts every value. compose and andThen choose,
 * value by value, which of two formatters runs by asking support first. afterFormat and
 * beforeFormat instead run a Function after or before format and do not override support.
 */
package com.hikvision.at.util;

import com.hikvision.util.Objects;
import com.hikvision.util.function.Function;

/**
 * DefaultFormatter<p>
 * A default implementation of {@link CompositeFormatter} which supports any input value by default.
 * Subclasses only need to implement {@link Formatter#format(Object)}. This implementation adds the methods
 * {@linkplain #beforeFormat(com.hikvision.util.function.Function) beforeFormat},
 * {@linkplain #afterFormat(com.hikvision.util.function.Function) afterFormat},
 * {@linkplain #compose(Formatter) compose} and {@linkplain #andThen(Formatter) andThen}. Using
 * them lets formatters build multi-layered formatters.
 * @see com.hikvision.at.util.Formatters#composite(Formatter)
 */
public abstract class DefaultFormatter<T, U> implements CompositeFormatter<T, U> {
    @Override
    public CompositeFormatter<T, U> compose(final Formatter<T, U> beforeFormatter) {

        return new DefaultFormatter<T, U>() {
            @Override
            public boolean support(T value) {
                // The other formatter is passed through Formatters.composite on every call,
                // because a plain Formatter has no support method; a formatter that is already
                // composite is used as it is.
                CompositeFormatter composite = Formatters.composite(beforeFormatter);
                return composite.support(value) || DefaultFormatter.this.support(value);
            }

            @Override
            public U format(T value) {
                CompositeFormatter beforeFormatterX = Formatters.composite(beforeFormatter);
                // The given formatter is asked first. If beforeFormatter supports only negatives
                // and this formatter keeps the default support, -3 goes to beforeFormatter and 5
                // goes to this formatter.
                if (beforeFormatterX.support(value)) {
                    return (U)beforeFormatterX.format(value);
                }
                if (DefaultFormatter.this.support(value)) {
                    return DefaultFormatter.this.format(value);
                }
                throw new UnsupportedOperationException("Cannot format the value:" + value);
            }
        };
    }

    @Override
    public CompositeFormatter<T, U> andThen(final Formatter<T, U> afterFormatter) {

        return new DefaultFormatter<T, U>() {
            @Override
            public boolean support(T value) {
                return DefaultFormatter.this.support(value) || Formatters.composite(afterFormatter).support(value);
            }

            @Override
            public U format(T value) {
                // This is the mirror of compose: this formatter is asked first, so a this
                // formatter with the default support of true means afterFormatter is never
                // reached.
                if (DefaultFormatter.this.support(value)) {
                    return DefaultFormatter.this.format(value);
                }
                CompositeFormatter afterFormatterX = Formatters.composite(afterFormatter);
                if (afterFormatterX.support(value)) {
                    return (U)afterFormatterX.format(value);
                }
                throw new UnsupportedOperationException("Cannot format the value:" + value);
            }
        };
    }

    @Override
    public <R> CompositeFormatter<T, R> afterFormat(final Function<U, R> afterFunction) {
        // The returned formatter keeps the default support of true, so it does not pass on this
        // formatter's support decision.
        return new DefaultFormatter<T, R>() {
            @Override
            public R format(T value) {
                U resultVal = DefaultFormatter.this.format(value);
                // The function's result is checked with Objects.requireNonNull before it is
                // returned.
                return Objects.requireNonNull(afterFunction.apply(resultVal));
            }
        };
    }

    @Override
    public <R> CompositeFormatter<R, U> beforeFormat(final Function<R, T> beforeFunction) {
        return new DefaultFormatter<R, U>() {
            @Override
            public U format(R value) {
                // The converted input is checked with Objects.requireNonNull before it reaches
                // this formatter's format.
                T input = beforeFunction.apply(value);
                return DefaultFormatter.this.format(Objects.requireNonNull(input));
            }
        };
    }

    @Override
    public boolean support(T value) {
        // By default every value counts as supported, null included.
        return true;
    }
}
