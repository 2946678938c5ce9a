/*
 * Lists one brand's series as Series constants, each built with two texts. The first Text becomes
 * the name returned by getName and the second becomes the description returned by getDescription.
 */
package com.hikvision.at.dvr.h1.vehicle.idea;

import com.hikvision.res.Text;
import com.hikvision.util.Objects;

public enum PorscheSeries implements Series {
    CAYENNE(Text.of("卡宴"), Text.of("Cayenne")),
    MACAN(Text.of("玛坎"), Text.of("Macan")),
    PANAMERA(Text.of("帕拉梅拉"), Text.of("Panamera"));

    private final Text mName, mDescription;

    PorscheSeries() {
        mName = Text.of(name());
        mDescription = null;
    }

    PorscheSeries(Text name) {
        mName = name;
        mDescription = null;
    }

    PorscheSeries(Text name, Text description) {
        mName = name;
        mDescription = description;
    }

    @Override
    public Text getName() {
        return mName;
    }

    @Override
    public boolean isDescriptionPresent() {
        // Always true here, since all three constants pass a description Text.
        return mDescription != null;
    }

    @Override
    public Text getDescription() {
        return Objects.requireNonNull(mDescription);
    }
}
