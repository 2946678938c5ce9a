/*
 * Forwards every Optional operation to one wrapped Optional, which is built from a value, read
 * back from a Parcel, or shared with another instance. Subclasses thus get full Optional behavior
 * and add only their own state. The Parcel constructor and writeToParcel form a pair: one writes
 * the wrapped optional as a single Parcelable, and the other reads it back.
 */
package com.hikvision.util;

import android.os.Parcel;
import android.os.Parcelable;

import com.hikvision.lang.SignificantField;
import com.hikvision.lang.SignificantFields;
import com.hikvision.util.function.Conditional;
import com.hikvision.util.function.Consumer;
import com.hikvision.util.function.Function;
import com.hikvision.util.function.Predicate;
import com.hikvision.util.function.Supplier;

import java.util.Set;

/**
 * {@link AbsOptional} 提供了 {@link Optional} 的默认实现。
 *
 * @param <T> 目标对象的类型
 */
abstract class AbsOptional<T> extends PackageImplementer implements Optional<T> {

    /**
     * Holds the wrapped optional that every query and transformation below delegates to. It is
     * never reassigned after construction.
     */
    private final Optional<T> mOptional;

    AbsOptional(T value) {
        mOptional = Optionals.optional(value);
    }

    @SuppressWarnings("unchecked")
	protected AbsOptional(Parcel parcel) {
        // The class loader comes from the runtime subclass, not from AbsOptional. The entry must
        // have been written by writeToParcel, or the cast will not match.
        mOptional = (Optional<T>) parcel.readParcelable(getClass().getClassLoader());
    }

    protected AbsOptional(AbsOptional<T> optional) {
        super(optional);
        // The copy shares the same wrapped optional instance rather than building a new one.
        mOptional = optional.mOptional;
    }

    /** @inheritDoc */
    @Override
    public boolean isPresent() {
        return mOptional.isPresent();
    }

    /** @inheritDoc */
    @Override
    public boolean isNotPresent() {
        return mOptional.isNotPresent();
    }

    /** @inheritDoc */
    @Override
    public T get() {
        return mOptional.get();
    }

    /** @inheritDoc */
    @Override
    public T or(T other) {
        return mOptional.or(other);
    }

    /** @inheritDoc */
    @Override
    public T orNull() {
        return mOptional.orNull();
    }

    /** @inheritDoc */
    @Override
    public T orGetFrom(Supplier<? extends T> supplier) {
        return mOptional.orGetFrom(supplier);
    }

    /** @inheritDoc */
    @Override
    public Optional<T> orOpt(T value) {
        // Wraps the value and routes through orOptFrom, so a subclass that overrides orOptFrom
        // also changes what orOpt returns.
        return orOptFrom(Optionals.optional(value));
    }

    /** @inheritDoc */
    @Override
    public Optional<T> orOptFrom(Optional<? extends T> other) {
        return mOptional.orOptFrom(other);
    }

    /** @inheritDoc */
    @Override
    public <X extends Throwable> T orThrowFrom(Supplier<? extends X> supplier) throws X {
        return mOptional.orThrowFrom(supplier);
    }

    /** @inheritDoc */
    @Override
    public Set<T> ifPresent() {
        return mOptional.ifPresent();
    }

    /** @inheritDoc */
    @Override
    public void ifPresent(Consumer<? super T> consumer) {
        mOptional.ifPresent(consumer);
    }

    /** @inheritDoc */
    @Override
    public void ifNotPresent(Conditional conditional) {
        mOptional.ifNotPresent(conditional);
    }

    /** @inheritDoc */
    @Override
    public <U> Optional<U> map(Function<? super T, ? extends U> function) {
        return mOptional.map(function);
    }

    /** @inheritDoc */
    @Override
    public <U> Optional<U> flatMap(Function<? super T, Optional<U>> function) {
        return mOptional.flatMap(function);
    }

    /** @inheritDoc */
    @Override
    public Optional<T> filter(Predicate<? super T> predicate) {
        return mOptional.filter(predicate);
    }

    /** @inheritDoc */
    @Override
    protected SignificantField significantField() {
        // Reports the wrapped optional as this object's only significant field, so instances are
        // distinguished by their wrapped content.
        return SignificantFields.significantFieldWith(mOptional);
    }

    protected void writeToParcel(Parcel parcel, int flags) {
        // The wrapped optional must be Parcelable, or this cast throws ClassCastException. The
        // Parcel constructor reads back exactly this one entry.
        parcel.writeParcelable((Parcelable) mOptional, flags);
    }
}
