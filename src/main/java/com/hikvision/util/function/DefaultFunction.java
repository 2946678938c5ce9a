package com.hikvision.util.function;

import com.hikvision.util.Objects;

/**
 * 默认的组合函数实现。{@link #apply(Object)}对{@code null}参数直接返回{@code null},
 * 非空参数交给{@link #applyValue(Object)}处理。<br/>
 * A default composite function. {@link #apply(Object)} returns {@code null} for a {@code null}
 * input and passes any other input to {@link #applyValue(Object)}.
 * @param <T> 输入类型。<br/>The type input to this function can accept,
 * more accurately is the type input to {@link #apply(Object)}.
 * @param <R> 输出类型。<br/>The type result from the function can return,
 * more accurately is the result type return from {@link #apply(Object)}.
 *
 * @see DefaultConsumer
 * @see DefaultPredicate
 */
public abstract class DefaultFunction<T, R> extends PackageImplementer implements CompositeFunction<T, R> {

    private final DefaultFunction<T, R> mOuter = this;

    @Override
    public R apply(T t) {
        // Null input returns null straight away, so applyValue only ever sees non-null values.
        // Subclasses that override apply lose this rule.
        return t == null ? null : applyValue(t);
    }

    public <V> CompositeFunction<V, R> compose(
            final Function<? super V, ? extends T> before
    ) {
        Objects.requireNonNull(before);
        return new DefaultFunction<V, R>() {
            @Override
            public R apply(V v) {
                // A null from before still goes through mOuter.apply, which turns it into null
                // unless the outer function overrides apply.
                return mOuter.apply(before.apply(v));
            }
        };
    }

    public <V> CompositeFunction<T, V> andThen(
            final Function<? super R, ? extends V> after
    ) {
        Objects.requireNonNull(after);
        return new DefaultFunction<T, V>() {
            @Override
            public V apply(T t) {
                // after also receives null whenever the outer function returns null, including for
                // a null input.
                return after.apply(mOuter.apply(t));
            }
        };
    }

    /** Called by {@link #apply(Object)} with a non-null value. */
    protected R applyValue(T t) {
        // Subclasses that keep the default apply must override this.
        throw new UnsupportedOperationException("Never implement this function.");
    }
}
