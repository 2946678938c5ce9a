package com.hikvision.at.contract;

/**
 * Package-private methods whose parameter types cannot be instantiated; PackageImplementer
 * implements them.
 */
interface NonPublicImplementer {

    Object notPresentMethod(PackageImplementer.NonPublic param) throws NoSuchMethodError;

    Object notPresentMethod(PackageImplementer.Ambiguous param) throws NoSuchMethodError;

}
