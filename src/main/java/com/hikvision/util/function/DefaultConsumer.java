/*
 * Base composite consumer: andThen and map each wrap this consumer in a new anonymous
 * DefaultConsumer, so chained calls nest and each one reaches the original accept through the
 * captured mOuter reference.
 */
package com.hikvision.util.function;

import com.hikvision.util.Objects;

public abstract class DefaultConsumer<T> extends PackageImplementer implements CompositeConsumer<T> {
    private final DefaultConsumer<T> mOuter = this;
    @Override
    public CompositeConsumer<T> andThen(final Consumer<? super T> after) {
        return new DefaultConsumer<T>() {
            @Override
            public void accept(T t) {
                // Runs this consumer first, then after, with the same value.
                mOuter.accept(t);
                after.accept(t);
            }
        };
    }

    @Override
    public <U> CompositeConsumer<U> map(final Function<? super U, ? extends T> function) {
        return new DefaultConsumer<U>() {
            @Override
            public void accept(U u) {
                T t = function.apply(u);
                mOuter.accept(Objects.requireNonNull(t));
            }
        };
    }

}
