/*
 * Declares two methods that take PackageImplementer's non-instantiable marker types, each declared
 * to throw NoSuchMethodError.
 */
package com.hikvision.at.contract.util;

interface NonPublicImplementer {

    Object notPresentMethod(PackageImplementer.NonPublic type) throws NoSuchMethodError;

    Object notPresentMethod(PackageImplementer.Ambiguous type) throws NoSuchMethodError;

}
