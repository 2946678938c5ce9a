/*
 * Builds the chaining operations by wrapping callbacks. Each operation returns a new accessor
 * whose access calls an upstream accessor with an adapter callback. That adapter transforms the
 * value, starts another access or pairs values before handing the result to the caller's callback.
 * Nothing runs until the returned accessor is accessed, and every access starts the upstream chain
 * again. Upstream exceptions, and any Exception thrown while mapping or pairing, reach the caller
 * through onException.
 */
package com.hikvision.util.accessor;

import com.hikvision.util.Objects;
import com.hikvision.util.Pair;
import com.hikvision.util.function.Function;

/**
 * Implementation of {@link com.hikvision.util.accessor.Accessor}.
 *
 * @param <T> Type of value.
 */
public abstract class DefaultAccessor<T> implements CompositeAccessor<T> {

    /**
     * Lets the anonymous accessors below reach the accessor they wrap. Private fields are not
     * inherited, so inside them the name mOuter resolves to the enclosing instance, while their
     * own this would be the new accessor.
     */
    private final DefaultAccessor<T> mOuter;

    {
        mOuter = this;
    }

    @Override
    public <U> CompositeAccessor<U> map(final Function<? super T, ? extends U> function) {
        Objects.requireNonNull(function);
        return new DefaultAccessor<U>() {
            @Override
            public Accession access(final Callback<U> callback) {

                return mOuter.access(new Callback<T>() {

                    @Override
                    public void onResult(T value) {
                        // The mapping and its non-null check run inside the try, so anything they
                        // throw goes through onException below to the caller's callback instead of
                        // escaping into the upstream accessor.
                        U dstValue;
                        try {
                            dstValue = Objects.requireNonNull(function.apply(value));
                        } catch (Exception ex) {
                            onException(ex);
                            return;
                        }
                        // This call sits outside the try, so an exception thrown by the caller's
                        // own onResult is not turned into an onException call.
                        callback.onResult(dstValue);
                    }

                    @Override
                    public void onException(Exception ex) {
                        callback.onException(ex);
                    }
                });
            }
        };
    }

    @Override
    public <U> CompositeAccessor<U> flatMap(final Function<? super T, Accessor<U>> function) {
        Objects.requireNonNull(function);
        return new DefaultAccessor<U>() {
            @Override
            public Accession access(final Callback<U> callback) {

                return mOuter.access(new Callback<T>() {

                    @Override
                    public void onResult(T value) {
                        Accessor<U> accessor;

                        try {
                            // The function picks the next accessor from the upstream value, and a
                            // failure here is reported the same way as in map.
                            accessor = Objects.requireNonNull(function.apply(value));
                        } catch (Exception ex) {
                            onException(ex);
                            return;
                        }
                        // The inner accessor reports straight to the caller's callback. Its
                        // Accession is dropped, so the caller only holds the Accession of the
                        // upstream access.
                        accessor.access(callback);
                    }

                    @Override
                    public void onException(Exception ex) {
                        callback.onException(ex);
                    }
                });
            }
        };
    }

    @Override
    public <U> CompositeAccessor<Pair<T, U>> andThen(final Accessor<U> accessor) {
        return new DefaultAccessor<Pair<T, U>>() {

            @Override
            public Accession access(final Callback<Pair<T, U>> callback) {
                // This accessor runs first, and the given accessor is accessed only after a first
                // value arrives. An upstream failure therefore goes straight to the caller and the
                // second access never starts. For example, values 1 and then "b" give Pair(1,
                // "b").
                return mOuter.access(new Callback<T>() {

                    @Override
                    public void onResult(final T first) {
                        accessor.access(new Callback<U>() {

                            @Override
                            public void onResult(U second) {
                                Pair<T, U> pair;

                                try {
                                    pair = Pair.of(first, second);
                                } catch (Exception ex) {
                                    onException(ex);
                                    return;
                                }
                                callback.onResult(pair);
                            }

                            @Override
                            public void onException(Exception ex) {
                                callback.onException(ex);
                            }
                        });
                    }

                    @Override
                    public void onException(Exception ex) {
                        callback.onException(ex);
                    }
                });
            }
        };
    }

    @Override
    public <U> CompositeAccessor<Pair<U, T>> compose(final Accessor<U> accessor) {
        return new DefaultAccessor<Pair<U, T>>() {

            @Override
            public Accession access(final Callback<Pair<U, T>> callback) {
                // Reverses andThen: the given accessor runs first and this one only after that
                // value arrives. The pair holds the given accessor's value first, so "a" followed
                // by 2 gives Pair("a", 2).
                return accessor.access(new Callback<U>() {

                    @Override
                    public void onResult(final U first) {
                        mOuter.access(new Callback<T>() {

                            @Override
                            public void onResult(T second) {
                                Pair<U, T> pair;

                                try {
                                    pair = Pair.of(first, second);
                                } catch (Exception ex) {
                                    onException(ex);
                                    return;
                                }
                                callback.onResult(pair);
                            }

                            @Override
                            public void onException(Exception ex) {
                                callback.onException(ex);
                            }
                        });
                    }

                    @Override
                    public void onException(Exception ex) {
                        callback.onException(ex);
                    }
                });
            }
        };
    }

}
