package com.hikvision.util.accessor;

import com.hikvision.util.Objects;

/**
 * Represents an operation that get one value and perform some operations on the value.
 *
 * @param <T> The type of the value.
 */
public interface Accessor<T> {


    /**
     * Access the value. This method will be called when an accessor wants to access value. The
     * value may valid or invalid with issued the {@code callback}, you should override the {@code
     * Callback.onResult(T)} method to handle with the value and override the {@code Callback.onException(Exception)}
     * method to handle with the exception.
     *
     * @param callback Callback to access the value of T.
     * @return {@code Accession} of this accession.
     */
    Accession access(Callback<T> callback);


    /**
     * A callback with {@link com.hikvision.util.accessor.Accessor#access(Callback)}.
     *
     * @param <T> The type of value.
     */
    interface Callback<T> {

        /**
         * Called when we successfully access value.
         *
         * @param value The value which need to access.
         */
        void onResult(T value);

        /**
         * Called when exception occurred.
         *
         * @param ex The exception occurred.
         */
        void onException(Exception ex);
    }

    /**
     * compose and andThen return new callbacks and never change this one; subclasses supply
     * onResult and onException.
     */
    abstract class DefaultCallback<T> implements CompositeCallback<T> {

        @Override
        public CompositeCallback<T> compose(final Callback<? super T> before) {
            // Checked when composing, not when the callback is called. Order: before runs first
            // for both results and exceptions; if before throws, this callback is not reached.
            Objects.requireNonNull(before);
            return new DefaultCallback<T>() {

                @Override
                public void onResult(T value) {
                    before.onResult(value);
                    DefaultCallback.this.onResult(value);
                }

                @Override
                public void onException(Exception ex) {
                    before.onException(ex);
                    DefaultCallback.this.onException(ex);
                }
            };
        }

        @Override
        public CompositeCallback<T> andThen(final Callback<? super T> after) {
            // Order: this callback runs first, then after; an exception thrown by this callback
            // skips after.
            Objects.requireNonNull(after);
            return new DefaultCallback<T>() {

                @Override
                public void onResult(T value) {
                    DefaultCallback.this.onResult(value);
                    after.onResult(value);
                }

                @Override
                public void onException(Exception ex) {
                    DefaultCallback.this.onException(ex);
                    after.onException(ex);
                }
            };
        }
    }

    /**
     * A callback that can be chained; each chaining call returns a new callback.
     */
    interface CompositeCallback<T> extends Callback<T> {

        CompositeCallback<T> compose(Callback<? super T> before);

        CompositeCallback<T> andThen(Callback<? super T> after);
    }
}
