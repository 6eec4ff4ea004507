/*
 * Shows shared resources found near the device's position, both as a pull-to-refresh list and as
 * markers on an AMap 2D map, and swaps between the two views when a tab is clicked. A location fix
 * stores latitude and longitude. When the reload flag is set, the fix also starts a signed Volley
 * GET request, and the JSON list it returns fills mDiscoverData. The list adapter and the map
 * markers both read that same list. Each marker's title holds its index in the list, so the info
 * window can find its item and offer saving or playback. Location updates stop after a good fix,
 * on pause, on stop, and when the 12-second timeout posted by onRefresh runs.
 */
package com.letv.cloud.disk.activity;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.letv.cloud.disk.adapter.DiscoverAdapter;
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
import com.letv.cloud.disk.uitls.SharedPreferencesHelper;
import com.letv.cloud.disk.uitls.ToastLogUtil;
import com.letv.cloud.disk.uitls.Tools;
import com.letv.cloud.disk.view.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 资源发现页面<br>
 * 
 */
@SuppressWarnings("deprecation")
public class DiscoverActivity extends BaseActivity implements AMapLocationListener, Runnable,
        View.OnClickListener, XListView.IXListViewListener, AMap.OnMarkerClickListener,
        AMap.OnInfoWindowClickListener, AMap.OnMarkerDragListener, AMap.OnMapLoadedListener,
        AMap.InfoWindowAdapter, LocationSource {

    /**
     * Holds this activity once onCreate has run; onClick uses it as the context for analytics
     * events.
     */
    private static Context mContext;
    // 资源发现列表页面
    private XListView mDiscoverList = null;
    // 是否刷新的标志
    public static boolean isRefresh = false;

    /**
     * Both stay null until the first successful fix in onLocationChanged; onRefresh checks them.
     */
    private Double mGeoLat;// 纬度
    private Double mGeoLng;// 经度

    /**
     * Device position from the latest good fix; onLocationChanged and onMapLoaded use it as the
     * camera target.
     */
    private LatLng marker = null;
    // 资源发现列表
    private List<ShareItem> mDiscoverData = null;

    /**
     * Created once in updateUI around mDiscoverData, so changes to that list appear only after
     * notifyDataSetChanged.
     */
    private DiscoverAdapter adapter = null;

    /**
     * True means the next successful fix should fetch data. It starts true so the first fix after
     * onCreate loads the list, is cleared before the request and by both list listeners, and
     * onRefresh sets it again.
     */
    private boolean isReloadData = true;

    /**
     * Null means no location request is active. stopLocation and deactivate destroy the manager
     * and null it; onRefresh and activate obtain a new one.
     */
    private LocationManagerProxy aMapLocManager = null;

    /**
     * Created with the activity on the thread that builds it, and used only to post this
     * activity's run() as the refresh timeout.
     */
    private Handler handler = new Handler();

    private LinearLayout mDiscoverListlayout = null;
    private LinearLayout mDiscoverMapLayout = null;
    /**
     * Text shown as the list header's last refresh time; persisted under "RefreshTimeFind" so it
     * survives restarts.
     */
    private String mRefreshTime = "刚刚";

    private LinearLayout mBack = null;
    private TextView mTitle = null;
    private LinearLayout mRight = null;

    //高德地图相关字段
    /**
     * 地图对象
     */
    private AMap mMap;
    /**MapView**/
    private MapView mMapView;
    /**
     * 地图交互类
     */
    private UiSettings mUiSettings;
    /**
     * maker list
     */
    private List<LatLng> mLocList;

    private AMapLocation aMapLocation;
    /**
     * Callback the map hands over in activate; fixes are forwarded to it so the location layer
     * moves. Null after deactivate.
     */
    private OnLocationChangedListener mListener;

    /**
     * Sets a fixed title, hides the right-hand action and makes the back area finish the activity.
     */
    private void initTitle() {
        mBack = (LinearLayout) findViewById(R.id.backShareLayout);
        mTitle = (TextView) findViewById(R.id.titleShareName);
        mTitle.setText("资源发现");
        mRight = (LinearLayout) findViewById(R.id.checkShareLayout);
        mRight.setVisibility(View.GONE);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Views are bound before the map and location are set up. mMapView.onCreate must receive the
     * saved state before the map is read in initMap. The adapter is attached, still empty, before
     * any data arrives.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discover_list);
        mContext = this;
        initTitle();
        mDiscoverData = new ArrayList<ShareItem>();
        mLocList = new ArrayList<LatLng>();
        // Restores the persisted header time, falling back to the same default as the field.
        mRefreshTime = SharedPreferencesHelper.getSharedPreferences().getString(
                "RefreshTimeFind", "刚刚");
        mDiscoverListlayout = (LinearLayout) findViewById(R.id.discover_list_layout);
        mDiscoverListlayout.setOnClickListener(this);
        // The list tab starts selected; onClick keeps the two tabs' selected states opposite.
        mDiscoverListlayout.setSelected(true);
        mDiscoverMapLayout = (LinearLayout) findViewById(R.id.discober_map_layout);
        mDiscoverMapLayout.setOnClickListener(this);
        mMapView = (MapView) findViewById(R.id.mv_discover_map);
        mMapView.onCreate(savedInstanceState);
        mDiscoverList = (XListView) findViewById(R.id.lv_discover_res);
        // Load-more stays off, so new data only comes through pull-to-refresh; onLoadMore is
        // empty.
        mDiscoverList.setPullLoadEnable(false, 0);
        mDiscoverList.setXListViewListener(this);
        mDiscoverList.setRefreshTime(mRefreshTime);
        updateUI();
        // Starts updates every 2000 ms with a 10 m minimum distance; because this manager is
        // non-null, activate does not start a second one.
        aMapLocManager = LocationManagerProxy
                .getInstance(DiskApplication.getInstance().getApplicationContext());
        aMapLocManager.requestLocationData(
                "lbs", 2000, 10, this);
        initMap();
    }

    /**
     * init map
     */
    private void initMap() {
        // The map and setUpMap run only on the first call, but the listeners below are attached on
        // every call.
        if (mMap == null) {
            mMap = mMapView.getMap();
            mUiSettings = mMap.getUiSettings();
            setUpMap();
        }
        mUiSettings.setScaleControlsEnabled(false);
        mUiSettings.setZoomControlsEnabled(false);
        mUiSettings.setCompassEnabled(false);
        mMap.setOnMarkerDragListener(this);
        mMap.setOnMapLoadedListener(this);
        mMap.setOnMarkerClickListener(this);
        mMap.setOnInfoWindowClickListener(this);
        // Registering this as info window adapter makes getInfoWindow build the popup for every
        // marker.
        mMap.setInfoWindowAdapter(this);
    }

    /**
     * 往地图上添加marker
     */
    public void drawMarkers() {
        // With an empty or null list nothing is cleared or drawn. Otherwise every map overlay and
        // mLocList are reset and one marker is added per item, in list order.
        if (mDiscoverData != null && mDiscoverData.size() > 0) {
            mLocList.clear();
            mMap.clear();
            for (int j = 0; j < mDiscoverData.size(); j++) {
                ShareItem fileItem = mDiscoverData.get(j);
                // Coordinates are stored as strings on ShareItem; a null or non-numeric value
                // makes parseDouble throw.
                LatLng markerOption = new LatLng(Double.parseDouble(fileItem.getLatitude()),
                        Double.parseDouble(fileItem.getLongitude()));
                // The title carries the list index, e.g. the third item gets "2", which
                // getInfoWindow parses back to find the item.
                mMap.addMarker(new MarkerOptions().position(markerOption).title("" + j).draggable(true));
                mLocList.add(markerOption);
            }
        }
    }

    /**
     * change camera position
     * @param update
     * @param callback
     */
    private void changeCamera(CameraUpdate update, AMap.CancelableCallback callback) {
        // Animates over 1000 ms; callers pass a null callback.
        mMap.animateCamera(update, 1000, callback);
    }

    /**
     * 设置一些amap的属性
     */
    private void setUpMap() {
        // Strokes and fill use color 0, a fully transparent ARGB value, so only the custom icon
        // shows and no accuracy circle is drawn.
        MyLocationStyle style = new MyLocationStyle();
        style.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.mark_blank));// 设置小蓝点的图标
        style.strokeColor(0);// 设置圆形的边框颜色
        style.radiusFillColor(0);// 设置圆形的填充颜色
        style.strokeWidth(0f);// 设置圆形的边框粗细
        mMap.setMyLocationStyle(style);

        // Makes the map call activate and deactivate on this activity when its location layer
        // turns on or off.
        mMap.setLocationSource(this);// 设置定位监听
        mMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
        mMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false

    }

    /**
     * 更新UI
     */
    private void updateUI() {
        // Called only from onCreate, so the adapter wraps the same list object for the activity's
        // whole life.
        adapter = new DiscoverAdapter(mDiscoverData, this);
        mDiscoverList.setAdapter(adapter);
    }

    /**
     * 请求数据
     */
    private void getDiscoverData() {
        // When offline the method only shows a toast, and no request or progress bar starts.
        if (!Tools.hasInternet(DiscoverActivity.this)) {
            ToastLogUtil.ShowNormalToast(DiscoverActivity.this, R.string.network_error);
        } else {
            showProgressBar();
            // Common signed parameters plus the current coordinates as strings; the server picks
            // nearby items from these.
            Map<String, String> mParams = LetvSign.commonParams(DiscoverActivity.this);
            mParams.put("longitude", String.valueOf(mGeoLng));
            mParams.put("latitude", String.valueOf(mGeoLat));
            // signForParams returns the signed query string appended after "?"; method 0 is
            // Volley's GET.
            String mDisUrl = AppConstants.DISK_DISCOVER + "?"
                    + LetvSign.signForParams(mParams, DiscoverActivity.this);
            JsonObjectRequest mListRequest = new JsonObjectRequest(0, mDisUrl,
                    null, mDisResponseListener, errorListListener);
            DiskApplication.getInstance().addToRequestQueue(mListRequest);
        }
    }

    /**
     * 读取数据监听
     */
    Response.Listener<JSONObject> mDisResponseListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            // The list is cleared before parsing, so each response replaces the items instead of
            // appending. A missing errorCode reads as -1 and counts as failure.
            hideProgressBar();
            mDiscoverList.stopRefresh();
            mDiscoverData.clear();
            int errorCode = response.optInt("errorCode", -1);
            JSONObject data = response.optJSONObject("data");
            isReloadData = false;
            // Success needs both errorCode 0 and a "data" object; a missing "list" array leaves
            // the list empty.
            if (errorCode == 0 && data != null) {
                showEmptyView(false);
                JSONArray mListData = data.optJSONArray("list");
                if (mListData != null) {
                    // Each element is turned into a ShareItem through getShareItem, in server
                    // order, and that order becomes the marker index.
                    for (int i = 0; i < mListData.length(); i++) {
                        JSONObject disItem = mListData.optJSONObject(i);
                        ShareItem item = new ShareItem();
                        mDiscoverData.add(item.getShareItem(disItem));
                    }
                } else {
                    showEmptyView(true);
                }
                // Markers are redrawn from the new list before the adapter is notified, so both
                // views show the same items.
                drawMarkers();
                adapter.notifyDataSetChanged();
            } else {
                showEmptyView(true);
                adapter.getFileList().clear();
                adapter.notifyDataSetChanged();
                // Hands the error code to the shared handler, with 22 as the code this screen
                // passes.
                ErrorCodeManager.httpResponseManage(DiscoverActivity.this, errorCode,
                        22);
            }
            // Shows the stored refresh time in the header on every response.
            mDiscoverList.setRefreshTime(mRefreshTime);
        }
    };

    /**
     * 错误监听
     */
    Response.ErrorListener errorListListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // Ends the pull spinner and clears the reload flag, so later fixes do not fetch again
            // until the next pull.
            mDiscoverList.stopRefresh();
            isReloadData = false;
            hideProgressBar();
            showEmptyView(true);
            mDiscoverData.clear();
            adapter.notifyDataSetChanged();
            if (adapter != null) {
                adapter.getFileList().clear();
            }
            mDiscoverList.setRefreshTime(mRefreshTime);
        }
    };

    /**
     * 显示空白view
     * @param isShow
     */
    private void showEmptyView(boolean isShow) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // MapView needs each lifecycle call forwarded to it; onPause, onDestroy and
        // onSaveInstanceState do the same.
        mMapView.onResume();
        AnalyticsUtils.getInstance().onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
        AnalyticsUtils.getInstance().onPause(this);
        // Location stops when the screen leaves the foreground, and onResume does not restart it;
        // in this class only onRefresh and activate start a new request.
        stopLocation();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }

    /**
     * stop locate
     */
    @Override
    public void onStop() {
        super.onStop();
        // Also drops mListener, so later fixes are no longer forwarded to the map's location
        // layer.
        deactivate();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    /**
     * 停止定位 1 移除定位请求 2 销毁定位请求
     */
    private void stopLocation() {
        // Removes updates, then destroys the manager; nulling the field makes a second call do
        // nothing.
        if (aMapLocManager != null) {
            aMapLocManager.removeUpdates(this);
            aMapLocManager.destory();
        }
        aMapLocManager = null;
    }

    @Override
    public void onClick(View v) {
        // Each tab marks itself selected and shows its own view. The other view is set INVISIBLE,
        // so it keeps its place in the layout.
        switch (v.getId()) {
            case R.id.discover_list_layout:
                AnalyticsUtils.getInstance().onEvent(mContext, "cdianjiliebiaomoshi");
                mDiscoverListlayout.setSelected(true);
                mDiscoverMapLayout.setSelected(false);
                mDiscoverList.setVisibility(View.VISIBLE);
                mMapView.setVisibility(View.INVISIBLE);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                break;
            case R.id.discober_map_layout:

                AnalyticsUtils.getInstance().onEvent(mContext, "cdianjiditumoshi");
                mDiscoverListlayout.setSelected(false);
                mDiscoverMapLayout.setSelected(true);
                mDiscoverList.setVisibility(View.INVISIBLE);
                mMapView.setVisibility(View.VISIBLE);
                // Opening the map tab redraws markers from the current list.
                drawMarkers();
                break;
            default:
                break;
        }
    }

    @Override
    public void onLoadMore() { }

    @Override
    public void onRefresh() {
        // The new time is formatted and persisted before the network check, so the header shows it
        // even when offline.
        mRefreshTime = getStringByFormat(System.currentTimeMillis());
        SharedPreferencesHelper.getEditor().putString("RefreshTimeFind", mRefreshTime);
        SharedPreferencesHelper.getEditor().commit();
        if (!Tools.hasInternet(DiscoverActivity.this)) {
            ToastLogUtil.ShowNormalToast(DiscoverActivity.this, "请检查网络是否正确");
            mDiscoverList.stopRefresh();
            mDiscoverList.setRefreshTime(mRefreshTime);
        } else {
            // Both branches do the same work: schedule the timeout, get a manager, request a
            // location and set the reload flag, so the next fix fetches data at the new position.
            if (mGeoLat == null || mGeoLng == null) {
                // Removing any pending timeout first keeps a single 12000 ms timeout even when the
                // user pulls repeatedly.
                handler.removeCallbacks(this);
                handler.postDelayed(this, 12000);
                aMapLocManager = LocationManagerProxy.getInstance(DiskApplication.getInstance()
                        .getApplicationContext());
                aMapLocManager.requestLocationData(
                        "lbs", -1, 10, this);
                isReloadData = true;
            } else {
                handler.removeCallbacks(this);
                handler.postDelayed(this, 12000);
                aMapLocManager = LocationManagerProxy.getInstance(DiskApplication.getInstance()
                        .getApplicationContext());
                aMapLocManager.requestLocationData(
                        "lbs", -1, 10, this);
                isReloadData = true;
            }
        }
    }

    @Override
    public void onLocationChanged(Location arg0) { }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) { }

    @Override
    public void onProviderEnabled(String provider) { }

    @Override
    public void onProviderDisabled(String provider) { }

    /**
     * Timeout for a pull. After 12 s it stops location and ends the spinner. After a good fix the
     * manager is already null, so only the spinner is ended.
     */
    @Override
    public void run() {
        stopLocation();
        mDiscoverList.stopRefresh();
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // A fix counts as good only when its AMap exception code is 0.
        if (amapLocation != null && amapLocation.getAMapException().getErrorCode() == 0) {
            // 定位成功回调信息，设置相关消息
            if (amapLocation != null) {
                // Stops after the first good fix, so each request gives at most one data load.
                stopLocation();
                mGeoLat = amapLocation.getLatitude();
                mGeoLng = amapLocation.getLongitude();
                marker = new LatLng(mGeoLat, mGeoLng);
                // The flag is cleared before the request, so a later fix cannot start a duplicate
                // load.
                if (isReloadData) {
                    isReloadData = false;
                    getDiscoverData();
                }
                // Animates to the fix at zoom level 16.
                changeCamera(CameraUpdateFactory.newLatLngZoom(marker, 16),
                        null);
                // Passes the fix to the map's location layer so the custom icon is drawn at the
                // device position.
                if (mListener != null) {
                    mListener.onLocationChanged(amapLocation);
                    float bear = mMap.getCameraPosition().bearing;
                }
            }
        } else {
            // On a failed fix the old coordinates are kept; only updates and the spinner stop.
            stopLocation();
            mDiscoverList.stopRefresh();
        }
    }

    /**
     * 激活定位
     */
    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        // Keeps the map's callback and starts 5000 ms updates only when no manager is active, so
        // an existing request is reused.
        mListener = onLocationChangedListener;
        if (aMapLocManager == null) {
            aMapLocManager = LocationManagerProxy.getInstance(DiskApplication.getInstance()
                    .getApplicationContext());
            aMapLocManager.requestLocationData(
                    "lbs", 5000, 10, this);
        }
    }

    /**
     * 停止定位
     */
    @Override
    public void deactivate() {
        // Same teardown as stopLocation, and it also forgets the map's callback.
        mListener = null;
        if (aMapLocManager != null) {
            aMapLocManager.removeUpdates(this);
            aMapLocManager.destory();
        }
        aMapLocManager = null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

    @Override
    public View getInfoWindow(final Marker marker) {
        // Returns null when the list is empty; otherwise it inflates a popup for the item the
        // marker points to.
        View infoWindow = null;
        if (!mDiscoverData.isEmpty()) {
            int position = 0;
            if (!TextUtils.isEmpty(marker.getTitle())) {
                // The marker title is parsed back to a list index, e.g. "2" selects
                // mDiscoverData.get(2). An empty title selects index 0.
                position = Integer.parseInt(marker.getTitle());
            }
            final ShareItem mFileItem = mDiscoverData.get(position);
            infoWindow = getLayoutInflater().inflate(
                    R.layout.discover_info_window, null);
            final ImageView button = (ImageView) infoWindow
                    .findViewById(R.id.iv_info_window);
            TextView mNameTxt = (TextView) infoWindow.findViewById(R.id.tv_info_window);
            // Shows the item name with surrounding whitespace trimmed.
            mNameTxt.setText(mFileItem.getSname().trim());
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A saved video plays by its fids and any other saved item shows a toast. An
                    // unsaved item is saved first, and the button is passed along so the response
                    // can change its icon.
                    if (mFileItem.isSave()) {
                        if ("MOV".equals(mFileItem.getCategory())) {
                            //播放操作
                            PlayUtils.playVideo(DiscoverActivity.this, mFileItem.getFids(),
                                    mFileItem.getSname());
                        } else {
                            ToastLogUtil.ShowNormalToast(DiskApplication.getInstance().getApplicationContext(),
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

    @Override
    public void onMapLoaded() {
        // First fits the camera to all marker positions with 10 px padding. When a fix exists, it
        // then animates to that fix at zoom 25, which replaces the fitted view.
        LatLngBounds bounds = null;
        if (!mLocList.isEmpty()) {
            // 根据所有标记的坐标设置视角
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (LatLng latlng : mLocList) {
                builder.include(latlng);
            }
            bounds = builder.build();
            mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 10));
        }
        if (marker != null) {
            changeCamera(CameraUpdateFactory.newLatLngZoom(marker, 25), null);
        }
    }

    @Override
    public void onMarkerDrag(Marker arg0) { }

    @Override
    public void onMarkerDragEnd(Marker arg0) { }

    @Override
    public void onMarkerDragStart(Marker arg0) { }

    @Override
    public void onInfoWindowClick(Marker marker) { }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Opens the marker's popup; returning false leaves the map's default marker-click handling
        // in place.
        if (mMap != null) {
            marker.showInfoWindow();
        }
        return false;
    }

    /**
     * 保存函数
     * @param mFileItem
     * @param mImageView
     */
    private void saveFileItem(final ShareItem mFileItem, final ImageView mImageView) {
        // When offline only a toast is shown. getFileList returns an empty string only for a null
        // item, so the check below turns away a null item with an error toast.
        if (!Tools.hasInternet(DiskApplication.getInstance().getApplicationContext())) {
            ToastLogUtil.ShowNormalToast(DiskApplication.getInstance().getApplicationContext(),
                    R.string.network_error);
        } else {
            String mFileList = "";
            try {
                mFileList = getFileList(mFileItem);
            } catch (JSONException e) {
                MLog.e("error", e.getMessage(), e);
            }
            if (!TextUtils.isEmpty(mFileList)) {
                Map<String, String> params = new HashMap<String, String>();
                String token = LoginUtils.getInstance().getSSoTk();
                String versionName = Tools.getAPPVersion(DiskApplication.getInstance()
                        .getApplicationContext());
                String channel = Tools.getChannel(DiskApplication.getInstance()
                        .getApplicationContext());
                // The request carries the login token, the item's fids, app version, channel,
                // platform, the item's code and the owner's uid, all signed into a GET query.
                params.put("sso_tk", token);
                params.put("fid", mFileItem.getFids());
                params.put("version_code", versionName);
                params.put("channel", channel);
                params.put("platform", "android");
                params.put("code", mFileItem.getCode());
                params.put("fuid", mFileItem.getUid());
                String mSaveUrl = AppConstants.DISK_DISCOVER_SAVE_URL + "?"
                        + LetvSign.signForParams(params, DiskApplication.getInstance().getApplicationContext());
                JsonObjectRequest mListRequest = new JsonObjectRequest(0,
                        mSaveUrl, null, new SaveResponseListener(mFileItem, mImageView), errorListener);
                DiskApplication.getInstance().addToRequestQueue(mListRequest);
                // The progress bar shows once the request is queued; SaveResponseListener or
                // errorListener hides it.
                showProgressBar();
            } else {
                ToastLogUtil.ShowNormalToast(DiskApplication.getInstance().getApplicationContext(),
                        R.string.save_share_list_error1);
            }
        }

    }

    /**
     * 获取保存的ID
     * @param mFile
     * @return
     * @throws JSONException
     */
    private String getFileList(ShareItem mFile) throws JSONException {
        // Builds a one-element JSON array from the item's id and uid, e.g. id "a", uid "b" gives
        // [{"fid":"a","uid":"b"}]; a null item gives "".
        String fileList = "";
        if (mFile != null) {
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonObject = new JSONObject();
            String jFid = mFile.getId();
            String jUid = mFile.getUid();
            jsonObject.put("fid", jFid);
            jsonObject.put("uid", jUid);
            jsonArray.put(jsonObject);
            fileList = jsonArray.toString();
        }
        return fileList;
    }

    /**
     * 保存请求监听
     */
    private class SaveResponseListener implements Response.Listener<JSONObject> {

        /**
         * Keeps the item and button of the popup that started the save, so the response updates
         * exactly those.
         */
        private ImageView mImageView;
        private ShareItem mFileItem;

        public SaveResponseListener(ShareItem mItem, ImageView mImage) {
            this.mImageView = mImage;
            this.mFileItem = mItem;
        }

        @Override
        public void onResponse(JSONObject response) {
            hideProgressBar();
            int errorCode = response.optInt("errorCode", -1);
            JSONArray jsonData = response.optJSONArray("data");
            // Success needs errorCode 0 and a non-empty "data" array. Its first element becomes
            // the item's fids, which later playback uses.
            if (errorCode == 0 && jsonData != null && jsonData.length() > 0) {
                // Switching the icon and marking the item saved makes the next tap play instead of
                // saving again.
                mImageView.setImageResource(R.drawable.item_play_icon);
                mFileItem.setSave(true);
                mFileItem.setFids(jsonData.optString(0));
                // The "saved to cloud" toast appears only while "first_time_click" is true
                // (default true), and the flag is then cleared.
                if (SharedPreferencesHelper.getSharedPreferences().getBoolean("first_time_click",
                        true)) {
                       ToastLogUtil.ShowNormalToast(DiskApplication.getInstance()
                                .getApplicationContext(), "已保存到云盘");
                        SharedPreferencesHelper.getEditor().putBoolean("first_time_click", false);
                        SharedPreferencesHelper.getEditor().commit();
                }
                if ("MOV".equals(mFileItem.getCategory())) {
                    // 播放操作
                    PlayUtils.playVideo(DiscoverActivity.this, mFileItem.getFids(),
                            mFileItem.getSname());
                } else {
                    ToastLogUtil.ShowNormalToast(DiskApplication.getInstance().getApplicationContext(),
                            R.string.discover_load_error2);
                }
            } else {
                // Hands the error code to the shared handler with 23 for this request. The failure
                // path also clears the first-time flag, so the saved toast will not appear later.
                ErrorCodeManager.httpResponseManage(DiscoverActivity.this, errorCode,
                        23);
                if (SharedPreferencesHelper.getSharedPreferences().getBoolean("first_time_click",
                        true)) {
                    SharedPreferencesHelper.getEditor().putBoolean("first_time_click", false);
                    SharedPreferencesHelper.getEditor().commit();
                }
                ToastLogUtil.ShowNormalToast(DiskApplication.getInstance().getApplicationContext(),
                        "视频正在处理中");
            }
        }
    }

    /**
     * 将当前时间的毫秒转换为时间字符串返回
     * @param milliseconds 毫秒数
     * @return 时间字符串
     */
    public String getStringByFormat(long milliseconds) {
        // Formats in local time with a new formatter on each call, e.g. "2000-01-01 08:30:05"
        // style output. If formatting throws, the error is logged and null is returned.
        String thisDateTime = null;
        try {
            SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            thisDateTime = mSimpleDateFormat.format(milliseconds);
        } catch (Exception e) {
            MLog.e("error", e.getMessage(), e);
        }
        return thisDateTime;
    }

    /**
     * Error handler for save requests only: it hides the progress bar and shows the Volley error
     * text as a toast.
     */
    final Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            hideProgressBar();
            ToastLogUtil.ShowNormalToast(DiskApplication.getInstance()
                    .getApplicationContext(), error.toString());
        }
    };
}
