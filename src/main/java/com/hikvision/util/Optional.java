package com.hikvision.util;

import com.hikvision.util.function.Conditional;
import com.hikvision.util.function.Consumer;
import com.hikvision.util.function.Function;
import com.hikvision.util.function.Predicate;
import com.hikvision.util.function.Supplier;

import java.util.Set;

/**
 * 一个可能存在或不存在的对象容器。一个不存在的可选对象可以看作是一个空容器，就像对可能为
 * <code>null</code>的空引用一样，但可以以一种统一的方式来处理存在的可选对象和不存在的
 * 可选对象。在使用<code>Optional</code>类型而非空引用时，可以获得以下好处：
 *
 * <ol>
 *    <li>编译器将阻止忽略空的对象检查（因为存在和不存在的可选对象均视为可选对象，所以获得可选对象是
 *    必然会执行的）；</li>
 *    <li>处理存在的可选对象和处理不存在的可选对象都可以以统一的方式进行操作，比如
 *    {@link #or(Object)}等方法，这样便可以避免显示检查可选对象，省掉所有如<code>if (a == null)</code>
 *    这样的条件判断；</li>
 * </ol>
 *
 * 因此我们更加建议开发者使用<code>Optional</code>来表示可能存在或不存在的对象，而不是直接使用空引用。
 *
 * @see Conditional
 * @see Predicate
 * @param <T> 可能存在或不存在的对象的类型。
 */
public interface Optional<T> extends NonPublicImplementer {

    /**
     * 如果可选对象存在，则返回<code>true</code>，否则返回<code>false</code>。
     *
     * @return 如果可选对象存在，则返回<code>true</code>，否则返回<code>false</code>。
     */
    public boolean isPresent();

    /**
     * 如果可选对象不存在，则返回<code>true</code>，否则返回<code>false</code>。
     *
     * @return 如果可选对象不存在，则返回<code>true</code>，否则返回<code>false</code>。
     */
    public boolean isNotPresent();

    /**
     * 如果存在值，则返回描述该值的非空<code>{@link Set}</code>，否则返回一个空的<code>{@link Set}</code>。
     *
     * @return 如果存在值，则返回描述该值的非空<code>{@link Set}</code>，否则返回一个空的<code>{@link Set}</code>。
     */
    public Set<T> ifPresent();

    /**
     * 如果存在值，则使用当前值执行指定的行为，否则不执行任何行为。
     *
     * @param consumer 携带当前值的对象要执行的行为。
     */
    public void ifPresent(Consumer<? super T> consumer);

    /**
     * 如果不存在值，则执行指定的行为，否则不执行任何行为。
     *
     * @param conditional 如果可选对象不存在，则要执行的行为。
     */
    public void ifNotPresent(Conditional conditional);

    /**
     * 返回可选对象的实例，如果可选对象值不存在，则抛出
     * <code>NullPointerException</code>异常。
     *
     * @return 可选对象的实例。
     * @throws NullPointerException 如果可选对象值不存在，
     * 则抛出 <code>NullPointerException</code>异常。
     */
    public T get();

    /**
     * 如可选对象的实例值不存在，将返回 <code>null</code>，否则返回可选对象的实例值。
     *
     * @return 可选对象的实例值存在，则返回该值，否则返回 <code>null</code>。
     */
    public T orNull();

    /**
     * 如果有值存在，则返回该值，否则返回 <code>other</code>。
     *
     * @param other 默认值。
     * @return 如果有值存在，则返回该值，否则返回 <code>other</code>。
     * @throws NullPointerException 如果可选对象值不存在并且未指定默认值，
     * 则抛出 <code>NullPointerException</code>异常。
     */
    public T or(T other);

    /**
     * 如果有值存在，则返回当前可选对象，否则返回描述 <code>other</code> 的可选对象。
     *
     * @param other 默认值。
     * @return 如果有值存在，则返回当前可选对象，否则返回描述 <code>other</code> 的可选对象。
     */
    public Optional<T> orOpt(T other);

