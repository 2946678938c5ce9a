package com.hikvision.at.util;

import com.hikvision.lang.UnsupportedInstantiationException;
import com.hikvision.res.Text;
import com.hikvision.time.DateTimeFormatter;
import com.hikvision.time.temporal.TemporalAccessor;
import com.hikvision.util.function.CompositeFunction;
import com.hikvision.util.function.DefaultFunction;
import com.hikvision.util.function.Function;
import com.hikvision.util.function.Predicate;

/**
 * Formatters<p>
 * Contains pre-defined {@link com.hikvision.at.util.Formatter}s and factory methods to create or
 * combine formatters.
 */
public abstract class Formatters {

    /**
     * These formatters are created once, at class initialization, and shared by every caller.
     */
    private static final CompositeFormatter<TemporalAccessor, Text> USUAL
            = timeOfPattern("yyyy-MM-dd HH:mm:ss");
    private static final CompositeFormatter<TemporalAccessor, Text> ISO_DATE_FORMATTER
            = DateTimeWrapperFormatter.of(DateTimeFormatter.ISO_LOCAL_DATE);
    private static final CompositeFormatter<TemporalAccessor, Text> ISO_TIME_FORMATTER
            = DateTimeWrapperFormatter.of(DateTimeFormatter.ISO_LOCAL_TIME);
    private static final CompositeFormatter<TemporalAccessor, Text> ISO_DATE_TIME_FORMATTER
            = DateTimeWrapperFormatter.of(DateTimeFormatter.ISO_LOCAL_DATE_TIME);

    /**
     * The constructor throws, so even reflective instantiation fails.
     */
    private Formatters() throws UnsupportedInstantiationException {
        throw new UnsupportedInstantiationException(getClass()
                + " cannot be instantiated." );
    }

    /**
     * Returns a {@link com.hikvision.at.util.CompositeFormatter} which returns {@literal expectedValue}
     * whatever the given input value is.
     *
     * @param expectedValue The value returned by the formatter.
     * @param <T>           The type of the returned value.
     *
     * @return A formatter which always returns {@literal expectedValue}.
     */
    public static <T> CompositeFormatter<Object, T> constantOf(final T expectedValue) {

        // support() stays true, and the key is ignored, including null.
        return new DefaultFormatter<Object, T>() {
            @Override
            public T format(Object key) {
                return expectedValue;
            }
        };
    }

    /**
     * Return the giving {@link com.hikvision.at.util.Formatter} if it is already a composite one,
     * or an instance of {@link com.hikvision.at.util.WrapperFormatter} that is based on it otherwise.
     *
     * @param formatter The {@link Formatter} need to be applied as Composite.
     * @param <T>       The generic type.
     * @param <U>       The generic type.
     *
     * @return The original arg or an equivalent instance of {@link CompositeFormatter} replace.
     *
     * @see com.hikvision.at.util.WrapperFormatter
     */
    public static <T, U> CompositeFormatter<T, U> composite(Formatter<T, U> formatter) {
        // An existing CompositeFormatter is returned as the same instance. Any other formatter
        // gets a new wrapper on every call.
        return formatter instanceof CompositeFormatter ? (CompositeFormatter<T, U>)formatter :
                new WrapperFormatter<>(formatter);
    }

    /**
     * Return a formatter who formats a {@link TemporalAccessor} in
     * the pattern "yyyy-MM-dd HH:mm:ss".
     *
     * @return A formatter to instances of {@link Text}.
     */
    public static CompositeFormatter<TemporalAccessor, Text> timeAsUsual() {
        return USUAL;
    }

    public static CompositeFormatter<TemporalAccessor, Text> timeAsIsoDate() {
        return ISO_DATE_FORMATTER;
    }

    public static CompositeFormatter<TemporalAccessor, Text> timeAsIsoTime() {
        return ISO_TIME_FORMATTER;
    }

    public static CompositeFormatter<TemporalAccessor, Text> timeAsIsoDateTime() {
        return ISO_DATE_TIME_FORMATTER;
    }

    /**
     * Return a formatter who formats a {@link TemporalAccessor} in
     * the given pattern.
     *
     * @param pattern The pattern to format.
     *
     * @return A formatter to instances of {@link Text}.
     */
    public static CompositeFormatter<TemporalAccessor, Text> timeOfPattern(final String pattern) {
        // ofPattern runs once per call to this method, and the returned formatter reuses its
        // result.
        final DateTimeFormatter formatter = DateTimeFormatter.ofPattern(pattern);
        return DateTimeWrapperFormatter.of(formatter);
    }

    /**
     * Returns a Decimal-pattern {@link com.hikvision.at.util.Formatter} who formats the number
     * obtained by {@literal featureAccessor} from the giving value to a {@link com.hikvision.res.Text}.
     *
     * @param pattern         The pattern of the {@link java.text.DecimalFormat}.
     * @param featureAccessor The Function converting the value of T to Number.
     *
     * @return An instance of Decimal-pattern {@link com.hikvision.at.util.Formatter}
     *
     * @see java.text.NumberFormat#format(Object)
     * @see com.hikvision.util.function.Function
     */
    public static <T> CompositeFormatter<T,Text> decimalOfPattern(final String pattern, final Function<T, ? extends Number> featureAccessor) {
        // Each call builds a separate DecimalFormat from the pattern.
        return DecimalFormatter.of(pattern, featureAccessor);
    }

    /**
     * Returns a {@link com.hikvision.at.util.Formatter} which only supports the values accepted by
     * the condition and throws {@link UnsupportedOperationException} on any other value.
     *
     * @param condition A {@link Predicate} testing the input value.
     * @param f         The formatter used on supported values.
     * @param <T>       Class or Interface for input.
     * @param <U>       Class or Interface for result.
     *
     * @return An instance of {@link DefaultFormatter}.
     */
    public static <T, U> CompositeFormatter<T, U> only(final Predicate<? super T> condition, final Formatter<? super T, ? extends U> f) {

        // support() follows the condition, so this formatter can serve as one branch of compose or
        // andThen.
        return new DefaultFormatter<T, U>() {
            @Override
            public boolean support(T value) {
                return condition.test(value);
            }

            @Override
            public U format(T value) {
                // The check is repeated here so that a direct format() call obeys the condition,
                // not only calls routed through compose or andThen.
                boolean testing = support(value);
                if (!testing) {
                    throw new UnsupportedOperationException("Cannot format the value:" + value);
                }
                // f accepts any supertype of T, so a broader formatter can be reused.
                return f.format(value);
            }
        };
    }

    /**
     * Generate a {@link com.hikvision.util.function.CompositeFunction} returning the result
     * of {@code formatter.format(input)}.
     *
     * @param formatter The Formatter to format the input value.
     * @param <T>       The input value type.
     * @param <U>       The returned value type.
     *
     * @return A {@code Function<T,U>} equals to the given {@code formatter.format(input)}.
     *
     * @see Formatter#format(Object)
     */
    public static <T , U> CompositeFunction<T,U> toFormatBy(final Formatter<? super T, ? extends U> formatter) {

        // Exceptions from the formatter propagate through the function, including
        // UnsupportedOperationException from only().
        return new DefaultFunction<T, U>() {
            @Override
            protected U applyValue(T value) {
                return formatter.format(value);
            }
        };
    }
}
