package com.hikvision.util.function;

import com.hikvision.util.Objects;

/**
 * Base {@link Conditional} that can be chained with {@link #andThen(DefaultConditional)}.
 * @see DefaultPredicate
 * @see Conditional
 */
abstract class DefaultConditional implements Conditional {
    /**
     * Keeps a handle on this instance so the anonymous chained conditional can call the outer
     * then() rather than its own.
     */
    private final DefaultConditional mOuter = this;
    /**
     * @param after another conditional to run after this one.
     * @return a conditional means: call {@code after#then} after the present {@link #then()} implement was called.
     */
    public final DefaultConditional andThen(final DefaultConditional after) {
        // A null after fails here, when chaining, instead of later when then() runs.
        Objects.requireNonNull(after);
        return new DefaultConditional() {
            @Override
            public void then() {
                // 调用外层实例的then,再调用after
                mOuter.then();
                after.then();
            }
        };
    }
}
