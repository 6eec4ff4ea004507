// Stand-in for the AMap 2D map SDK (com.amap.api.maps2d): an image for the map (here: the drawable
// resource it comes from; the map draws nothing).
package com.amap.api.maps2d.model;

public final class BitmapDescriptor {

    private final int mResourceId;

    BitmapDescriptor(int resourceId) {
        mResourceId = resourceId;
    }

    public int getResourceId() {
        return mResourceId;
    }
}
