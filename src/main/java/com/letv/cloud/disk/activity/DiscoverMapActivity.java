/*
 * Shows shared resources from the application-wide discover list as markers on a 2D AMap map, and
 * lets the user save an item or play a saved video from that marker's info window. onCreate loads
 * the list and init configures the map, registers the listeners and draws one marker per item.
 * Each marker's title holds the item's list index, which getInfoWindow uses to find the item
 * again. The activity is also the map's location source: activate starts location updates and
 * onLocationChanged keeps the last fix in the marker field, which the map-loaded handlers use to
 * zoom in after fitting all markers. Saving sends a signed GET request through the Volley queue,
 * and SaveResponseListener updates the item and its button when the request succeeds.
 */
package com.letv.cloud.disk.activity;

import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.letv.cloud.commonlibs.umeng.AnalyticsUtils;
import com.letv.cloud.disk.DiskApplication;
import com.letv.cloud.disk.R;
import com.letv.cloud.disk.constants.AppConstants;
import com.letv.cloud.disk.constants.ErrorCodeManager;
import com.letv.cloud.disk.database.ShareItem;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.letv.cloud.disk.network.toolbox.JsonObjectRequest;
import com.letv.cloud.disk.uitls.LetvSign;
import com.letv.cloud.disk.uitls.LoginUtils;
import com.letv.cloud.disk.uitls.MLog;
import com.letv.cloud.disk.uitls.PlayUtils;
import com.letv.cloud.disk.uitls.ToastLogUtil;
import com.letv.cloud.disk.uitls.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the marker, info-window, map-loaded, location-source and location-listener
 * interfaces, so all map and location callbacks arrive on this one instance.
 */
public class DiscoverMapActivity extends BaseActivity implements AMap.OnMarkerClickListener, AMap.OnInfoWindowClickListener, AMap.OnMarkerDragListener, AMap.OnMapLoadedListener, AMap.InfoWindowAdapter, LocationSource, AMapLocationListener {

