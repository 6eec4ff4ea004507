// Stand-in for the AMap 2D map SDK (com.amap.api.maps2d): what a new marker is made of.
package com.amap.api.maps2d.model;

public final class MarkerOptions {

    private LatLng mPosition;
    private String mTitle;
    private boolean mDraggable;

    public MarkerOptions position(LatLng position) {
        mPosition = position;
        return this;
    }

    public MarkerOptions title(String title) {
        mTitle = title;
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        mDraggable = draggable;
        return this;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public String getTitle() {
        return mTitle;
    }

    public boolean isDraggable() {
        return mDraggable;
    }
}
