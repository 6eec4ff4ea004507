// Stand-in for the AMap 2D map SDK (com.amap.api.maps2d): what a new marker is made of.
package com.amap.api.maps2d.model;

public final class MarkerOptions {

    private String mTitle;

    /**
     * The position is ignored here, unlike AMap, which keeps it for the new marker.
     */
    public MarkerOptions position(LatLng position) {
        return this;
    }

    public MarkerOptions title(String title) {
        mTitle = title;
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        return this;
    }

    public String getTitle() {
        return mTitle;
    }
}
