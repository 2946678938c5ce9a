/*
 * Non-instantiable holder: the private constructor always throws, so no instance exists.
 */
package com.hikvision.at.res;

import com.hikvision.lang.UnsupportedInstantiationException;

public abstract class Resources {

    private Resources() throws UnsupportedInstantiationException {
        throw new UnsupportedInstantiationException(getClass() + " cannot be instantiated.");
    }

}
