/*
 * A series exposes a display name and an optional description guarded by isDescriptionPresent.
 */
package com.hikvision.at.dvr.h1.vehicle.idea;

import com.hikvision.res.Text;

public interface Series {
    Text getName();
    boolean isDescriptionPresent();
    Text getDescription();
}
