/*
 * Adds methods taking package-private parameter types, so implementations can only be written
 * inside this package.
 */
package com.hikvision.lang;

interface NonPublicImplementer {

    /*@NonNull*/
    Object notPresentMethod(/*@NonNull*/ PackageImplementer.NonPublic nm)
            throws NoSuchMethodError;

    /*@NonNull*/
    Object notPresentMethod(PackageImplementer.Ambiguous nm) throws NoSuchMethodError;

}
