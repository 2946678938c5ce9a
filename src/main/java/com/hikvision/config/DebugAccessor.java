/*
 * A package-private contract that reports whether debug mode is on.
 */
package com.hikvision.config;

interface DebugAccessor {

    boolean isDebug();

}
