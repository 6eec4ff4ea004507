// Stand-in for the AMap 2D map SDK (com.amap.api.maps2d): how the "my location" dot is drawn (the map
// draws nothing, so the settings are not kept).
package com.amap.api.maps2d.model;

public class MyLocationStyle {

    public MyLocationStyle myLocationIcon(BitmapDescriptor icon) {
        return this;
    }

    public MyLocationStyle strokeColor(int color) {
        return this;
    }

    public MyLocationStyle radiusFillColor(int color) {
        return this;
    }

    public MyLocationStyle strokeWidth(float width) {
        return this;
    }
}
