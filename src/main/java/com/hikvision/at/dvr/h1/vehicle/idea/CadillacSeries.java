/*
 * Lists one brand's series as Series constants. All three use the no-argument constructor, so each
 * is named by its identifier and has no description.
 */
package com.hikvision.at.dvr.h1.vehicle.idea;

import com.hikvision.res.Text;
import com.hikvision.util.Objects;

public enum CadillacSeries implements Series {
    XTS, ATS, XT5;

    private final Text mName, mDescription;

    CadillacSeries() {
        mName = Text.of(name());
        mDescription = null;
    }

    CadillacSeries(Text name) {
        mName = name;
        mDescription = null;
    }

    CadillacSeries(Text name, Text description) {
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
        // No constant here holds a description, so callers should test isDescriptionPresent first.
        return Objects.requireNonNull(mDescription);
    }
}
