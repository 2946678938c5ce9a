/*
 * Lists one brand's series as Series constants. Each is given a display name Text and a
 * description Text through the two-argument constructor.
 */
package com.hikvision.at.dvr.h1.vehicle.idea;

import com.hikvision.lang.NotImplementedError;
import com.hikvision.res.Text;
import com.hikvision.util.Objects;

public enum LandRoverSeries implements Series {
    /**
     * Both constants pass two texts, so isDescriptionPresent is true for each and getDescription
     * returns the second Text.
     */
    RANGE_ROVER(Text.of("揽胜"), Text.of("Range Rover")),
    DISCOVERY(Text.of("发现"), Text.of("Discovery"));

    private final Text mName, mDescription;

    LandRoverSeries() {
        throw new NotImplementedError("未实现");
    }

    LandRoverSeries(Text name) {
        mName = name;
        mDescription = null;
    }

    LandRoverSeries(Text name, Text description) {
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
        return Objects.requireNonNull(mDescription);
    }
}
