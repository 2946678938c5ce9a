package com.hikvision.lang;

import java.util.Collections;
import java.util.Comparator;

public abstract class DefaultComparator<T> extends PackageImplementer
        implements CompositeComparator<T> {

    /**
     * Returns a comparator that imposes the reverse ordering of this comparator.
     *
     * @return a comparator that imposes the reverse ordering of this comparator.
     */
    @Override
    public /*@NonNull*/
    Comparator</*@Nullable*/ T> reversed() {
        // Collections.reverseOrder(this) swaps the arguments. The result is a plain Comparator,
        // not a CompositeComparator.
        return Collections.reverseOrder(this);
    }

}
