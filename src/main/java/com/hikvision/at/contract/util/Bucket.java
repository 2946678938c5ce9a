/*
 * An immutable pair of a Link and an int total data size, created only through of.
 */
package com.hikvision.at.contract.util;

final class Bucket<E> {

    private final Link<E> mLink;
    private final int mTotalDataSize;

    private Bucket(
            Link<E> link,
            int totalDataSize) {
        mLink = link;
        mTotalDataSize = totalDataSize;
    }

    public Link<E> getLink() {
        return mLink;
    }

    public int getTotalDataSize() {
        return mTotalDataSize;
    }

    public static <E> Bucket<E> of(Link<E> link, int totalDataSize) {
        return new Bucket<E>(link, totalDataSize);
    }
}
