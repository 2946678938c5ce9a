// Stand-in for Google Maps' GoogleMap (a map renderer that needs Play services): keeps the
// markers, lines and camera it is given, reports them in the log, and answers snapshots.
package com.google.android.gms.maps;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    private static final String TAG = "GoogleMap";
    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;

    private final View view;
    private final List<Object> shapes = new ArrayList<>();
    private int mapType = MAP_TYPE_NORMAL;
    private boolean traffic, indoor;
    private LatLng target = new LatLng(0, 0);
    private float zoom = 2;

    GoogleMap(View view) {
        this.view = view;
    }

    /**
     * Map type, traffic and indoor settings are only stored here; Google Maps changes what it
     * draws.
     */
    public void setMapType(int type) {
        mapType = type;
    }

    public void setTrafficEnabled(boolean enabled) {
        traffic = enabled;
    }

    public void setIndoorEnabled(boolean enabled) {
        indoor = enabled;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, shapes);
        shapes.add(marker);
        Log.i(TAG, "addMarker " + marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline line = new Polyline(options, shapes);
        shapes.add(line);
        Log.i(TAG, "addPolyline " + line);
        return line;
    }

    /** The markers and polylines now on the map, in the order they were added. */
    public List<Object> getShapes() {
        return new ArrayList<>(shapes);
    }

    public void clear() {
        shapes.clear();
        Log.i(TAG, "clear");
    }

    public void moveCamera(CameraUpdate update) {
        target = update.target;
        zoom = update.zoom;
        Log.i(TAG, "moveCamera " + target + " zoom " + zoom);
    }

    public LatLng getCameraTarget() {
        return target;
    }

    public float getCameraZoom() {
        return zoom;
    }

    /** A blank bitmap of the map view's size. */
    public void snapshot(final SnapshotReadyCallback callback) {
        int w = view == null ? 0 : view.getWidth(), h = view == null ? 0 : view.getHeight();
        final Bitmap bitmap = Bitmap.createBitmap(Math.max(1, w), Math.max(1, h), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xffe8e8e8);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSnapshotReady(bitmap);
            }
        });
    }

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap snapshot);
    }
}
