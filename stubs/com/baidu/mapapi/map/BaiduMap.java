// Stand-in for the Baidu map SDK's BaiduMap (a map renderer no registry serves): keeps the
// overlays and status it is given, reports them in the log, and answers callbacks and snapshots.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    private static final String TAG = "BaiduMap";
    private final MapView view;
    private final List<Overlay> overlays = new ArrayList<>();
    private MapStatus status = new MapStatus(new LatLng(39.915, 116.404), 12);
    private final Handler handler = new Handler(Looper.getMainLooper());

    BaiduMap(MapView view) {
        this.view = view;
    }

    public final Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.create(this);
        overlay.map = this;
        overlays.add(overlay);
        Log.i(TAG, "addOverlay " + overlay);
        return overlay;
    }

    void remove(Overlay overlay) {
        overlays.remove(overlay);
        Log.i(TAG, "remove " + overlay);
    }

    public final void clear() {
        for (Overlay o : overlays) {
            o.map = null;
        }
        overlays.clear();
        Log.i(TAG, "clear");
    }

    /** The overlays now on the map, in the order they were added. */
    public final List<Overlay> getOverlays() {
        return new ArrayList<>(overlays);
    }

    public final MapStatus getMapStatus() {
        return status;
    }

    public final void setMapStatus(MapStatusUpdate update) {
        status = update.applyTo(status);
        Log.i(TAG, "setMapStatus " + status.target + " zoom " + status.zoom);
    }

    public final void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    /** The stand-in map has nothing to load: the callback runs once the main looper gets to it. */
    public final void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        if (callback != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onMapLoaded();
                }
            });
        }
    }

    /** A blank bitmap of the map view's size (or of the scope asked for). */
    public final void snapshotScope(Rect scope, final SnapshotReadyCallback callback) {
        int w = scope != null ? scope.width() : view.getWidth();
        int h = scope != null ? scope.height() : view.getHeight();
        final Bitmap bitmap = Bitmap.createBitmap(Math.max(1, w), Math.max(1, h), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xfff5f3f0);
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSnapshotReady(bitmap);
            }
        });
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap bitmap);
    }
}
