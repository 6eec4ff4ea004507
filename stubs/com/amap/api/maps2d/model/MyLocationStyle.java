// Stand-in for the AMap 2D map SDK (com.amap.api.maps2d): how the "my location" dot is drawn (kept as
// plain settings; the map draws nothing).
package com.amap.api.maps2d.model;

public class MyLocationStyle {

    private BitmapDescriptor mIcon;
    private int mStrokeColor;
    private int mRadiusFillColor;
    private float mStrokeWidth;

    public MyLocationStyle myLocationIcon(BitmapDescriptor icon) {
        mIcon = icon;
        return this;
    }

    public MyLocationStyle strokeColor(int color) {
        mStrokeColor = color;
        return this;
    }

    public MyLocationStyle radiusFillColor(int color) {
        mRadiusFillColor = color;
        return this;
    }

    public MyLocationStyle strokeWidth(float width) {
        mStrokeWidth = width;
        return this;
    }
}
