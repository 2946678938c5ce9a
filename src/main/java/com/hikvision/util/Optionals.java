package com.hikvision.util;

import android.os.Parcel;
import android.os.Parcelable;

import com.hikvision.lang.SignificantField;
import com.hikvision.lang.UnsupportedInstantiationException;
import com.hikvision.util.function.Conditional;
import com.hikvision.util.function.Consumer;
import com.hikvision.util.function.Function;
import com.hikvision.util.function.Predicate;
import com.hikvision.util.function.Supplier;

import java.io.Serializable;
import java.util.Set;

/**
 * <code>Optional</code>工具类，此类无法创建实例。<em>包含一些创建可选对象或操作可选对象的常用方法。</em>
 */
public abstract class Optionals {

    /**
     * 说明此类不可被创建实例。
     *
     * @throws UnsupportedInstantiationException 创建此类实例时，会抛出此类实例无法创建的异常。
     */
    private Optionals() throws UnsupportedInstantiationException {
        throw new UnsupportedInstantiationException(getClass() + " cannot be instantiated.");
    }

    /**
     * 返回不存在的可选对象。
     *
     * @param <T> 可选对象的最原始类。
     * @return 不存在的可选对象。
     */
    @SuppressWarnings("unchecked")
    public static <T> Optional<T> absent() {
        // One shared Absent serves every T. The unchecked cast holds because it stores no value.
        return (Optional<T>) Absent.INSTANCE;
    }

    /**
     * 返回不存在的可选对象。
     *
     * @param <T> 可选对象的最原始类。
     * @return 不存在的可选对象。
     */
    public static <T> Optional<T> empty() {
        return absent();
    }

    /**
     * 返回一个具有指定的非空值的{@code Optional}。
     *
     * @param value 非空值。
     * @param <T> 指定 <code>value</code> 的类型。
     * @return 当前值存在的可选对象。
     * @throws NullPointerException 如果输入的值为{@code null}，则抛出 {@link NullPointerException}。
     */
    public static <T> Optional<T> present(T value) {
        // Null is rejected here because the Present constructor does not check.
        return new Present<>(Objects.requireNonNull(value));
    }

    /**
     * 测试对象是否为<code>null</code>，如果为<code>null</code>，则返回一个不存在值的可选对象，
     * 否则返回一个存在值的可选对象。
     *
     * @param t 要被测试的对象。
     * @param <T> 对象的类型。
     * @return 如果测试的对象是<code>null</code>，则返回一个不存在的值的可选对象，否则返回一个存在的值的可选对象。
     */
    public static <T> Optional<T> optional(T t) {
        // Null maps to absent, and any other value maps to a new Present.
        return t == null ? Optionals.<T>absent() : Optionals.present(t);
    }

    /**
     * 尝试返回一个可选对象。如果封装实例本身是可选对象，则直接返回它，否则根据封装实例的值创建可选对象。
     *
     * @param wrapper 封装实例。
     * @param <T> 封装实例的值的类型。
     * @return 对应的封装实例的可选对象。
     */
    @SuppressWarnings("unchecked")
    static <T> Optional<T> castOptionalFrom(Wrapper<T> wrapper) {
        // An Optional is returned as the same instance, not copied. Other wrappers go through
        // optionalOf.
        return wrapper instanceof Optional ? (Optional<T>) wrapper : optionalOf(wrapper);
    }

    /**
     * 如果值存在，则返回该值，否则返回<code>elseGet</code>。
     *
     * @param optional 存在或不存在的可选对象。
     * @param elseGet 如果值不存在，则返回。
     * @param <T> 值的类型。
     * @return 如果值存在，则返回该值，否则返回<code>elseGet</code>。
     */
    @SuppressWarnings("unchecked")
    static <T> T getFrom(Optional<? extends T> optional, T elseGet) {
        // elseGet is checked for null even when optional is present, so a null default always
        // throws.
        return ((Optional<T>) optional).or(Objects.requireNonNull(elseGet));
    }

    /**
     * 获得一个与指定的封装实例兼容的可选对象。
     *
     * @param wrapper 要被获取可选对象的<code>Wrapper</code>对象。
     * @param <T> 封装实例的值的类型或值类型的子类。
     * @return 对应的封装实例的可选对象。
     */
    static <T> Optional<T> optionalOf(Wrapper<? extends T> wrapper) {
        // An absent Optional is answered without calling get, which throws NullPointerException on
        // Absent. For other wrappers, a null get() result becomes absent.
        return wrapper instanceof Optional && ((Optional<?>) wrapper).isNotPresent() ?
                Optionals.<T>absent() :
                optional(wrapper.get());
    }