    /**
     * 如果有值存在，则返回当前可选对象，否则返回 <code>other</code>。
     *
     * @param other 默认的可选对象。
     * @return 如果有值存在，则返回当前可选对象，否则返回 <code>other</code>。
     */
    public Optional<T> orOptFrom(Optional<? extends T> other);

    /**
     * 如果有值存在，则返回该值，否则返回从 <code>supplier</code> 中获取的值。
     *
     * @param supplier 默认值提供器。
     * @return 如果有值存在，则返回该值，否则返回从 <code>supplier</code> 中获取的值。
     */
    public T orGetFrom(Supplier<? extends T> supplier);

    /**
     * 如果有值存在，则返回该值，否则抛出 <code>supplier</code> 在构造异常时携带的异常。当然，如果从
     * <code>supplier</code> 获取的异常为<code>null</code>，则抛出
     * <code>NullPointerException</code>异常。
     *
     * @param exceptionSupplier 供构造默认值的构造器。
     * @param <X> 异常类型。
     * @return 如果有值存在，则返回该值，否则抛出 <code>supplier</code> 执行构造异常时携带的异常。
     * @throws X 如果有值存在，则返回该值，否则抛出 <code>supplier</code> 在构造异常时携带的异常。
     * 当然，如果从 <code>supplier</code> 获取的异常为<code>null</code>，则抛出
     * <code>NullPointerException</code>异常。
     */
    public <X extends Throwable> T orThrowFrom(Supplier<? extends X> exceptionSupplier) throws X;

    /**
     * 如果值存在并且与给定的谓词匹配，则返回描述该值的<code>Optional</code>，否则返回一个空的<code>Optional</code>。
     *
     * @param predicate 要应用到可选值的谓词。
     * @return 如果值存在并且与给定的谓词匹配，则返回描述该值的<code>Optional</code>，否则返回一个空的<code>Optional</code>。
     */
    public Optional<T> filter(Predicate<? super T> predicate);

    /**
     * 如果值存在，则将提供的映射函数应用于给定的值，否则返回一个空的 <code>Optional</code>。<br/><br/>
     * 注：此方法和 <code>{@link #flatMap(Function)}</code>的不同之处在于，
     * 映射函数的返回值分别为<code>U</code>和<code>Optional&lt;U&gt;</code>。
     *
     * @param mapper 应用到可选值的映射函数。
     * @param <U> 返回可选对象的类型。
     * @return 一个<code>Optional</code>，它描述在应用了映射函数的值，如果没有值则返回一个空的<code>Optional</code>。
     */
    public <U> Optional<U> map(Function<? super T, ? extends U> mapper);

    /**
     * 如果值存在，则将提供的<code>Optional</code>映射函数应用于给定的值，否则返回一个空的<code>Optional</code>。
     * 当提供的映射函数本身返回一个<code>Optional</code>时，此方法适用。
     *
     * @param mapper 应用到可选值的提供<code>Optional</code>的映射函数。
     * @param <U> 返回值的<code>Optional</code>中的类型参数。
     * @return 应用了映射函数的值的结果，如果没有值则返回一个空的<code>Optional</code>。
     */
    public <U> Optional<U> flatMap(Function<? super T, Optional<U>> mapper);

    /**
     * 计算散列码。
     *
     * @return 可选对象的散列码。
     */
    @Override
    public int hashCode();

    /**
     * 检测可选对象与指定对象的相等性。
     *
     * @param obj 参与相等判断的另一个对象。
     * @return 如果当前可选对象与指定对象相等，则返回<code>true</code>，否则返回<code>false</code>。
     */
    @Override
    public boolean equals(Object obj);

    /**
     * 返回可选对象的字符串表示。
     *
     * @return 可选对象的字符串表示。
     */
    @Override
    public String toString();
}
