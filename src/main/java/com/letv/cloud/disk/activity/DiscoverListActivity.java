/*
 * Finds shared items near the device and shows them both as a pull-to-refresh list and as markers
 * on an AMap 2D map, where a tapped item can be saved to the user's own storage and played. On
 * view creation a location request starts. The first good fix in onLocationChanged stores the
 * coordinates and stops updates; while isReloadData is set, it also sends a signed GET request.
 * That request's listener refills mDiscoverData, redraws the markers and notifies the adapter.
 * Pull-to-refresh re-arms isReloadData and restarts location, with a 12-second timeout that ends
 * the spinner if no fix comes. Each marker's title holds its item's index in mDiscoverData, which
 * the info window uses to find the item.
 */
package com.letv.cloud.disk.activity;

import android.app.Activity;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.letv.cloud.disk.fragment.BaseFragment;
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
 * 发现列表界面
 */
public class DiscoverListActivity extends BaseFragment implements AMapLocationListener,
        Runnable , View.OnClickListener, XListView.IXListViewListener ,AMap.OnMarkerClickListener,
        AMap.OnInfoWindowClickListener,AMap.OnMarkerDragListener,AMap.OnMapLoadedListener,AMap.InfoWindowAdapter,LocationSource

{

    /**
     * Root view inflated in onCreateView; every widget below is looked up from it.
     */
    private android.view.View view;

    /**
     * Pull-to-refresh list; this fragment is its refresh listener, and its spinner is stopped from
     * the fix-failure path, the timeout runnable and both list-response listeners.
     */
    private XListView mDiscoverList = null;

    // 地图坐标
    private LatLng marker = null;

    // manager for map add/remove marker and camera change
    private AMap mMap;
    /**
     * The fragment forwards its onCreate, onResume, onPause, onDestroy and onSaveInstanceState
     * calls to this view.
     */
    private MapView mMapView;
    private UiSettings mUiSettings;

    /**
     * Handed to the adapter once in updateUI and later cleared and refilled in place, never
     * reassigned. An item's position here is its marker title, so markers are redrawn after each
     * refill.
     */
    private List<ShareItem> mDiscoverData = null;

    private DiscoverAdapter adapter = null;

    /**
     * Starts true so the first fix loads data; cleared on that fix and on every list response, so
     * later fixes only move the camera until onRefresh sets it again.
     */
    private boolean isReloadData = true;

    public static boolean isRefresh = false;

    /**
     * Null means no location request is active: stopLocation, deactivate and onStop destroy it and
     * null it, and activate only creates one when it is null.
     */
    private LocationManagerProxy aMapLocManager = null;

    /**
     * Used only to post this fragment's run() as the 12-second refresh timeout and to cancel an
     * earlier pending one.
     */
    private Handler handler = new Handler();
    private AMapLocation aMapLocation;

    private LinearLayout mDiscoverListlayout = null;
    private LinearLayout mDiscoverMapLayout = null;
    /**
     * Positions of the drawn markers, in the same order as mDiscoverData; onMapLoaded fits the
     * camera to them.
     */
    private List<LatLng> mLocList;

    // 经纬度
    private Double mGeoLat;
    /**
     * Together with mGeoLat, the last successful fix; both stay null until one arrives, and
     * onRefresh checks them before asking for a new fix.
     */
    private Double mGeoLng;
    /**
     * Callback the map passes to activate; each fix is forwarded to it to draw the my-location
     * dot, and it is nulled in deactivate and onStop.
     */
    private OnLocationChangedListener mListener;
    /**
     * Label of the last refresh time, persisted under "RefreshTimeFind"; "刚刚" is the default
     * before any refresh has been saved.
     */
    private String mRefreshTime = "刚刚";

    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState){
        view = inflater.inflate(R.layout.activity_discover_list, container,false);
        onHiddenTitle();
            // 隐藏标题栏
        mDiscoverData = new ArrayList<ShareItem>();
        mLocList  = new ArrayList<LatLng>();

        // Restores the label saved by an earlier onRefresh so the list header shows it at once.
        mRefreshTime = SharedPreferencesHelper.getSharedPreferences().getString("RefreshTimeFind", "刚刚");

        mDiscoverListlayout = (LinearLayout) view.findViewById(R.id.discover_list_layout);
        mDiscoverListlayout.setOnClickListener(this);
        // The list tab starts selected, matching the list being the visible view.
        mDiscoverListlayout.setSelected(true);
        mDiscoverMapLayout = (LinearLayout) view.findViewById(R.id.discober_map_layout);
        mDiscoverMapLayout.setOnClickListener(this);

        // 地图展示
        mMapView = (MapView) view.findViewById(R.id.mv_discover_map);
        // The saved state goes to the map view before initMap reads the map from it.
        mMapView.onCreate(savedInstanceState);

        mDiscoverList = (XListView) view.findViewById(R.id.lv_discover_res);
        // Load-more is turned off, so onLoadMore is never needed.
        mDiscoverList.setPullLoadEnable(false, 0);
        mDiscoverList.setXListViewListener(this);
        mDiscoverList.setRefreshTime(mRefreshTime);

        // Runs after mDiscoverList is found, because it sets the adapter on it.
        updateUI();

        // 启动map服务
        aMapLocManager = LocationManagerProxy.getInstance(DiskApplication.getInstance().getApplicationContext());
        // Requests fixes from the "lbs" provider every 2000 ms or 10 m of movement; since
        // isReloadData starts true, the first good fix triggers the data load.
        aMapLocManager.requestLocationData("lbs", 2 * 1000, 10, this);
        initMap();
        return view;
    }
    /**
     * Reads the map and styles it only on the first call (guarded by mMap being null); the UI
     * settings and listeners are applied on every call.
     */
    private void initMap(){
        if(mMap == null){
            mMap = mMapView.getMap();
            mUiSettings = mMap.getUiSettings();
            setUpMap();
        }
        mUiSettings.setScaleControlsEnabled(false);
        // 去除map右下角地图放大缩小图标
        mUiSettings.setZoomControlsEnabled(false);
        // 去除指南针
        mUiSettings.setCompassEnabled(false);
        // 地图拖拽监听器
        mMap.setOnMarkerDragListener(this);
        // Map加载完成监听
        mMap.setOnMapLoadedListener(this);
        //地图marker监听
        mMap.setOnMarkerClickListener(this);

        mMap.setOnInfoWindowClickListener(this);
        mMap.setInfoWindowAdapter(this);

    }

    /**
     * 在地图上画Marker
     */
    public void drawMarkers() {
        // With no items the method returns before clearing, so markers from earlier data stay on
        // the map.
        if (mDiscoverData == null || mDiscoverData.size() <= 0) {
            return;
        }
        mLocList.clear();
        // Clears every overlay on the map before all markers are re-added from the current data.
        mMap.clear();
        for (int i = 0; i < mDiscoverData.size(); i++) {
            ShareItem item = mDiscoverData.get(i);
            // Coordinates arrive as strings; a value that is not a number makes parseDouble throw
            // NumberFormatException.
            LatLng marker = new LatLng(Double.parseDouble(item.getLatitude()),
                    Double.parseDouble(item.getLongitude()));
            // The title is the item's index, e.g. the third item gets "2", which getInfoWindow
            // parses back to find the item.
            mMap.addMarker(new MarkerOptions().position(marker).title(""+i).draggable(true));
            mLocList.add(marker);
        }
    }

    /**
     * 状态更改
     */
    private void changeCamera(CameraUpdate update, AMap.CancelableCallback callback) {
        // Animates over 1000 ms; callers pass a null callback.
        mMap.animateCamera(update, 1000, callback);
    }

    /**
     * Gives the my-location layer a custom icon with a transparent, zero-width accuracy circle,
     * and makes this fragment the map's LocationSource so the map drives activate and deactivate.
     */
    private void setUpMap() {
        MyLocationStyle myLocationStyle;
        myLocationStyle = new MyLocationStyle();// 初始化定位蓝点样式类
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.mark_blank));// 设置小蓝点的图标
        myLocationStyle.strokeColor(Color.TRANSPARENT);// 设置圆形的边框颜色
        myLocationStyle.radiusFillColor(Color.TRANSPARENT);// 设置圆形的填充颜色
        myLocationStyle.strokeWidth(0);// 设置圆形的边框粗细
        mMap.setMyLocationStyle(myLocationStyle);
        mMap.setLocationSource(this);// 设置定位监听
        mMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
        mMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
    }

    private void updateUI() {
        // The host activity must be a BaseActivity, or this cast throws ClassCastException;
        // showProgressBar and hideProgressBar rely on the same cast.
        adapter = new DiscoverAdapter(mDiscoverData, (BaseActivity)getActivity());
        mDiscoverList.setAdapter(adapter);
    }

    private void getDiscoverData() {

        // A detached fragment has no activity, so the request is skipped.
        Activity mActivity = getActivity();
        if (mActivity == null) {
            return;
        }
        if (!Tools.hasInternet(mActivity)) {
            ToastLogUtil
                    .ShowNormalToast(getActivity(), R.string.network_error);
        } else {
            showProgressBar();

            // Common parameters plus the current fix form the query string, which the signing
            // helper turns into a signed string appended to the URL.
            Map<String, String> params = LetvSign.commonParams(getActivity());
            params.put("longitude", String.valueOf(mGeoLng));
            params.put("latitude", String.valueOf(mGeoLat));

            String mDisUrl = AppConstants.DISK_DISCOVER + "?" + LetvSign.signForParams(params, getActivity());

            // 0 = GET
            JsonObjectRequest mListRequest = new JsonObjectRequest(0,
                    mDisUrl, null,
                    mDisResponseListener, errorListListener);

            // The reply reaches mDisResponseListener, and a network failure reaches
            // errorListListener; both hide the progress bar and stop the refresh spinner.
            DiskApplication.getInstance().addToRequestQueue(mListRequest);

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
        // Page start here is paired with the page end in onPause.
        AnalyticsUtils.getInstance().onPageStart("ShareManagerActivity");
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
        AnalyticsUtils.getInstance().onPageEnd("ShareManagerActivity");
        // Location stops while paused; activate or onRefresh start it again.
        stopLocation();// 停止定位
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clears the map callback so late fixes are not forwarded, then tears down location the
        // same way stopLocation does.
        mListener = null;
        if (aMapLocManager != null) {
            aMapLocManager.removeUpdates(this);
            aMapLocManager.destory();
        }
        aMapLocManager = null;
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    /**
     * 停止定位
     */
    private void stopLocation() {
        // Removes this listener and destroys the proxy; leaving the field null lets activate
        // create a fresh one.
        if (aMapLocManager != null) {
            aMapLocManager.removeUpdates(this);
            aMapLocManager.destory();
        }
        aMapLocManager = null;
    }


    private void showEmptyView(boolean show) {

    }

    @Override
    public void showProgressBar() {
        BaseActivity activity = (BaseActivity) getActivity();
        activity.showProgressBar();
    }

    @Override
    public void hideProgressBar() {
        BaseActivity activity = (BaseActivity) getActivity();
        // Network callbacks can arrive after the fragment is detached or the activity is
        // finishing, so both cases are checked before the call.
        if(activity!=null&&!activity.isFinishing()){
            activity.hideProgressBar();
        }
    }

    /**
     * Only the AMapLocation overload below acts on fixes; these platform callbacks are empty.
     */
    @Override
    public void onLocationChanged(Location location) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void run() {
        // Runs 12 s after onRefresh. If no fix has arrived, it cancels location and ends the
        // spinner; if one already did, the proxy is already null and stopLocation does nothing.
        stopLocation();
        mDiscoverList.stopRefresh();
    }

    @Override
    public void onLocationChanged(AMapLocation location) {

        // Error code 0 marks a usable fix; any other code, or a null location, takes the failure
        // branch.
        if (location != null && location.getAMapException().getErrorCode() == 0) {
            if (location != null) {
                // Updates stop after the first good fix, so each request, whether from
                // onCreateView, activate or onRefresh, yields at most one processed fix.
                stopLocation();
                //设定当前位置
                mGeoLat = location.getLatitude();
                mGeoLng = location.getLongitude();
                marker = new LatLng(mGeoLat, mGeoLng);
                // The flag is cleared before loading, so only the first fix after arming sends a
                // request.
                if (isReloadData) {
                    isReloadData = false;
                    getDiscoverData();
                }
                // Animates to the fix at zoom 16.
                changeCamera(CameraUpdateFactory.newLatLngZoom(marker, 16), null);
                if (mListener != null) {
                    mListener.onLocationChanged(location);// 显示系统小蓝点
                    float bearing = mMap.getCameraPosition().bearing;
                }
            }
        } else {
            // On failure, location stops and the pull-to-refresh spinner is closed.
            stopLocation();
            mDiscoverList.stopRefresh(); // 定位失败
        }

    }

    @Override
    public void activate(OnLocationChangedListener listener) {
        // A running proxy is reused; otherwise a new request polls every 5000 ms or 10 m, and this
        // fragment receives those fixes too.
        mListener = listener;
        if (aMapLocManager == null) {
            aMapLocManager = LocationManagerProxy.getInstance(DiskApplication.getInstance().getApplicationContext());
            aMapLocManager.requestLocationData("lbs", 5000, 10, this);
        }
    }

    @Override
    public void deactivate() {
        // Mirrors activate: drops the map callback and destroys the proxy.
        mListener = null;
        if (aMapLocManager != null) {
            aMapLocManager.removeUpdates(this);
            aMapLocManager.destory();
        }
        aMapLocManager = null;
    }

    @Override
    public View getInfoContents(Marker arg0) {
        // Returns null; the custom view comes from getInfoWindow.
        return null;
    }

    // 创建InfoWindow 弹出View
    @Override
    public View getInfoWindow(Marker marker) {
        View mInfoView = null;
        // With no items, returns null without inflating a view.
        if (mDiscoverData.isEmpty()) {
            return mInfoView;
        }
        int tag = 0;
        // The marker title is parsed back into a list index, e.g. "4" selects
        // mDiscoverData.get(4); an empty title falls back to item 0.
        if ( !TextUtils.isEmpty(marker.getTitle())) {
            tag = Integer.parseInt(marker.getTitle());
        }
        final ShareItem mFileItem = mDiscoverData.get(tag);
        mInfoView = getActivity().getLayoutInflater().inflate(R.layout.discover_info_window, null);
        ImageView button = (ImageView ) mInfoView.findViewById(R.id.iv_info_window);
        TextView mNameTxt = (TextView)mInfoView.findViewById(R.id.tv_info_window);
        mNameTxt.setText(mFileItem.getSname().trim());
        final ImageView mImageView = button;
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For an item already saved, a "MOV" item plays using its stored fids and any
                // other category shows an error toast. An unsaved item goes to saveFileItem with
                // the icon, so the icon can switch to a play image on success.
                if (mFileItem.isSave()) {
                    if("MOV".equals(mFileItem.getCategory())){
                        PlayUtils.playVideo(DiscoverListActivity.this.getActivity(), mFileItem.getFids(),mFileItem.getSname());
                    }else {
                        ToastLogUtil.ShowNormalToast(DiskApplication.getInstance().getApplicationContext(),R.string.discover_load_error2);
                    }
                } else {
                    saveFileItem(mFileItem, mImageView);
                }
            }
        });
        return mInfoView;
    }

    @Override
    public void onMapLoaded() {
        // First fits the camera to all marker positions with 10 px padding. If a fix is known, it
        // then animates to that fix at zoom 25, replacing the fitted view.
        LatLngBounds bounds = null;
        if (!mLocList.isEmpty()) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (LatLng lat : mLocList) {
                builder.include(lat);
            }
            bounds = builder.build();
            mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 10));
        }
        if (marker!=null) {
            changeCamera(CameraUpdateFactory.newLatLngZoom(marker, 25), null);
        }
    }

    @Override
    public void onMarkerDrag(Marker arg0) {

    }

    @Override
    public void onMarkerDragEnd(Marker arg0) {

    }

    @Override
    public void onMarkerDragStart(Marker arg0) {

    }

    /**
     * 监听marker infowindow click click实际为点击了infwindow，
     * marker与infowindow为一组合体
     */
    @Override
    public void onInfoWindowClick(Marker marker) {

    }

    /**
     * 监听marker点击事件
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        if (mMap != null) {
            // Returning false leaves the map's default marker handling in place.
            marker.showInfoWindow();
        }
        return false;
    }

    @Override
    public void onClick(View v) {

        // Switching tabs swaps which of the list and map is visible; INVISIBLE keeps the hidden
        // view's layout space. The map tab redraws markers from the current data.
        switch (v.getId()) {
            case R.id.discover_list_layout:

                mDiscoverListlayout.setSelected(true);
                mDiscoverMapLayout.setSelected(false);

                mDiscoverList.setVisibility(View.VISIBLE);
                mMapView.setVisibility(View.INVISIBLE);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                break;
            case R.id.discober_map_layout:
                mDiscoverListlayout.setSelected(false);
                mDiscoverMapLayout.setSelected(true);

                mDiscoverList.setVisibility(View.INVISIBLE);
                mMapView.setVisibility(View.VISIBLE);
                drawMarkers();
                break;
            default:

                break;
        }
    }

    // 保存视频到自己网盘，保存成功后，点击图标进入到播放界面
    final Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // Error path of a save request: the progress bar is hidden and the error text is shown
            // as a toast.
            hideProgressBar();

            ToastLogUtil
                    .ShowNormalToast(DiskApplication.getInstance().getApplicationContext(), error.toString());
        }
    };

    /**
     * 保存到自己网盘回调接口
     */
    private class SaveResponseListener implements Response.Listener<JSONObject> {
        /**
         * Item and icon are bound per request, so the response updates the item that was actually
         * tapped.
         */
        private ShareItem mFileItem;
        private ImageView mImageView;
        public SaveResponseListener(ShareItem mFileItem, ImageView v) {
            this.mImageView = v;
            this.mFileItem = mFileItem;
        }
        @Override
        public void onResponse(JSONObject response) {
            hideProgressBar();

            // Success needs errorCode 0 and a non-empty "data" array; its first element replaces
            // the item's fids and is used for playback.
            int errorCode = response.optInt("errorCode", -1);
            JSONArray jsonData = response.optJSONArray("data");
            if (errorCode == 0 && jsonData != null && jsonData.length() > 0) {
                mImageView.setImageResource(R.drawable.item_play_icon);
                mFileItem.setSave(true);
                mFileItem.setFids(jsonData.optString(0));
                // The "first_time_click" flag limits the "已保存到云盘" toast to one display; once
                // committed as false, it is not shown again.
                if (SharedPreferencesHelper.getSharedPreferences().getBoolean("first_time_click", true)) {
                    ToastLogUtil.ShowNormalToast(DiskApplication
                                    .getInstance().getApplicationContext(),
                            "已保存到云盘");
                    SharedPreferencesHelper.getEditor().putBoolean("first_time_click", false);
                    SharedPreferencesHelper.getEditor().commit();
                }
                // After a successful save, a video plays at once; other categories get the error
                // toast.
                if("MOV".equals(mFileItem.getCategory())){
                    PlayUtils.playVideo(DiscoverListActivity.this.getActivity(), mFileItem.getFids(),mFileItem.getSname());
                }else{
                    ToastLogUtil.ShowNormalToast(DiskApplication.getInstance().getApplicationContext(),R.string.discover_load_error2);
                }

            }else{
                // Any other outcome, including errorCode 0 with an empty data array, is passed to
                // ErrorCodeManager. It also clears the first-time flag and shows the processing
                // toast.
                ErrorCodeManager.httpResponseManage(getActivity(), errorCode, 23);
                if (SharedPreferencesHelper.getSharedPreferences().getBoolean("first_time_click", true)) {
                    SharedPreferencesHelper.getEditor().putBoolean("first_time_click", false);
                    SharedPreferencesHelper.getEditor().commit();
                }
                ToastLogUtil.ShowNormalToast(DiskApplication
                                .getInstance().getApplicationContext(),
                        "视频正在处理中");

            }

        }
    }

    private void saveFileItem(final ShareItem mFileItem, final ImageView mImageView) {
        // Without internet, only a toast is shown and no request is sent.
        if (!Tools.hasInternet(DiskApplication.getInstance().getApplicationContext())) {
            ToastLogUtil.ShowNormalToast(DiskApplication.getInstance().getApplicationContext(),
                    R.string.network_error);
            return;
        }
        String mFileList = "";
        try {
            // The built list is only checked for emptiness here; it comes back empty when the item
            // is null or the JSON building threw.
            mFileList = getFileList(mFileItem);
        } catch (JSONException e) {
            MLog.e("error", e.getMessage(), e);
        }

        if (TextUtils.isEmpty(mFileList)) {
            ToastLogUtil.ShowNormalToast(DiskApplication
                            .getInstance().getApplicationContext(),
                    R.string.save_share_list_error1);
            return;
        }

        JsonObjectRequest mListRequest = null;
        Map<String, String> params = new HashMap<String, String>();

        // The request carries the login token, item fid, code and owner uid, plus app version,
        // channel and platform, all signed into the query string.
        final String token = LoginUtils.getInstance().getSSoTk();
        String versionName = Tools.getAPPVersion(DiskApplication.getInstance().getApplicationContext());
        String channel = Tools.getChannel(DiskApplication.getInstance().getApplicationContext());

        params.put("sso_tk", token);
        params.put("fid", mFileItem.getFids());
        params.put("version_code", versionName);
        params.put("channel", channel);
        params.put("platform", "android");
        params.put("code", mFileItem.getCode());
        params.put("fuid", mFileItem.getUid());
        String mSaveUrl = AppConstants.DISK_DISCOVER_SAVE_URL + "?" + LetvSign.signForParams(params, DiskApplication.getInstance().getApplicationContext());

        // 0 = GET
        mListRequest = new JsonObjectRequest(0,
                mSaveUrl,
                null,
                new SaveResponseListener(mFileItem, mImageView), errorListener);

        DiskApplication.getInstance().addToRequestQueue(mListRequest);
        // The spinner is hidden by either SaveResponseListener or errorListener.
        showProgressBar();
    }

    /**
     * 获取视频的key
     */
    private String getFileList(ShareItem mFileItem) throws JSONException {
        // Builds a one-element JSON array, e.g. [{"fid":<item id>,"uid":<item uid>}]; a null item
        // gives "".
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

    @Override
    public void onRefresh() {
        // The timestamp is saved before the network check, so the label advances even when
        // offline.
        mRefreshTime = getStringByFormat(System.currentTimeMillis());
        SharedPreferencesHelper.getEditor().putString("RefreshTimeFind", mRefreshTime);
        SharedPreferencesHelper.getEditor().commit();
        if (!Tools.hasInternet(getActivity())) {
            // Offline, the spinner is stopped at once and the new time label is shown.
            ToastLogUtil.ShowNormalToast(getActivity(), "请检查网络是否正确");
            mDiscoverList.stopRefresh(); // 关闭刷新
            mDiscoverList.setRefreshTime(mRefreshTime);
        }else {
            if (mGeoLat==null || mGeoLng==null){
                // Replaces any pending timeout with a new 12-second one, asks for a fresh fix, and
                // re-arms isReloadData so that fix reloads the list.
                handler.removeCallbacks(this);
                handler.postDelayed(this, 12000);
                aMapLocManager = LocationManagerProxy.getInstance(DiskApplication.getInstance().getApplicationContext());
                aMapLocManager.requestLocationData("lbs", -1, 10, this);
                isReloadData = true;
                return;
            }else {
                handler.removeCallbacks(this);
                handler.postDelayed(this, 12000);
                aMapLocManager = LocationManagerProxy.getInstance(DiskApplication.getInstance().getApplicationContext());
                aMapLocManager.requestLocationData("lbs", -1, 10, this);
                isReloadData = true;
            }
        }
    }

    @Override
    public void onLoadMore() {

    }

    public String getStringByFormat(long milliseconds) {
        String thisDateTime = null;

        try {
            // Formats in the default time zone as yyyy-MM-dd HH:mm:ss; if formatting throws, the
            // method returns null.
            SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            thisDateTime = mSimpleDateFormat.format(milliseconds);
        } catch (Exception e) {
            MLog.e("error", e.getMessage(), e);
        }
        return thisDateTime;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The title is hidden again each time the fragment is shown, not only in onCreateView.
        if(!hidden){
            onHiddenTitle();
        }
    }

    /**
     * 发现列表数据回调
     */
    Response.Listener<JSONObject> mDisResponseListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            // Items are cleared before parsing, so an error reply leaves an empty list rather than
            // stale rows.
            hideProgressBar();
            mDiscoverList.stopRefresh();
            mDiscoverData.clear();

            int errorCode = response.optInt("errorCode", -1);
            JSONObject data = response.optJSONObject("data");
            // Cleared on every reply, so further fixes only move the camera.
            isReloadData = false;
            if (errorCode == 0 && data != null) {
                showEmptyView(false);
                JSONArray mListData = data.optJSONArray("list");
                if (mListData != null) {
                    for (int i = 0; i < mListData.length(); i++) {
                        JSONObject disItem = mListData.optJSONObject(i);
                        final ShareItem mFileItem = new ShareItem();
                        // Each JSON object is converted by getShareItem on a fresh ShareItem,
                        // keeping the server's order, which sets each item's marker index.
                        mDiscoverData.add(mFileItem.getShareItem(disItem));
                    }
                }else{
                    showEmptyView(true);
                }
                // With no items, drawMarkers returns before clearing the map.
                drawMarkers();
                adapter.notifyDataSetChanged();

            } else {
                showEmptyView(true);
                adapter.getFileList().clear();
                adapter.notifyDataSetChanged();
                // The code 22 and the server's error code go to ErrorCodeManager after the list is
                // emptied.
                ErrorCodeManager.httpResponseManage(getActivity(), errorCode, 22);
            }
            mDiscoverList.setRefreshTime(mRefreshTime);
        }
    };

    Response.ErrorListener errorListListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // A network failure ends the spinner, disarms reloading and empties both the local
            // items and the adapter's list.
            mDiscoverList.stopRefresh();
            isReloadData = false;
            hideProgressBar();
            showEmptyView(true);
            mDiscoverData.clear();
            adapter.notifyDataSetChanged();
            if (null != adapter) {
                adapter.getFileList().clear();
            }
            mDiscoverList.setRefreshTime(mRefreshTime);
        }
    };

}
