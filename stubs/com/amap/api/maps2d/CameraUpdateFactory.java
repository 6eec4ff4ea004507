// Stand-in for the AMap 2D map SDK (com.amap.api.maps2d): makes camera moves.
package com.amap.api.maps2d;

import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;

public final class CameraUpdateFactory {

    public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
        // target is ignored; the SDK also centers the map on it.
        return new CameraUpdate(zoom, null, 0);
    }

    /** Moves the camera so that bounds fit the view, leaving padding pixels at the edges. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate(Float.NaN, bounds, padding);
    }
}
