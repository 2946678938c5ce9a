/*
 * Two lock values, LOCK and UNLOCK, with no further behavior.
 */
package com.hikvision.at.vehicle.idea;

public enum Lock {
    LOCK, UNLOCK
}
