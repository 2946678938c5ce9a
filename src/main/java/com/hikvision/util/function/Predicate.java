package com.hikvision.util.function;

/**
 * 与Java 8 {@link java.util.function.Predicate}作用一致。
 * <br/><em>这个接口用于判定一个参数是否满足某个谓词的判定方法。</em>
 *
 * @param <T> the type of the samples, {@code this}'s method {@link #test(Object)} can judge.
 */
public interface Predicate<T> {
    /**
     * @param t the value to test.
     * @return {@code true} if the {@code t} satisfy once predicate content.
     */
    boolean test(T t);

}
