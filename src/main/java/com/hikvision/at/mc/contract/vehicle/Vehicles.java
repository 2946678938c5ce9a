/*
 * Static entry point to the vehicle connections; the constructor throws, so no instance can exist.
 */
package com.hikvision.at.mc.contract.vehicle;

import com.hikvision.lang.UnsupportedInstantiationException;

public final class Vehicles {

    private Vehicles() throws UnsupportedInstantiationException {
        throw new UnsupportedInstantiationException(
                getClass() + " cannot be instantiated.");
    }

    /**
     * Always returns the one shared ConnectionProvider.
     */
    public static ConnectionProvider connections() {
        return ConnectionProvider.getInstance();
    }
}
