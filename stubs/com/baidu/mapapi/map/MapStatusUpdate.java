// Stand-in for the Baidu map SDK's MapStatusUpdate: a change of centre/zoom, applied to a map's status.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLngBounds;

public final class MapStatusUpdate {
    final MapStatus status;
    final LatLngBounds bounds;
    final int width, height;

    MapStatusUpdate(MapStatus status, LatLngBounds bounds, int width, int height) {
        this.status = status;
        this.bounds = bounds;
        this.width = width;
        this.height = height;
    }

    MapStatus applyTo(MapStatus current) {
        if (bounds == null) {
            MapStatus.Builder b = new MapStatus.Builder(current);
            if (status.target != null) {
                b.target(status.target);
            }
            if (!Float.isNaN(status.zoom)) {
                b.zoom(status.zoom);
            }
            return b.build();
        }
        // zoom so the bounds' larger side fits the view (about 256 px a tile at zoom 0)
        double span = Math.max(bounds.northeast.latitude - bounds.southwest.latitude,
                bounds.northeast.longitude - bounds.southwest.longitude);
        int px = Math.max(1, Math.min(width, height));
        float zoom = span <= 0 ? 19 : (float) Math.min(19, Math.max(3, Math.log(360.0 * px / 256 / span) / Math.log(2)));
        return new MapStatus(bounds.getCenter(), zoom);
    }
}
