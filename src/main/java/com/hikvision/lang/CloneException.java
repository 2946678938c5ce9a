/*
 * Unchecked exception used when a copy can't be made; AbsObject raises it when its class lacks
 * java.lang.Cloneable.
 */
package com.hikvision.lang;

public class CloneException extends RuntimeException {

    public CloneException() {
    }

    public CloneException(/*@Nullable*/ Throwable cause) {
        super(cause);
    }

    public CloneException(/*@Nullable*/ String message) {
        super(message);
    }

    public CloneException(String message, /*@Nullable*/ Throwable cause) {
        super(message, cause);
    }

}
