package com.hikvision.util.function;

import com.hikvision.lang.UnsupportedInstantiationException;
import com.hikvision.util.Optional;
import com.hikvision.util.Optionals;

/**
 * 提供一些与{@link Function}、{@link Consumer}相关的便利方法:
 * <ul>
 *     <li>1.{@link #toCastTo(Class)}直接返回用于强转的函数实例</li>
 *     <li>2.{@link #toEquals(Object)}直接返回一个用于判断参数是否{@code equals}另一个{@link Object}的实例</li>
 *     <li>3.{@link #composite(Consumer)}把普通消费者包装为{@link CompositeConsumer}</li>
 *     <li>4.{@link #whenApply(Object, Function)}把对象经{@link Function}映射后包装为{@link Optional}</li>
 * </ul>
 *
 * @see Predicates Some useful methods about predicates.
 */
public abstract class Functions {

    /**
     * Throws even when called through reflection, so this holder class never gets an instance.
     */
    private Functions() throws UnsupportedInstantiationException {
        throw new UnsupportedInstantiationException(getClass() + " cannot be instantiated.");
    }

    /**
     * Returns an Function to cast it's param to the target Type.
     * 返回的函数在参数不是{@code type}的实例时,会返回{@code null}。
     * @param <T> the type of param, which will be cast to the Type.
     * @param type the target type.
     * @return the function to cast, and {@code null} will be returned if the
     *     cast failed.
     */
    public static <T, U> CompositeFunction<T, U> toCastTo(final Class<U> type) {
        return new DefaultFunction<T, U>() {
            @Override
            public U apply(T t) {
                // Overrides apply, so null skips the usual short-circuit, but isInstance(null) is
                // false and null is still returned.
                return type.isInstance(t) ? type.cast(t) : null;
            }
        };
    }

    /**
     * an instance of {@code '(Function<T, Boolean>) t -> t.equals(obj)'}.<br/>
     * 参数为{@code null}时返回{@code null}。
     *
     * @param object the object to compare with.
     * @param <T> the type of the param.
     * @return {@code true} if the param equals {@code object}.
     */
    public static <T> CompositeFunction<T, Boolean> toEquals(final Object object) {
        return new DefaultFunction<T, Boolean>() {
            @Override
            protected Boolean applyValue(T t) {
                // Reached only for non-null t, so a null input gives null, not false.
                return t.equals(object);
            }
        };
    }

    /** @return the consumer wrapped as a {@link CompositeConsumer}*/
    public static <T> CompositeConsumer<T> composite(final Consumer<T> consumer) {
        return new DefaultConsumer<T>() {
            @Override
            public void accept(T t) {
                // Wraps the consumer so andThen and map become available. Every value, null
                // included, is passed on unchanged.
                consumer.accept(t);
            }
        };
    }

    /**
     * @param object the input you will apply.
     * @param function the function to apply to {@code object},
     *                 if {@code function} is {@code null} you will get an absent {@link Optional}.
     * @return the mapped value as an {@link Optional}.
     */
    public static <T, R> Optional<R> whenApply(T object, Function<T, R> function) {
        // A null function gives absent without looking at object. Otherwise the value is mapped
        // through the Optional.
        return function == null ? Optionals.<R>absent() : Optionals.optional(object).map(function);
    }

}
