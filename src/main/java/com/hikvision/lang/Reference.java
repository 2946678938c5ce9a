/*
 * Wraps a value lookup behind get() and opt(), where opt() turns the possibly null result into an
 * Optional. Absent is one shared instance that always yields null and an absent Optional; Wrapper
 * delegates to a java.lang.ref.Reference, so a weak reference's value may turn null once
 * collected.
 */
package com.hikvision.lang;

import com.hikvision.util.Optional;
import com.hikvision.util.Optionals;

import java.lang.ref.WeakReference;

public abstract class Reference</*@Nullable*/ T> {

    public /*@NonNull*/ Optional</*@Nullable*/ T> opt() {
        return Optionals.optional(get());
    }

    public abstract /*@Nullable*/ T get();

    public static /*@NonNull*/
    <T> Reference</*@Nullable*/ T> absent() {
        // One instance serves every T, since Absent never yields a value of any type.
        return (Reference<T>) Absent.INSTANCE;
    }

    public static /*@NonNull*/
    <T> Reference</*@Nullable*/ T> empty() {
        return absent();
    }

    public static /*@NonNull*/
    <T> Reference</*@Nullable*/ T> weak(/*@Nullable*/ T referent) {
        // Holds the referent weakly, so get() may start returning null after garbage collection.
        return parseFrom(new WeakReference<>(referent));
    }

    public static /*@NonNull*/
    <T> Reference</*@Nullable*/ T> parseFrom(
            /*@NonNull*/ java.lang.ref.Reference</*@Nullable*/ ? extends T> ref) {
        return new Wrapper<>(ref);
    }

    private static final class Wrapper</*@Nullable*/ T> extends Reference<T> {

        private final /*@NonNull*/ java.lang.ref.Reference</*@Nullable*/ ? extends T> mReference;

        Wrapper(/*@NonNull*/ java.lang.ref.Reference</*@Nullable*/ ? extends T> reference) {
            mReference = reference;
        }

        @Override
        public /*@Nullable*/ T get() {
            return mReference.get();
        }

    }

    private static final class Absent</*@Nullable*/ T> extends Reference<T> {

        static final /*@NonNull*/ Absent<?> INSTANCE = new Absent<>();

        @Override
        public /*@NonNull*/ Optional</*@Nullable*/ T> opt() {
            return Optionals.absent();
        }

        @Override
        public /*@Nullable*/ T get() {
            return null;
        }

    }

}
