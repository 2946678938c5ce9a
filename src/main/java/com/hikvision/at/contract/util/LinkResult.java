/*
 * Result of loading one page of a paged list. It holds the link the caller already had (previous),
 * the newly loaded page (additional), the server's total count and the page size the caller
 * expected. getDataLink joins previous and additional, and isThereMoreData compares the size of
 * the new page with the expected size. Instances come only from Builder, which gives every field
 * an empty or zero default.
 */
package com.hikvision.at.contract.util;

import com.hikvision.util.Condition;

import java.math.BigInteger;
import java.util.List;

public final class LinkResult<E> {

    private static final String TAG = "LinkResult";

    private final Link<E> mPrevious;
    private final Link<E> mAdditional;
    private final BigInteger mTotalDataSize;
    private final int mExpectedDataSize;

    private LinkResult(Builder<E> builder) {
        mExpectedDataSize = builder.mExpectedDataSize;
        mPrevious = builder.mPrevious;
        mAdditional = builder.mAdditional;
        mTotalDataSize = builder.mTotalDataSize;
    }

    public Link<E> getDataLink() {
        // For example, 20 earlier elements plus 10 new ones give 30 elements with the new page's
        // tail. An empty additional link returns previous unchanged.
        return mPrevious.link(mAdditional);
    }

    public int getAdditionalDataSize() {
        return mAdditional.asList().size();
    }

    public boolean isThereMoreData() {
        return Condition.of(getAdditionalDataSize() < mExpectedDataSize)
                .isInvalid();
    }

    public BigInteger getTotalDataSize() {
        return mTotalDataSize;
    }

    public Link<E> getPrevious() {
        return mPrevious;
    }

    public Link<E> getAdditional() {
        return mAdditional;
    }

    public static <E> Builder<E> builder() {
        return new Builder<E>();
    }

    public static final class Builder<E> implements com.hikvision.lang.Builder<LinkResult<E>> {

        /**
         * Without expectation(...), the result has an expected size of 0 and an empty previous
         * link.
         */
        private int mExpectedDataSize = 0;
        private Link<E> mPrevious = Link.empty();
        private Link<E> mAdditional = Link.empty();
        private BigInteger mTotalDataSize = BigInteger.ZERO;

        @Deprecated
        private List<E> mData = null;
        @Deprecated
        private Link.Node<E> mTail = null;

        Builder() {
        }

        @Override
        public LinkResult<E> build() {
            // If either legacy field is set, Link.of replaces any link given to additional(...).
            // Link.of requires both fields to be non-null and the data to be non-empty.
            if (mData != null || mTail != null) mAdditional = Link.of(mData, mTail);
            return new LinkResult<E>(this);
        }

        public Builder<E> expectation(LinkExpectation<E> expectation) {
            // Both values are read once, here; the expectation must be non-null.
            mExpectedDataSize = expectation.getExpectedDataSize();
            mPrevious = expectation.getExpectedPrevious();
            return this;
        }

        public Builder<E> additional(Link<E> additional) {
            mAdditional = additional;
            return this;
        }

        public Builder<E> totalDataSize(BigInteger totalDataSize) {
            mTotalDataSize = totalDataSize;
            return this;
        }

        /**
         * @see #additional(Link)
         */
        @Deprecated
        public Builder<E> data(List<E> data) {
            mData = data;
            return this;
        }

        /**
         * @see #additional(Link)
         */
        @Deprecated
        public Builder<E> tail(Link.Node<E> tail) {
            mTail = tail;
            return this;
        }
    }
}
