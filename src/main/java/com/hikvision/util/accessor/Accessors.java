package com.hikvision.util.accessor;

import com.hikvision.lang.UnsupportedInstantiationException;
import com.hikvision.util.Objects;
import com.hikvision.util.function.CompositeConsumer;
import com.hikvision.util.function.DefaultConsumer;

/**
 * To do something using {@link com.hikvision.util.accessor.Accessor}.
 */
public final class Accessors {

    private Accessors() throws UnsupportedInstantiationException {
        throw new UnsupportedInstantiationException(getClass() + " cannot be instantiated.");
    }

    /**
     * Transfer accessor to composite accessor.
     *
     * @param accessor Accessor need to be transferred.
     * @param <T>      Type of value which need to access.
     * @return A new composite accessor which delegates to the specified accessor.
     */
    public static <T> CompositeAccessor<T> composite(final Accessor<T> accessor) {

        // Wraps any Accessor so map, flatMap, andThen and compose become available; access is
        // passed straight through.
        return new DefaultAccessor<T>() {

            @Override
            public Accession access(Callback<T> callback) {
                return accessor.access(callback);
            }
        };
    }

    /**
     * Get {@code catcher} callback. Composing a callback with it yields a callback that passes any
     * exception thrown by that callback's {@code onResult} to its {@code onException}. The catcher
     * callback itself cannot receive values or exceptions and cannot be chained with {@code andThen}.
     *
     * @param <T> Type of value.
     * @return {@code catcher} callback.
     */
    public static <T> Accessor.CompositeCallback<T> catcherCallback() {
        return CatcherCallback.getInstance();
    }

    /**
     * Get {@code transferring} callback. Same as {@link #catcherCallback()}.
     *
     * @param <T> Type of value.
     * @return {@code transferring} callback.
     * @see #catcherCallback()
     * @deprecated Use {@link #catcherCallback()} instead.
     */
    @Deprecated
    public static <T> Accessor.CompositeCallback<T> exceptionTransferCallback() {
        return catcherCallback();
    }

    /**
     * Make a accessor to access a callback.
     *
     * @param callback Callback which need to access.
     * @param <T>      Type of value which need to access.
     * @return {@code CompositeConsumer} which can access a {@code Accessor<T>}.
     */
    public static <T> CompositeConsumer<Accessor<T>> thenAccess(final Accessor.Callback<T> callback) {
        // The Accession returned by access is dropped, so this consumer offers no way to reach it.
        return new DefaultConsumer<Accessor<T>>() {

            @Override
            public void accept(Accessor<T> accessor) {
                accessor.access(callback);
            }
        };
    }

    private final static class CatcherCallback<T> implements Accessor.CompositeCallback<T> {

        /**
         * One shared instance serves every T; the unchecked cast in getInstance holds because the
         * catcher stores no value of T.
         */
        private final static CatcherCallback<?> INSTANCE = new CatcherCallback();

        private CatcherCallback() {
        }

        @Override
        public void onResult(T value) {
            // The catcher only serves as a starting point for compose; called directly, both
            // handlers always throw.
            throw new UnsupportedOperationException();
        }

        @Override
        public void onException(Exception ex) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Accessor.CompositeCallback<T> compose(Accessor.Callback<? super T> before) {
            Objects.requireNonNull(before);
            // The returned callback is a DefaultCallback, so unlike the catcher it can be chained
            // with andThen.
            return new Accessor.DefaultCallback<T>() {

                @Override
                public void onResult(T value) {
                    // Only Exception is caught, so Errors propagate. An exception thrown by
                    // before.onException inside the catch also propagates.
                    try {
                        before.onResult(value);
                    } catch (Exception ex) {
                        before.onException(ex);
                    }
                }

                @Override
                public void onException(Exception ex) {
                    before.onException(ex);
                }
            };
        }

        @Override
        public Accessor.CompositeCallback<T> andThen(Accessor.Callback<? super T> after) {
            // Nothing can follow the catcher itself; compose with a callback first, then chain on
            // the result.
            throw new UnsupportedOperationException();
        }

        public static <T> CatcherCallback<T> getInstance() {
            return (CatcherCallback<T>) INSTANCE;
        }
    }
}
