/*
 * Lists one brand's series as Series constants. Both use the no-argument constructor, so each name
 * is the constant's identifier as Text and no description is set.
 */
package com.hikvision.at.dvr.h1.vehicle.idea;

import com.hikvision.res.Text;
import com.hikvision.util.Objects;

public enum LexusSeries implements Series {
    ES, NX;

    private final Text mName, mDescription;

    LexusSeries() {
        mName = Text.of(name());
        mDescription = null;
    }

    LexusSeries(Text name) {
        mName = name;
        mDescription = null;
    }

    LexusSeries(Text name, Text description) {
        mName = name;
        mDescription = description;
    }

    @Override
    public Text getName() {
        return mName;
    }

    @Override
    public boolean isDescriptionPresent() {
        return mDescription != null;
    }

    @Override
    public Text getDescription() {
        // Callers should check isDescriptionPresent first, since no constant here has a
        // description.
        return Objects.requireNonNull(mDescription);
    }
}
