/*
 * Holds package-level constants and cannot be instantiated. BRAND_SERIES_MAP is built once in the
 * static initializer, mapping each brand to the list of its series.
 */
package com.hikvision.at.dvr.h1.general;

import com.hikvision.at.dvr.h1.vehicle.idea.Brand;
import com.hikvision.at.dvr.h1.vehicle.idea.Series;
import com.hikvision.lang.UnsupportedInstantiationException;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * class of constants
 */
public abstract class Generals {

    /**
     * Throwing here blocks instantiation even through reflection.
     */
    private Generals() throws UnsupportedInstantiationException {
        throw new UnsupportedInstantiationException(String.valueOf(getClass()) + " cannot be instantiated.");
    }

    /**
     * LinkedHashMap keeps the order of Brand.values(). Each value from Arrays.asList is a
     * fixed-size list backed by the series array.
     */
    static final Map<Brand, List<Series>> BRAND_SERIES_MAP;

    static {
        Map<Brand, List<Series>> brandSeriesMap = new LinkedHashMap<>();
        for (Brand brand : Brand.values()) {
            brandSeriesMap.put(brand, Arrays.asList(brand.series()));
        }
        BRAND_SERIES_MAP = brandSeriesMap;
    }
}
