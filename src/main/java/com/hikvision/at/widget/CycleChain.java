package com.hikvision.at.widget;

/**
 * A chain which can also be iterated backwards.
 *
 * @param <T> the type of element
 */
interface CycleChain<T> extends Chain<T> {

    /**
     * Gets the previous element.
     *
     * @return the element item
     */
    T previous();

    /**
     * Gets the next element.
     *
     * @return the element item
     */
    @Override
    T next();
}
