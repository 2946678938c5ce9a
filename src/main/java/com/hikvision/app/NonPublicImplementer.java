/*
 * Gives package classes two methods whose parameter types cannot be built outside this package.
 */
package com.hikvision.app;

interface NonPublicImplementer {

    Object notPresentMethod(PackageImplementer.Ambiguous ambiguous) throws NoSuchMethodError;

    Object notPresentMethod(PackageImplementer.NonPublic nonPublic) throws NoSuchMethodError;
}
