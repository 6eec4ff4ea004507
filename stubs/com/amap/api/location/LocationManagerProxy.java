// Stand-in for the AMap location SDK (com.amap.api.location): AMap's network location service can't
// be had here, so requests are handed on to the platform LocationManager ("lbs", AMap's network
// positioning, is the platform's network provider). A fix is delivered only when the platform has one
// for that provider; nothing is made up. A provider that is missing or switched off is reported to the
// listener as a failed fix (error code != 0), as AMap reports a failed location.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.location.core.AMapLocException;

import java.util.HashMap;
import java.util.Map;

public class LocationManagerProxy {

    private static LocationManagerProxy sInstance;

    private final LocationManager mLocationManager;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Map<AMapLocationListener, LocationListener> mListeners =
            new HashMap<AMapLocationListener, LocationListener>();

    private LocationManagerProxy(Context context) {
        mLocationManager = (LocationManager) context.getApplicationContext()
                .getSystemService(Context.LOCATION_SERVICE);
    }

    public static synchronized LocationManagerProxy getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new LocationManagerProxy(context);
        }
        return sInstance;
    }

    /**
     * Asks for fixes from provider: every minTime ms / minDistance m, or a single fix when minTime is -1.
     */
    public void requestLocationData(String provider, long minTime, float minDistance,
            AMapLocationListener listener) {
        request(provider, minTime, minDistance, listener);
    }

    public void requestLocationUpdates(String provider, long minTime, float minDistance,
            AMapLocationListener listener) {
        request(provider, minTime, minDistance, listener);
    }

    public void removeUpdates(AMapLocationListener listener) {
        LocationListener platformListener = mListeners.remove(listener);
        if (platformListener != null && mLocationManager != null) {
            mLocationManager.removeUpdates(platformListener);
        }
    }

    public void destory() {
        for (LocationListener platformListener : mListeners.values()) {
            if (mLocationManager != null) {
                mLocationManager.removeUpdates(platformListener);
            }
        }
        mListeners.clear();
        synchronized (LocationManagerProxy.class) {
            if (sInstance == this) {
                sInstance = null;
            }
        }
    }

    private void request(String provider, long minTime, float minDistance,
            final AMapLocationListener listener) {
        if (listener == null) {
            return;
        }
        removeUpdates(listener);
        final String platformProvider = "lbs".equals(provider) ? LocationManager.NETWORK_PROVIDER : provider;
        boolean enabled = false;
        try {
            enabled = mLocationManager != null && mLocationManager.isProviderEnabled(platformProvider);
        } catch (IllegalArgumentException e) {
            enabled = false;
        }
        if (!enabled) {
            reportFailure(listener, platformProvider, "location provider " + platformProvider + " is not available");
            return;
        }
        final boolean single = minTime < 0;
        LocationListener platformListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                if (single) {
                    removeUpdates(listener);
                }
                listener.onLocationChanged(new AMapLocation(location));
            }

            @Override
            public void onStatusChanged(String p, int status, Bundle extras) {
                listener.onStatusChanged(p, status, extras);
            }

            @Override
            public void onProviderEnabled(String p) {
                listener.onProviderEnabled(p);
            }

            @Override
            public void onProviderDisabled(String p) {
                listener.onProviderDisabled(p);
            }
        };
        try {
            mLocationManager.requestLocationUpdates(platformProvider, single ? 0 : minTime, minDistance,
                    platformListener, Looper.getMainLooper());
            mListeners.put(listener, platformListener);
        } catch (RuntimeException e) {
            // SecurityException without the location permission, IllegalArgumentException for an unknown provider
            reportFailure(listener, platformProvider, e.getMessage());
        }
    }

    private void reportFailure(final AMapLocationListener listener, String provider, String message) {
        final AMapLocation failed = new AMapLocation(provider);
        failed.setAMapException(new AMapLocException(AMapLocException.ERROR_CODE_FAILURE_LOCATION, message));
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onLocationChanged(failed);
            }
        });
    }
}
