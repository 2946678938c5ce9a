// Stand-in for Google Maps' Polyline: a line through points on a stand-in GoogleMap.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final List<LatLng> points;
    private final int color;
    private final List<Object> owner;

    public Polyline(PolylineOptions options, List<Object> owner) {
        points = new ArrayList<>(options.points);
        color = options.color;
        this.owner = owner;
    }

    /**
     * This returns the polyline's own list, so editing it changes the line; Google Maps returns a
     * copy, and edits to that copy leave the polyline as it was.
     */
    public List<LatLng> getPoints() {
        return points;
    }

    public int getColor() {
        return color;
    }

    public void remove() {
        owner.remove(this);
    }

    @Override
    public String toString() {
        return "Polyline(" + points.size() + " points, color " + Integer.toHexString(color) + ")";
    }
}
