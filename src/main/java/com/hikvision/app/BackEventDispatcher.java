/*
 * Contract for objects that route a back event and report whether it was consumed.
 */
package com.hikvision.app;

public interface BackEventDispatcher {

    boolean dispatchBackEvent();

}
