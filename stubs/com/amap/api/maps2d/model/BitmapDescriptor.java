// Stand-in for the AMap 2D map SDK (com.amap.api.maps2d): an image for the map (the map draws nothing).
package com.amap.api.maps2d.model;

public final class BitmapDescriptor {

    BitmapDescriptor() {
    }
}
