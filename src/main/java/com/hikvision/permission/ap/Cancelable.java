package com.hikvision.permission.ap;

/**
 * Something that the user can call off.
 */
public interface Cancelable {

    void cancel();

}
