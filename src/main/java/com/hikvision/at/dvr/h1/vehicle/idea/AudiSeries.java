/*
 * Lists one brand's series as Series constants. Each constant here takes the no-argument
 * constructor, so its name is its identifier wrapped in Text and it carries no description.
 */
package com.hikvision.at.dvr.h1.vehicle.idea;

import com.hikvision.res.Text;
import com.hikvision.util.Objects;

public enum AudiSeries implements Series {
    A6, A4, Q7, Q5;

    private final Text mName, mDescription;

    AudiSeries() {
        mName = Text.of(name());
        mDescription = null;
    }

    AudiSeries(Text name) {
        mName = name;
        mDescription = null;
    }

    AudiSeries(Text name, Text description) {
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
        // No constant here sets a description, so callers should check isDescriptionPresent before
        // calling this.
        return Objects.requireNonNull(mDescription);
    }
}
