// Stand-in for Google Maps' Marker: an icon at a position on a stand-in GoogleMap.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private LatLng position;
    private final BitmapDescriptor icon;
    private final List<Object> owner;

    public Marker(MarkerOptions options, List<Object> owner) {
        if (options.position == null) {
            throw new IllegalArgumentException("no position");
        }
        position = options.position;
        icon = options.icon;
        this.owner = owner;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public void remove() {
        owner.remove(this);
    }

    @Override
    public String toString() {
        return "Marker(" + position + ", icon " + (icon == null ? 0 : icon.resourceId) + ")";
    }
}
