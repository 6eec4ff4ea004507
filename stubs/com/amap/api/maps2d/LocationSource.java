// Stand-in for the AMap 2D map SDK (com.amap.api.maps2d): what gives the map its "my location".
// AMap activates it when the my-location layer is switched on and passes it the listener to report to.
package com.amap.api.maps2d;

import android.location.Location;

public interface LocationSource {

    void activate(OnLocationChangedListener listener);

    void deactivate();

    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }
}
