package com.hikvision.util.function;

/**
 * 复合谓词。可以通过{@code this}和参数{@code predicate}进行与或非等操作,并返回新的谓词.
 * It will make {@code Predicate} more composite.
 * @param <T> the type samples, {@code Predicate} can judge.
 * @see Predicate
 */
public interface CompositePredicate<T> extends Predicate<T>, NonPublicImplementer {

    /** @param predicate another predicate to test.
     * @return a composite predicate means {@code this} and with {@code predicate}.
     */
    CompositePredicate<T> and(Predicate<? super T> predicate);

    /** @param predicate another predicate to test.
     * @return a composite predicate means success if {@code this} or {@code predicate}.
     */
    CompositePredicate<T> or(Predicate<? super T> predicate);

    /** @return a composite predicate means no success if {@code this} if {@code true}. */
    CompositePredicate<T> negate();

    /** @param function 转换参数Transform the param of before test to the type of the present.
     *   {@code predicate} to test
     * @return a composite predicate means transform the param that you want to test the object first.
     */
    <U> CompositePredicate<U> after(Function<U, T> function);
}
