/*
 * Non-instantiable holder; its private constructor throws whenever it is reached, even
 * reflectively.
 */
package com.hikvision.measure;

import com.hikvision.lang.UnsupportedInstantiationException;

public abstract class Measures {

    private Measures() throws UnsupportedInstantiationException {
        throw new UnsupportedInstantiationException(getClass() + " cannot be instantiated.");
    }
}
