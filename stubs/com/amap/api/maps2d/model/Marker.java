// Stand-in for the AMap 2D map SDK (com.amap.api.maps2d): a marker that AMap.addMarker placed on the
// map (plain state: its title). showInfoWindow asks the map to show this marker's info window.
package com.amap.api.maps2d.model;

import com.amap.api.maps2d.AMap;

public final class Marker {

    private final AMap mMap;
    private final String mTitle;

    public Marker(AMap map, MarkerOptions options) {
        mMap = map;
        mTitle = options.getTitle();
    }

    public String getTitle() {
        return mTitle;
    }

    public void showInfoWindow() {
        mMap.showInfoWindow(this);
    }
}
