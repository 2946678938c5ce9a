/*
 * Lists one brand's series as Series constants. Some use their identifier as the name; others take
 * an explicit name Text and a shorter description Text.
 */
package com.hikvision.at.dvr.h1.vehicle.idea;

import com.hikvision.res.Text;
import com.hikvision.util.Objects;

public enum BmwSeries implements Series {
    X5, X3, X1,
    /**
     * Two-argument constants store the first Text as the name and the second as the description,
     * so only they report a description. The three constants above use their identifier and have
     * none.
     */
    SENVEN(Text.of("7系"), Text.of("7")),
    FIVE(Text.of("5系"), Text.of("5")),
    THREE(Text.of("3系"), Text.of("3"));

    private final Text mName, mDescription;

    BmwSeries() {
        mName = Text.of(name());
        mDescription = null;
    }

    BmwSeries(Text name) {
        mName = name;
        mDescription = null;
    }

    BmwSeries(Text name, Text description) {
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
