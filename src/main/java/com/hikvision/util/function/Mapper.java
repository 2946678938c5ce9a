package com.hikvision.util.function;

/**
 * 可通过{@link #map(Function)}转换为其他类型的对象。
 *
 * @see Mappable
 */
@Deprecated
public interface Mapper<T> {
    /**
     * @param function 转换函数。The function applied to the present object.
     * @param <U>      更改的目标类型。The type to map to.
     * @return the mapped result.
     */
    <U> U map(Function<? super T, ? extends U> function);

}