    /**
     * 描述值不存在的可选对象。
     *
     * @param <T> 值的类型。
     */
    private static final class Absent<T> extends PackageImplementer implements Optional<T>, Serializable, Parcelable {

        /**
         * 单例的不存在值的可选对象对象。
         */
        static final Absent<?> INSTANCE;

        /**
         * 默认初始化器。
         */
        static {
            INSTANCE = new Absent<>();
        }

        public static final Creator<Absent> CREATOR = new Creator<Absent>() {
            @Override
            public Absent createFromParcel(Parcel source) {
                // Unparceling returns the singleton, so absent keeps one identity across a Parcel.
                // writeToParcel writes nothing to match.
                return INSTANCE;
            }

            @Override
            public Absent[] newArray(int size) {
                return new Absent[size];
            }
        };

        /**
         * 值不存在，总是抛出<code>NullPointerException</code>。
         *
         * @return 不会返回。
         * @throws NullPointerException 值不存在时抛出该异常。
         */
        @Override
        public T get() {
            throw new NullPointerException("No value present");
        }

        /**
         * 如果值存在则返回当前值，否则返回<code>absent</code>参数指定的值。
         *
         * @param absent 如果指定值不存在，则返回该值。
         * @return 如果值存在则返回当前值，否则返回<code>absent</code>参数指定的值。
         */
        @Override
        public T or(T absent) {
            // A null default throws NullPointerException instead of being returned.
            return Objects.requireNonNull(absent);
        }

        /**
         * 如果当前值存在，则返回当前值，否则返回由<code>supplier</code>提供的默认值。
         *
         * @param supplier 如果当前值不存在，则提供一个新的默认值。
         * @return 返回由<code>supplier</code>提供的默认值。
         */
        @Override
        public T orGetFrom(Supplier<? extends T> supplier) {
            // The supplier's result is returned without a check and may be null.
            return supplier.get();
        }

        /**
         * 如果当前值存在，则返回当前值，否则返回描述<code>other</code>的新可选对象。
         *
         * @param other 默认值。
         * @return 返回描述<code>other</code>的新可选对象。
         */
        @SuppressWarnings("unchecked")
        @Override
        public Optional<T> orOpt(T other) {
            // A null other gives absent.
            return Optionals.optional(other);
        }

