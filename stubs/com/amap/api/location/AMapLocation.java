// Stand-in for the AMap location SDK (com.amap.api.location): a location fix (an android Location)
// with the outcome of the request that produced it.
package com.amap.api.location;

import android.location.Location;

import com.amap.api.location.core.AMapLocException;

public class AMapLocation extends Location {

    private AMapLocException mException = new AMapLocException();

    public AMapLocation(Location location) {
        super(location);
    }

    public AMapLocation(String provider) {
        super(provider);
    }

    public AMapLocException getAMapException() {
        return mException;
    }

    void setAMapException(AMapLocException exception) {
        mException = exception;
    }
}
