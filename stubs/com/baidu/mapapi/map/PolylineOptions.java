// Stand-in for the Baidu map SDK's PolylineOptions.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class PolylineOptions extends OverlayOptions {
    private List<LatLng> points;
    private int color = 0xff000000;
    private int width = 5;
    private boolean dotted;

    /**
     * Accepts null or a single point; the Baidu SDK throws IllegalArgumentException here, while
     * this stub checks only in create.
     */
    public PolylineOptions points(List<LatLng> points) {
        this.points = points;
        return this;
    }

    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }

    public PolylineOptions width(int width) {
        this.width = width;
        return this;
    }

    public PolylineOptions dottedLine(boolean dotted) {
        this.dotted = dotted;
        return this;
    }

    @Override
    Overlay create(BaiduMap map) {
        if (points == null || points.size() < 2) {
            throw new IllegalArgumentException("points count can not less than 2");
        }
        Polyline line = new Polyline();
        line.points = new ArrayList<>(points);
        line.color = color;
        line.width = width;
        line.dotted = dotted;
        return line;
    }
}
