package com.hikvision.util.accessor;

/**
 * Package-private marker methods that are never meant to be called.
 */
interface NonPublicImplementer {

    @SuppressWarnings("all")
    Object notPresentMethod(PackageImplementer.NonPublic nonPublic) throws NoSuchMethodError;

    /**
     * A null argument matches both overloads, so notPresentMethod(null) does not compile.
     */
    @SuppressWarnings("all")
    Object notPresentMethod(PackageImplementer.Ambiguous ambiguous) throws NoSuchMethodError;
}
