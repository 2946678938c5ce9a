package com.hikvision.at.util;

/**
 * An interface whose methods take package-private marker types, so they can only be invoked
 * from inside this package.
 */
interface NonPublicImplementer {

    /**
     * Handles an invocation of a method which is not present.
     *
     * @param proxy A {@link PackageImplementer.NonPublic} marker argument.
     *
     * @return Never returns normally.
     */
    Object notPresentMethod(PackageImplementer.NonPublic proxy) throws NoSuchMethodError ;

    /**
     * Handles an invocation of a method which is not present.
     *
     * @param proxy A {@link PackageImplementer.Ambiguous} marker argument.
     *
     * @return Never returns normally.
     */
    Object notPresentMethod(PackageImplementer.Ambiguous proxy) throws NoSuchMethodError;
}
