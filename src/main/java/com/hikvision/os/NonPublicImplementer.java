/*
 * Declares two overloads whose parameter types can never be instantiated, only passed as null.
 */
package com.hikvision.os;

interface NonPublicImplementer {

    Object notPresentMethod(PackageImplementer.Ambiguous ambiguous) throws NoSuchMethodError;

    Object notPresentMethod(PackageImplementer.NonPublic nonPublic) throws NoSuchMethodError;
}
