package com.hikvision.lang;

/**
 * Gives a readable string apart from toString(); the format is up to implementations.
 */
public interface StringCaster {

    /**
     * To generate a readable string of the object.
     *
     * @return The string presentation.
     */
    String asString();

}
