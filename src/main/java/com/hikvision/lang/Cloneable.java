/*
 * Narrows java.lang.Cloneable so that clone() returns the implementing type T publicly.
 */
package com.hikvision.lang;

interface Cloneable<T extends Cloneable<T>> extends java.lang.Cloneable {

    /*@NonNull*/ T clone();

}
