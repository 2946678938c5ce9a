/*
 * Interface with two overloads whose parameter types are PackageImplementer's nested classes,
 * which cannot be instantiated; each is declared to throw NoSuchMethodError.
 */
package com.hikvision.at.user.contract;

interface NonPublicImplementer {

    Object notPresentMethod(PackageImplementer.Ambiguous ambiguous) throws NoSuchMethodError;

    Object notPresentMethod(PackageImplementer.NonPublic nonPublic) throws NoSuchMethodError;
}
