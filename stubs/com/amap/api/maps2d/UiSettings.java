// Stand-in for the AMap 2D map SDK (com.amap.api.maps2d): which map controls are shown (the map draws
// nothing, so the settings are not kept).
package com.amap.api.maps2d;

public final class UiSettings {

    UiSettings() {
    }

    public void setScaleControlsEnabled(boolean enabled) {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setCompassEnabled(boolean enabled) {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
