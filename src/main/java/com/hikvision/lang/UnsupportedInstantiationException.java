/*
 * Unchecked exception thrown from private constructors, as in SignificantFields and
 * PackageImplementer's nested classes, so no instance can be created, even through reflection.
 */
package com.hikvision.lang;

public class UnsupportedInstantiationException extends UnsupportedOperationException {

    public UnsupportedInstantiationException() {
    }

    public UnsupportedInstantiationException(/*@Nullable*/ Throwable cause) {
        super(cause);
    }

    public UnsupportedInstantiationException(/*@Nullable*/ String message) {
        super(message);
    }

    public UnsupportedInstantiationException(/*@Nullable*/ String message,
                                             /*@Nullable*/ Throwable cause) {
        super(message, cause);
    }

}
