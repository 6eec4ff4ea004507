// Stand-in for the AMap 2D map SDK (com.amap.api.maps2d): the map of a MapView, kept as plain state
// (markers, camera, listeners); nothing is drawn. Camera moves take effect at once
// (an animation reports onFinish straight away). A marker's info window is the view the app's
// InfoWindowAdapter makes, shown inside the MapView. With the my-location layer on, the LocationSource
// is activated (the fixes it reports are not kept).
package com.amap.api.maps2d;

import android.location.Location;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;

import java.util.ArrayList;
import java.util.List;

public final class AMap {

    private static final float MIN_ZOOM = 3f;
    private static final float MAX_ZOOM = 19f;
    private static final float DEFAULT_ZOOM = 10f;

    private final MapView mMapView;
    private final UiSettings mUiSettings = new UiSettings();
    private final List<Marker> mMarkers = new ArrayList<Marker>();
    private CameraPosition mCameraPosition = new CameraPosition(DEFAULT_ZOOM, 0f);

    private OnInfoWindowClickListener mOnInfoWindowClickListener;
    private OnMapLoadedListener mOnMapLoadedListener;
    private InfoWindowAdapter mInfoWindowAdapter;

    private View mInfoWindow;

    private LocationSource mLocationSource;
    private boolean mMyLocationEnabled;
    private final LocationSource.OnLocationChangedListener mMyLocationListener =
            new LocationSource.OnLocationChangedListener() {
                // Fixes reported by the LocationSource are dropped here, so no my-location
                // position is kept or shown, unlike the SDK, which draws the reported location on
                // the map.
                @Override
                public void onLocationChanged(Location location) {
                }
            };

    AMap(MapView mapView) {
        mMapView = mapView;
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    /**
     * Marker taps are ignored in this stub: the listener is not kept and is never called, unlike
     * the SDK, which calls it when a marker is tapped.
     */
    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
    }

    /**
     * This listener is not kept either, so no drag callbacks ever arrive, unlike the SDK, which
     * reports drags of draggable markers.
     */
    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        mOnInfoWindowClickListener = listener;
    }

    public void setOnMapLoadedListener(OnMapLoadedListener listener) {
        mOnMapLoadedListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        mInfoWindowAdapter = adapter;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        mMarkers.add(marker);
        return marker;
    }

    /** Removes every marker (and its info window) from the map. */
    public void clear() {
        mMarkers.clear();
        hideInfoWindow();
    }

    public CameraPosition getCameraPosition() {
        return mCameraPosition;
    }

    public void moveCamera(CameraUpdate update) {
        float zoom;
        if (update.bounds != null) {
            zoom = zoomToFit(update.bounds, update.padding);
        } else {
            zoom = Float.isNaN(update.zoom) ? mCameraPosition.zoom : update.zoom;
        }
        zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
        // The camera keeps no target in this stub, so only the zoom changes, unlike the SDK, which
        // also centres the map on the update's target or bounds.
        mCameraPosition = new CameraPosition(zoom, mCameraPosition.bearing);
    }

    public void animateCamera(CameraUpdate update, long durationMs, CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) {
            // onFinish runs at once, before this method returns, and durationMs is ignored; the
            // SDK calls it only when the animation ends.
            callback.onFinish();
        }
    }

    public void setMyLocationStyle(MyLocationStyle style) {
    }

    public void setLocationSource(LocationSource source) {
        if (mMyLocationEnabled && mLocationSource != null) {
            mLocationSource.deactivate();
        }
        mLocationSource = source;
        if (mMyLocationEnabled && mLocationSource != null) {
            mLocationSource.activate(mMyLocationListener);
        }
    }

    public void setMyLocationEnabled(boolean enabled) {
        if (enabled == mMyLocationEnabled) {
            return;
        }
        mMyLocationEnabled = enabled;
        if (mLocationSource != null) {
            if (enabled) {
                mLocationSource.activate(mMyLocationListener);
            } else {
                mLocationSource.deactivate();
            }
        }
    }

    /** Shows the info window of marker (called by Marker.showInfoWindow). */
    public void showInfoWindow(final Marker marker) {
        hideInfoWindow();
        if (mInfoWindowAdapter == null || !mMarkers.contains(marker)) {
            return;
        }
        View view = mInfoWindowAdapter.getInfoWindow(marker);
        if (view == null) {
            view = mInfoWindowAdapter.getInfoContents(marker);
        }
        if (view == null) {
            return;
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnInfoWindowClickListener != null) {
                    mOnInfoWindowClickListener.onInfoWindowClick(marker);
                }
            }
        });
        mInfoWindow = view;
        mMapView.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    void notifyMapLoaded() {
        if (mOnMapLoadedListener != null) {
            mOnMapLoadedListener.onMapLoaded();
        }
    }

    void destroy() {
        if (mMyLocationEnabled && mLocationSource != null) {
            mLocationSource.deactivate();
        }
        mMyLocationEnabled = false;
        clear();
    }

    private void hideInfoWindow() {
        if (mInfoWindow != null) {
            mMapView.removeView(mInfoWindow);
            mInfoWindow = null;
        }
    }

    /** Web-Mercator zoom level at which bounds fill the view less padding (256-pixel tiles). */
    private float zoomToFit(LatLngBounds bounds, int padding) {
        int width = mMapView.getWidth() - 2 * padding;
        int height = mMapView.getHeight() - 2 * padding;
        double lngSpan = bounds.northeast.longitude - bounds.southwest.longitude;
        double ySpan = mercatorY(bounds.northeast.latitude) - mercatorY(bounds.southwest.latitude);
        if (width <= 0 || height <= 0 || (lngSpan <= 0 && ySpan <= 0)) {
            return mCameraPosition.zoom;
        }
        double zoomX = lngSpan > 0 ? log2(width * 360.0 / (lngSpan * 256.0)) : MAX_ZOOM;
        double zoomY = ySpan > 0 ? log2(height * 2.0 * Math.PI / (ySpan * 256.0)) : MAX_ZOOM;
        return (float) Math.min(zoomX, zoomY);
    }

    private static double mercatorY(double latitude) {
        double lat = Math.toRadians(Math.max(-85.0511, Math.min(85.0511, latitude)));
        return Math.log(Math.tan(Math.PI / 4.0 + lat / 2.0));
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2.0);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface CancelableCallback {
        void onFinish();
    }
}
