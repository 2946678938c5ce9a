/*
 * Maps each brand to its series enum class and a logo drawable, so callers can list a brand's
 * series and find the brand that owns a given series.
 */
package com.hikvision.at.dvr.h1.vehicle.idea;

import com.hikvision.at.dvr.h1.R;

public enum Brand {
    AUDI(AudiSeries.class, R.drawable.wifi_image_logo_audi),
    MERCEDES_BENZ(MercedesBenzSeries.class, R.drawable.wifi_image_logo_mb),
    BMW(BmwSeries.class, R.drawable.wifi_image_logo_bmw),
    PORSCHE(PorscheSeries.class, R.drawable.wifi_image_logo_p),
    CADILLAC(CadillacSeries.class, R.drawable.wifi_image_logo_k),
    LAND_ROVER(LandRoverSeries.class, R.drawable.wifi_image_logo_lr),
    LEXUS(LexusSeries.class, R.drawable.wifi_image_logo_l);

    private final Class<? extends Series> mSeriesClass;
    private final int mLogoRes;

    Brand(Class<? extends Series> seriesClass, int logoRes) {
        mSeriesClass = seriesClass;
        mLogoRes = logoRes;
    }

    public int getLogoRes() {
        return mLogoRes;
    }

    public Series[] series() {
        return mSeriesClass.getEnumConstants();
    }

    public static Brand matched(Series series) {
        // Scans brands in declaration order and returns the first one whose series class the value
        // is an instance of. A series of any other type, or null, fails every isInstance test and
        // ends in the exception below.
        for (Brand brand : values()) {
            if (brand.mSeriesClass.isInstance(series)) return brand;
        }
        throw new IllegalArgumentException("Unknown series:" + series);
    }
}
