/*
 * Contract for objects that react to a back press and return whether they consumed it.
 */
package com.hikvision.app;

public interface BackEventHandler {

    boolean onBackPressed();

}
