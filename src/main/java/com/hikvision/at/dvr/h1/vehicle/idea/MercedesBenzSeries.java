/*
 * Lists one brand's series as Series constants. The first two carry an explicit name and
 * description; the last two fall back to their identifier as the name and have no description.
 */
package com.hikvision.at.dvr.h1.vehicle.idea;

import com.hikvision.res.Text;
import com.hikvision.util.Objects;

public enum MercedesBenzSeries implements Series {
    C_CLASS(Text.of("C级"), Text.of("C-Class")),
    E_CLASS(Text.of("E级"), Text.of("E-Class")),
    GLC, GLE;

    private final Text mName, mDescription;

    MercedesBenzSeries() {
        mName = Text.of(name());
        mDescription = null;
    }

    MercedesBenzSeries(Text name) {
        mName = name;
        mDescription = null;
    }

    MercedesBenzSeries(Text name, Text description) {
        mName = name;
        mDescription = description;
    }

    @Override
    public Text getName() {
        return mName;
    }

    @Override
    public boolean isDescriptionPresent() {
        // True only for the two constants built with two texts, false for the two built with none.
        return mDescription != null;
    }

    @Override
    public Text getDescription() {
        return Objects.requireNonNull(mDescription);
    }
}
