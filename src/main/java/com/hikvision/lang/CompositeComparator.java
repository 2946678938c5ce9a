package com.hikvision.lang;

import java.util.Comparator;

/**
 * Outside this package it can only be implemented concretely by extending DefaultComparator. The
 * inherited notPresentMethod parameters are package-private types.
 */
public interface CompositeComparator<T> extends Comparator<T>, NonPublicImplementer {

    /**
     * Returns a comparator that imposes the reverse ordering of this comparator.
     *
     * @return a comparator that imposes the reverse ordering of this comparator.
     */
    /*@NonNull*/
    @Override
    Comparator</*@Nullable*/ T> reversed();

}
