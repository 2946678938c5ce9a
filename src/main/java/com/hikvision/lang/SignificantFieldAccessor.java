/*
 * Exposes an object's SignificantField, which SignificantFields.isEqual compares between two
 * objects.
 */
package com.hikvision.lang;

public interface SignificantFieldAccessor {

    /*@NonNull*/
    SignificantField significantField();

}
