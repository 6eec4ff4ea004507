// Stand-in for the AMap 2D map SDK (com.amap.api.maps2d): where the map camera looks (zoom
// level, bearing in degrees).
package com.amap.api.maps2d.model;

public final class CameraPosition {

    public final float zoom;
    public final float bearing;

    public CameraPosition(float zoom, float bearing) {
        this.zoom = zoom;
        this.bearing = bearing;
    }
}