        /**
         * 如果当前值存在，则返回当前值，否则抛出由<code>supplier</code>提供的异常。
         *
         * @param supplier 如果当前值不存在，将会被抛出的由<code>supplier</code>提供的异常。
         * @param <X> 自定义异常类型。
         * @return 返回当前值。
         * @throws X 如果当前值存在，则返回当前值，否则抛出由<code>supplier</code>提供的异常。
         */
        @Override
        public <X extends Throwable> T orThrowFrom(Supplier<? extends X> supplier) throws X {
            // If the supplier returns null, the throw statement raises NullPointerException by
            // Java language rule.
            throw supplier.get();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public Set<T> ifPresent() {
            return Collections.emptySet();
        }

        /**
         * 值不存在，因此执行<code>conditional</code>指定的行为。
         *
         * @param conditional 当值不存在时要使用的行为。
         */
        @Override
        public void ifNotPresent(Conditional conditional) {
            conditional.then();
        }

        /**
         * 值不存在，无需测试<code>predicate</code>，直接返回不存在的可选对象。
         *
         * @param predicate 过滤器。
         * @return 不存在的可选对象。
         */
        @Override
        public Optional<T> filter(Predicate<? super T> predicate) {
            // predicate is never called on an absent value. The same holds for mapper in map and
            // flatMap.
            return absent();
        }

        /**
         * 如果值存在，则将提供的映射函数应用于该值。
         *
         * 一些类型参数可能有所不同，因为此方法为同类对象，直接返回一个空的可选对象实例。
         *
         * @param mapper 要应用到值的映射函数。
         * @param <U> 映射函数返回值类型。
         * @return 一个<code>Optional</code>，它描述了应用映射函数的结果，如果值不存在，则返回一个空的<code>Optional</code>。
         */
        @Override
        public <U> Optional<U> map(Function<? super T, ? extends U> mapper) {
            return absent();
        }

        /**
         * 如果值存在，则将提供的映射函数应用于该值，否则返回空的容器。
         *
         * 一些类型参数可能有所不同，因为此方法为同类对象，直接返回一个空的可选对象实例。
         *
         * @param mapper 要应用到值的映射函数。
         * @param <U> 映射函数返回值类型。
         * @return 一个<code>Optional</code>，它描述了应用映射函数的结果，如果值不存在，则返回一个空的<code>Optional</code>。
         */
        @Override
        public <U> Optional<U> flatMap(Function<? super T, Optional<U>> mapper) {
            return absent();
        }

        /**
         * 将此确保是空对象的不存在容器可选实例强制转换为另一个可选实例。
         *
         * @param <U> 可选值的类型。
         * @return 另一个可选实例。
         */
        @SuppressWarnings("unchecked")
        private <U> Optional<U> absent() {
            // The unchecked cast holds for any U because there is no value to mistype.
            return (Optional<U>) this;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // do nothing.
        }

        /**
         * 如果值存在，则使用该值执行指定的消耗操作，否则什么也不做。
         *
         * @param consumer 值存在时要执行的操作。
         */
        @Override
        public void ifPresent(Consumer<? super T> consumer) {
            // do nothing.
        }

        /**
         * 如果值存在，则返回<code>true</code>，否则返回<code>false</code>。
         *
         * @return 值不存在，总是返回<code>false</code>。
         */
        @Override
        public boolean isPresent() {
            return false;
        }

        /**
         * 如果没有值存在，则返回<code>true</code>，否则返回<code>false</code>。
         *
         * @return 值不存在，总是返回<code>true</code>。
         */
        @Override
        public boolean isNotPresent() {
            return true;
        }

        /**
         * 如果值存在，则返回当前值，否则返回<code>null</code>。
         *
         * @return 如果值存在，则返回当前值，否则返回<code>null</code>。
         */
        @Override
        public T orNull() {
            return null;
        }

        /**
         * 如果当前值存在，则返回当前可选对象，否则返回<code>other</code>。
         *
         * @param other 默认的可选对象。
         * @return 如果当前值存在，则返回当前可选对象，否则返回<code>other</code>。
         */
        @SuppressWarnings("unchecked")
        @Override
        public Optional<T> orOptFrom(Optional<? extends T> other) {
            // other is returned as it is, so a null argument yields null.
            return (Optional<T>) other;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public String toString() {
            return "Absent";
        }
    }

    /**
     * 描述值存在的容器可选对象。
     *
     * @param <T> 值的类型。
     */
    private static final class Present<T> extends PackageImplementer implements Optional<T>, Serializable, Parcelable {

        /**
         * 值存在的容器可选对象。
         */
        private final T mValue;

        /**
         * 使用输入的值构建值存在的容器可选对象。
         *
         * @param value 值。
         */
        Present(T value) {
            // No null check here. Callers are expected to go through present, which requires a
            // non-null value.
            mValue = value;
        }

        @SuppressWarnings("unchecked")
        private Present(Parcel source) {
            // This must read exactly what writeToParcel writes with writeValue. readValue resolves
            // parceled types with this class's loader.
            mValue = (T) source.readValue(getClass().getClassLoader());
        }

        public static final Creator<Present> CREATOR = new Creator<Present>() {
            @Override
            public Present createFromParcel(Parcel source) {
                return new Present(source);
            }

            @Override
            public Present[] newArray(int size) {
                return new Present[size];
            }
        };

        /**
         * 返回当前值。
         *
         * @return 当前值。
         */
        @Override
        public T get() {
            return mValue;
        }

        /**
         * 如果值存在则返回当前值，否则返回<code>absent</code>参数指定的值。
         *
         * @param absent 如果指定值不存在，则返回该值。
         * @return 如果值存在则返回当前值，否则返回<code>absent</code>参数指定的值。
         */
        @Override
        public T or(T absent) {
            return get();
        }

        /**
         * 如果当前值存在，则返回当前值，否则返回由<code>supplier</code>提供的默认值。
         *
         * @param supplier 如果当前值不存在，则提供一个新的默认值。
         * @return 当前值。
         */
        @Override
        public T orGetFrom(Supplier<? extends T> supplier) {
            return get();
        }

        /**
         * 值存在，返回当前可选对象。
         *
         * @param other 默认值。
         * @return 当前可选对象。
         */
        @Override
        public Optional<T> orOpt(T other) {
            return this;
        }

        /**
         * 如果当前值存在，则返回当前值，否则抛出由<code>supplier</code>提供的异常。
         *
         * @param supplier 如果当前值不存在，将会被抛出的由<code>supplier</code>提供的异常。
         * @param <X> 自定义异常类型。
         * @return 返回当前值。
         * @throws X 如果当前值存在，则返回当前值，否则抛出由<code>supplier</code>提供的异常。
         */
        @Override
        public <X extends Throwable> T orThrowFrom(Supplier<? extends X> supplier) throws X {
            return get();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public Set<T> ifPresent() {
            // A one-element set holding the value. Absent returns the empty set.
            return Collections.singleton(mValue);
        }

        /**
         * 值存在，所以此方法不执行任何行为。
         *
         * @param conditional 当值不存在时使用的行为。
         */
        @Override
        public void ifNotPresent(Conditional conditional) {
        }

        /**
         * 使用<code>predicate</code>测试当前值。
         *
         * @param predicate 过滤器。
         * @return 如果值与<code>predicate</code>匹配，则返回当前可选对象，否则返回不存在的可选对象。
         */
        @Override
        public Optional<T> filter(Predicate<? super T> predicate) {
            // A failed test yields the shared absent instance, not a new object.
            return predicate.test(mValue) ? this : Optionals.<T>absent();
        }

        /**
         * 将提供的映射函数应用于该值。
         *
         * @param mapper 要应用到值的映射函数。
         * @param <U> 映射函数返回值类型。
         * @return 一个<code>Optional</code>，它描述了应用映射函数的结果，如果结果为<code>null</code>，则返回一个空的<code>Optional</code>。
         */
        @Override
        public <U> Optional<U> map(Function<? super T, ? extends U> mapper) {
            // A null mapper result becomes absent.
            return Optionals.optional(mapper.apply(mValue));
        }

        /**
         * 将提供的映射函数应用于该值。
         *
         * @param mapper 要应用到值的映射函数。
         * @param <U> 映射函数返回值类型。
         * @return 映射函数返回的<code>Optional</code>，不能为<code>null</code>。
         */
        @Override
        public <U> Optional<U> flatMap(Function<? super T, Optional<U>> mapper) {
            // flatMap needs a non-null Optional from mapper. A null result throws
            // NullPointerException.
            return Objects.requireNonNull(mapper.apply(mValue));
        }

        /**
         * 将提供的映射函数应用于该值。
         *
         * @param mapper 要应用到值的映射函数。
         * @return 映射函数返回的<code>Optional</code>，不能为<code>null</code>。
         */
        <U extends Optional<?>> U flatMap2(Function<? super T, U> mapper) {
            // Keeps the mapper's concrete Optional subtype instead of widening it to Optional<U>.
            return Objects.requireNonNull(mapper.apply(mValue));
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected SignificantField significantField() {
            // Adds mValue to the significant fields the superclass builds.
            return super.significantField().append(mValue);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // writeValue accepts only types Parcel knows how to write. Any other value fails at
            // write time.
            dest.writeValue(mValue);
        }

        /**
         * 如果值存在，则使用该值执行指定的消耗操作，否则什么也不做。
         *
         * @param consumer 值存在时要执行的操作。
         */
        @Override
        public void ifPresent(Consumer<? super T> consumer) {
            consumer.accept(mValue);
        }

        /**
         * 如果值存在，则返回<code>true</code>，否则返回<code>false</code>。
         *
         * @return 值存在，总是返回<code>true</code>。
         */
        @Override
        public boolean isPresent() {
            return true;
        }

        /**
         * 如果没有值存在，则返回<code>true</code>，否则返回<code>false</code>。
         *
         * @return 值存在，总是返回<code>false</code>。
         */
        @Override
        public boolean isNotPresent() {
            return false;
        }

        /**
         * 如果值存在，则返回当前值，否则返回<code>null</code>。
         *
         * @return 如果值存在，则返回当前值，否则返回<code>null</code>。
         */
        @Override
        public T orNull() {
            return mValue;
        }

        /**
         * 值存在，返回当前可选对象。
         *
         * @param other 默认的可选对象。
         * @return 当前可选对象。
         */
        @Override
        public Optional<T> orOptFrom(Optional<? extends T> other) {
            return this;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public String toString() {
            // mValue is non-null when the object is built through present.
            return "Present value : " + mValue.toString();
        }
    }
}
