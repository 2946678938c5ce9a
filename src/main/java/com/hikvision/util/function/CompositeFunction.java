package com.hikvision.util.function;

/**
 * 可以通过{@code this}和参数{@code before}、{@code after}等方式进行组合使用的{@link Function}函数。
 * It makes {@code Function} more composite.
 * @param <T> 输入类型The type of input to this function.
 * @param <R> 输出类型The type of result returned from the function.
 * @see Function
 */
public interface CompositeFunction<T, R> extends Function<T, R>, NonPublicImplementer {

    /**
     * 返回一个组合函数,值为复合函数{@code after(this(t))}运行后的返回结果。
     * @param after function's input is {@link #apply}'s output.
     * @param <V> the output type of the param function.
     * @return {@code after(this(t))}
     */
    <V> CompositeFunction<T, V> andThen(Function<? super R, ? extends V> after);

    /**
     * 返回一个组合函数,值为复合函数{@code this(before(v))}运行的最后返回结果。<br/>
     * before返回的结果应该为{@code this}的输入类型。
     * @param before function's output is {@link #apply}'s input and function's input is the present
     * method's input.
     * @param <V> the input type of the param function.
     * @return {@code this(before(v))}
     */
    <V> CompositeFunction<V, R> compose(Function<? super V, ? extends T> before);
}
