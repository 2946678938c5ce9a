// Stand-in for Google Maps' CameraUpdate: a new centre and zoom for the map's camera.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    /**
     * Fits by a flat span in degrees, not by Google Maps' Mercator projection.
     */
    static CameraUpdate fit(LatLngBounds bounds, int width, int height) {
        double span = Math.max(bounds.northeast.latitude - bounds.southwest.latitude,
                bounds.northeast.longitude - bounds.southwest.longitude);
        int px = Math.max(1, Math.min(width, height));
        float zoom = span <= 0 ? 21 : (float) Math.min(21, Math.max(2, Math.log(360.0 * px / 256 / span) / Math.log(2)));
        return new CameraUpdate(bounds.getCenter(), zoom);
    }
}
