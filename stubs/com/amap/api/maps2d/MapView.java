// Stand-in for the AMap 2D map SDK (com.amap.api.maps2d): the map view. Map tiles can't be had here,
// so it draws nothing; it holds its AMap (plain state) and shows only info windows. The map counts as
// loaded once the view is attached to a window (OnMapLoadedListener is called then, once).
package com.amap.api.maps2d;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

    private final AMap mMap = new AMap(this);
    private boolean mLoaded;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AMap getMap() {
        return mMap;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onDestroy() {
        mMap.destroy();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!mLoaded) {
            mLoaded = true;
            post(new Runnable() {
                @Override
                public void run() {
                    mMap.notifyMapLoaded();
                }
            });
        }
    }
}
