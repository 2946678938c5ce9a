// Stand-in for the Baidu map SDK's Overlay: a thing drawn on a BaiduMap, removable.
package com.baidu.mapapi.map;

public class Overlay {
    BaiduMap map;
    int zIndex;

    public void remove() {
        if (map != null) {
            map.remove(this);
            map = null;
        }
    }

    public boolean isRemoved() {
        return map == null;
    }
}
