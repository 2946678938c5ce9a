package com.hikvision.at.contract.util;

import java.math.BigInteger;

/**
 * A user expectation to parse something to {@link Link}.
 *
 * @param <E> Data type.
 */
public interface LinkExpectation<E> {

    /**
     * Each call returns an expectation. LinkResult.Builder reads the expected size and the
     * previous link from it.
     */
    LinkExpectation<E> expectFirstLink();

    LinkExpectation<E> expectLinkAfter(Link<E> previous);

    LinkExpectation<E> expectDataSize(int expectedDataSize);

    int getExpectedDataSize();

    Link<E> getExpectedPrevious();

    /**
     * Kept for existing callers. LinkResult offers the same getters.
     */
    @Deprecated
    interface Result<E> {

        /**
         * Returns the total number of data in a data link.
         *
         * @return Total number of data.
         */
        int getAdditionalDataSize();

        /**
         * Returns the total data set of all data link.
         *
         * @return Total data set.
         */
        BigInteger getTotalDataSize();

        /**
         * Decide whether there is more data on the server.
         *
         * @return True if there is more data.
         */
        boolean isThereMoreData();

        Link<E> getDataLink();
    }
}