    private MapView mMapView;
    private AMap mMap;
    private UiSettings mUiSettings;
    /**
     * Index positions in this list are the marker titles, so it must keep its order while markers
     * are shown.
     */
    private ArrayList<ShareItem> mFileList = new ArrayList<ShareItem>();
    /**
     * Marker positions in list order, used only by onMapLoaded to fit the camera.
     */
    private List<LatLng> mList;
    private TextView mCount = null;
    /**
     * Last location fix; it stays null until the first update, and while it is null the map-loaded
     * handlers skip zooming to the user.
     */
    private LatLng marker=null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discover_map);
        mList = new ArrayList<LatLng>();
        mMapView = (MapView) findViewById(R.id.mv_discover_map);
        mMapView.onCreate(savedInstanceState);
        mCount = (TextView) findViewById(R.id.tv_discover_map_count);
        // Must be assigned before init, because drawMarkers reads it and the count text below
        // depends on its size.
        mFileList = (ArrayList<ShareItem>) DiskApplication.getInstance()
                .getDiscoverList();
        init();
        mCount.setText("找到" + mFileList.size() + "个分享资源");
        // Tapping the count label closes the map screen.
        mCount.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
    }

    /**
     * The null check makes the map fetch and setUpMap run once; the UI settings and listeners are
     * applied on every call.
     */
    private void init() {
        if (mMap == null) {
            mMap = mMapView.getMap();
            mUiSettings = mMap.getUiSettings();
            setUpMap();
        }
        mUiSettings.setScaleControlsEnabled(false);
        mUiSettings.setZoomControlsEnabled(false);
        mUiSettings.setCompassEnabled(false);
        mMap.setOnMarkerDragListener(this);// 设置marker可拖拽事件监听器
        mMap.setOnMapLoadedListener(this);// 设置amap加载成功事件监听器
        mMap.setOnMarkerClickListener(this);// 设置点击marker事件监听器
        mMap.setOnInfoWindowClickListener(this);// 设置点击infoWindow事件监听器
        mMap.setInfoWindowAdapter(this);// 设置自定义InfoWindow样式
        // Registered after the listener on the earlier line; it first runs the bounds fitting in
        // onMapLoaded. When a fix already exists, the camera is animated twice: first to zoom 25
        // inside onMapLoaded, then to zoom 16 here.
        mMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
            @Override
            public void onMapLoaded() {
                DiscoverMapActivity.this.onMapLoaded();
                if(marker!=null) {
                    changeCamera(
                            CameraUpdateFactory.newLatLngZoom(marker, 16),
                            null);
                }
            }
        });
        drawMarkers();
    }

    @Override
    public View getInfoContents(Marker arg0) {
        return null;
    }

    /**
     * Builds a new view for each marker. drawMarkers sets titles to "" + i, so a marker titled "3"
     * maps to mFileList.get(3); an empty title falls back to index 0. An empty list returns null.
     */
    @Override
    public View getInfoWindow(Marker marker) {
        View infoWindow = null;
        if (!mFileList.isEmpty()) {
            int tag = 0;
            if (!TextUtils.isEmpty(marker.getTitle())) {
                tag = Integer.parseInt(marker.getTitle());
            }
            // 加载一个自定义的InfoWindow样式
            final ShareItem mFileItem = mFileList.get(tag);
            infoWindow = getLayoutInflater().inflate(
                    R.layout.discover_info_window, null);
            final ImageView button = (ImageView) infoWindow
                    .findViewById(R.id.iv_info_window);
            TextView mNameTxt = (TextView) infoWindow
                    .findViewById(R.id.tv_info_window);
            mNameTxt.setText(mFileItem.getSname());
            // The icon shows state: play for saved items, save for unsaved ones.
            // SaveResponseListener switches it to play after a successful save.
            if (mFileItem.isSave()) {
                button.setImageResource(R.drawable.item_play_icon);
            } else {
                button.setImageResource(R.drawable.item_save_icon);
            }
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isSave is read at click time, not when the view is inflated, so after a
                    // successful save the same button plays instead of saving again.
                    if (mFileItem.isSave()) {
                        // Only the "MOV" category can be played; other saved categories show an
                        // error toast.
                        if ("MOV".equals(mFileItem.getCategory())) {
                            PlayUtils.playVideo(DiscoverMapActivity.this, mFileItem.getFids(), mFileItem.getSname());
                        } else {
                            ToastLogUtil.ShowNormalToast(getApplicationContext(),
                                    R.string.discover_load_error2);
                        }
                    } else {
                        saveFileItem(mFileItem, button);
                    }
                }
            });
        }
        return infoWindow;
    }

    /**
     * Fits the camera to every marker with 10 px padding; for points (39.9,116.3) and (31.2,121.4)
     * the bounds run from (31.2,116.3) to (39.9,121.4). moveCamera jumps instantly, while
     * changeCamera animates. With no markers the camera is left where it is.
     */
    @Override
    public void onMapLoaded() {
        LatLngBounds bounds = null;
        if (!mList.isEmpty()) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (LatLng lat : mList) {
                builder.include(lat);
            }
            bounds = builder.build();
            mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 10));
        }
        if(marker!=null) {
            changeCamera(
                    CameraUpdateFactory.newLatLngZoom(marker, 25),
                    null);
        }
    }

    @Override
    public void onMarkerDrag(Marker marker) {

    }

    @Override
    public void onMarkerDragEnd(Marker marker) {

    }

    @Override
    public void onMarkerDragStart(Marker marker) {

    }

    @Override
    public void onInfoWindowClick(Marker marker) {

    }

    /**
     * Shows the info window, then returns false so the map's default marker-click handling still
     * runs.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        if (mMap != null) {
            marker.showInfoWindow();
        }
        return false;
    }

    /**
     * MapView needs these lifecycle calls forwarded; analytics page timing starts here and is
     * closed in onPause.
     */
    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
        AnalyticsUtils.getInstance().onPageStart("DiscoverMapActivity");
        AnalyticsUtils.getInstance().onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
        AnalyticsUtils.getInstance().onPageEnd("DiscoverMapActivity");
        AnalyticsUtils.getInstance().onPause(this);
    }

    /**
     * Releases location updates the same way deactivate does, and raises the static isRefresh flag
     * on DiscoverListActivity. activate recreates the manager if it is called again.
     */
    @Override
    public void onStop() {
        super.onStop();
        mListener = null;
        if (mAMapLocationManager != null) {
            mAMapLocationManager.removeUpdates(this);
            mAMapLocationManager.destory();
        }
        mAMapLocationManager = null;
        DiscoverListActivity.isRefresh = true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }

    /**
     * Clears mList first so it mirrors the current list. Latitude and longitude are strings parsed
     * with Double.parseDouble, so a null or non-numeric value throws.
     */
    public void drawMarkers() {
        if (mFileList != null && mFileList.size() > 0) {
            mList.clear();
            for (int i = 0; i < mFileList.size(); i++) {
                ShareItem item = mFileList.get(i);
                // This local shadows the marker field, which holds the user's location, not a
                // share position.
                LatLng marker = new LatLng(Double.parseDouble(item
                        .getLatitude()), Double.parseDouble(item.getLongitude()));
                mMap.addMarker(new MarkerOptions()
                        .position(marker).title("" + i).draggable(true));
                mList.add(marker);
            }
        }
    }

    /**
     * Callback handed over by the map in activate; it is non-null only between activate and
     * deactivate or onStop.
     */
    private LocationSource.OnLocationChangedListener mListener;
    private LocationManagerProxy mAMapLocationManager;

    @Override
    public void onLocationChanged(Location arg0) {

    }

    @Override
    public void onProviderDisabled(String arg0) {

    }

    @Override
    public void onProviderEnabled(String arg0) {

    }

    @Override
    public void onStatusChanged(String arg0, int arg1, Bundle arg2) {

    }

    /**
     * Stores every fix so later map loads can zoom to it, but forwards the fix to the map's
     * my-location layer only while a listener is active.
     */
    @Override
    public void onLocationChanged(AMapLocation aLocation) {
        if (aLocation != null) {
            marker = new LatLng(aLocation.getLatitude(), aLocation.getLongitude());
        }
        if (mListener != null && aLocation != null) {
            mListener.onLocationChanged(aLocation);
            float bearing = mMap.getCameraPosition().bearing;
        }
    }

    /**
     * Requests updates from the "lbs" provider at most every 5000 ms or 10 m; the null check keeps
     * a second call from creating another manager.
     */
    @Override
    public void activate(OnLocationChangedListener listener) {
        mListener = listener;
        if (mAMapLocationManager == null) {
            mAMapLocationManager = LocationManagerProxy.getInstance(this);
            mAMapLocationManager.requestLocationUpdates("lbs", 5000, 10, this);
        }
    }

    /**
     * Stops updates and destroys the manager so that a later activate starts fresh.
     */
    @Override
    public void deactivate() {
        mListener = null;
        if (mAMapLocationManager != null) {
            mAMapLocationManager.removeUpdates(this);
            mAMapLocationManager.destory();
        }
        mAMapLocationManager = null;
    }

    /**
     * Uses a custom icon with a transparent accuracy circle and zero stroke, so only the icon
     * shows. It registers this activity as the location source and turns on my-location, which
     * drives activate.
     */
    private void setUpMap() {
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory
                .fromResource(R.drawable.mark_blank));
        myLocationStyle.strokeColor(Color.TRANSPARENT);
        myLocationStyle.radiusFillColor(Color.TRANSPARENT);
        myLocationStyle.strokeWidth(0.0f);
        mMap.setMyLocationStyle(myLocationStyle);
        mMap.setLocationSource(this);
        mMap.getUiSettings().setMyLocationButtonEnabled(true);
        mMap.setMyLocationEnabled(true);
    }

    /**
     * Stops with a toast when there is no connection or when getFileList yields an empty string;
     * otherwise it builds the request, queues it and shows the progress bar.
     */
    private void saveFileItem(ShareItem mFileItem, ImageView mImageView) {
        if (!Tools.hasInternet(this)) {
            ToastLogUtil.ShowNormalToast(getApplicationContext(), R.string.network_error);
            return;
        }
        String mFileList = "";
        try {
            mFileList = getFileList(mFileItem);
        } catch (JSONException e) {
            MLog.e("error", e.getMessage(), e);
        }

        if (TextUtils.isEmpty(mFileList)) {
            ToastLogUtil.ShowNormalToast(getApplicationContext(), R.string.save_share_list_error1);
            return;
        }
        checkInternet();
        Map<String, String> params = new HashMap<String, String>();
        String token = LoginUtils.getInstance().getSSoTk();
        String versionName = Tools.getAPPVersion(this);
        String channel = Tools.getChannel(this);
        params.put("sso_tk", token);
        params.put("fid", mFileItem.getFids());
        params.put("version_code", versionName);
        params.put("channel", channel);
        params.put("platform", "android");
        params.put("code", mFileItem.getCode());
        params.put("fuid", mFileItem.getUid());
        // The parameters are signed and appended as the query string. Either the success listener
        // or errorListener hides the progress bar again.
        String mSaveUrl = AppConstants.DISK_DISCOVER_SAVE_URL + "?"
                + LetvSign.signForParams(params, this);
        // method 0 is GET
        JsonObjectRequest mListRequest = new JsonObjectRequest(0, mSaveUrl, null, new SaveResponseListener(mFileItem, mImageView), errorListener);
        DiskApplication.getInstance().addToRequestQueue(mListRequest);
        showProgressBar();
    }

    /**
     * For id "a1" and uid "u9" this returns [{"fid":"a1","uid":"u9"}]. The "fid" key takes getId,
     * not getFids. It returns "" only for a null item.
     */
    private String getFileList(ShareItem mFileItem) throws JSONException {
        String fileList = "";
        if (mFileItem != null) {
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonObject = new JSONObject();
            String jFid = mFileItem.getId();
            String jUid = mFileItem.getUid();
            jsonObject.put("fid", jFid);
            jsonObject.put("uid", jUid);
            jsonArray.put(jsonObject);
            fileList = jsonArray.toString();
        }
        return fileList;
    }

    /**
     * Keeps the item and its button so a response updates the info window that started the save.
     */
    private class SaveResponseListener implements Response.Listener<JSONObject> {

        private ImageView mImageView;
        private ShareItem mFileItem;

        public SaveResponseListener(ShareItem mFileItem, ImageView mImageView) {
            super();
            this.mImageView = mImageView;
            this.mFileItem = mFileItem;
        }

        @Override
        public void onResponse(JSONObject response) {
            hideProgressBar();
            // A missing errorCode becomes -1 and counts as failure. Success needs code 0 and a
            // non-empty data array, whose first entry becomes the item's fids, later passed to
            // playVideo.
            int errorCode = response.optInt("errorCode", -1);
            response.optString("message");
            JSONArray jsonData = response.optJSONArray("data");
            if (errorCode == 0 && jsonData != null && jsonData.length() > 0) {
                mImageView.setImageResource(R.drawable.item_play_icon);
                mFileItem.setSave(true);
                mFileItem.setFids(jsonData.optString(0));
                ToastLogUtil.ShowNormalToast(getApplicationContext(), "保存成功");
            } else {
                // Failures pass the code to ErrorCodeManager before the failure toast is shown.
                ErrorCodeManager.httpResponseManage(DiscoverMapActivity.this, errorCode, 23);
                ToastLogUtil.ShowNormalToast(getApplicationContext(), "保存失败");
            }
        }
    }

    /**
     * Handles Volley-level failures by hiding the progress bar and showing the error's text.
     */
    final Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            hideProgressBar();
            ToastLogUtil.ShowNormalToast(getApplicationContext(), error.toString());
        }
    };

    /**
     * Any menu item, including home, closes the activity.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return true;
    }

    /**
     * Every animated camera move here lasts 1000 ms.
     */
    private void changeCamera(CameraUpdate update, AMap.CancelableCallback callback) {
        mMap.animateCamera(update, 1000, callback);
    }

}
