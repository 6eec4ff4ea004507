// Stand-in for the AMap 2D map SDK (com.amap.api.maps2d): a camera move, made by CameraUpdateFactory
// and applied by AMap.moveCamera/animateCamera.
package com.amap.api.maps2d;

import com.amap.api.maps2d.model.LatLngBounds;

public final class CameraUpdate {

    /** New zoom level, or NaN to keep the current one. */
    final float zoom;
    final LatLngBounds bounds;
    final int padding;

    CameraUpdate(float zoom, LatLngBounds bounds, int padding) {
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
    }
}
