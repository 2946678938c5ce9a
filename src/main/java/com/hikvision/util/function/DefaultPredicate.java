package com.hikvision.util.function;

import com.hikvision.util.Condition;
import com.hikvision.util.Objects;

/**
 * 定义一个谓词,这是一个抽象类,一般习惯使用枚举Predicate定义一组具有组合意义的Predicate。<br/>
 * Define a predicate, it is an abstract class, but you can use an enum Predicate implements it,
 * maybe some Predicates have a composite meaning.
 * @param <T> 谓词要判定的类型,即其判定方法{@link #test(Object)}的参数来源对象类型。
 *      <br/>The type samples, Predicate can judge. The object means your call
 *      the {@link Predicate#test(Object)} method to judge the target true or not.
 * @see DefaultFunction
 * @see Conditional
 */
public abstract class DefaultPredicate<T> extends PackageImplementer implements CompositePredicate<T> {

    public boolean test(T object) {
        // Null is always false, so testValue only gets non-null objects.
        return object != null && testValue(object);
    }

    public CompositePredicate<T> and(final Predicate<? super T> other) {
        Objects.requireNonNull(other, "other");
        return new DefaultPredicate<T>() {
            @Override
            public boolean test(T object) {
                // Short-circuits: other is not called when this test fails, which includes every
                // null input.
                return DefaultPredicate.this.test(object) && other.test(object);
            }
        };
    }

    public CompositePredicate<T> negate() {
        return new DefaultPredicate<T>() {
            @Override
            public boolean test(T object) {
                // This wrapper overrides test, so a null input is not rejected here and reaches
                // the inner test.
                return Condition.of(DefaultPredicate.this.test(object)).isInvalid();
            }
        };
    }

    public CompositePredicate<T> or(final Predicate<? super T> other) {
        Objects.requireNonNull(other, "other");
        return new DefaultPredicate<T>() {
            @Override
            public boolean test(T object) {
                // other is tested only when this test returns false.
                return DefaultPredicate.this.test(object) || other.test(object);
            }
        };
    }

    public <U> CompositePredicate<U> after(final Function<U, T> function) {
        return new DefaultPredicate<U>() {
            @Override
            public boolean test(U object) {
                // function receives every input, null included, because this wrapper overrides the
                // null-rejecting test.
                return DefaultPredicate.this.test(function.apply(object));
            }
        };
    }

    /**
     * Reached only through the default test, with non-null values. Subclasses must override either
     * this or test.
     */
    protected boolean testValue(T object) {
        throw new UnsupportedOperationException("Never implement this predicate.");
    }
}
