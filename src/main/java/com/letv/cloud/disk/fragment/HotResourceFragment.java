/*
 * Shows a paged, pull-to-refresh list of movie groups under a header carousel of focus images,
 * both fetched by signed Volley requests. When a connection exists, onCreateView requests the
 * focus images and the first list page. Without one, two pool tasks read the last cached JSON
 * arrays and post the results to a Handler. Each list response either replaces mList (refresh) or
 * appends to it (load), caches page one in the background and recomputes the page count that gates
 * onLoadMore. Tapping a row records its index, so later EventBus "addGroup"/"exitGroup" events can
 * change that group's membership flag.
 */
package com.letv.cloud.disk.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.letv.cloud.disk.DiskApplication;
import com.letv.cloud.disk.R;
import com.letv.cloud.disk.activity.HotRerGroupActivity;
import com.letv.cloud.disk.adapter.HotResourceAdapter;
import com.letv.cloud.disk.adapter.ImagePagerAdapter;
import com.letv.cloud.disk.cache.ACache;
import com.letv.cloud.disk.constants.AppConstants;
import com.letv.cloud.disk.database.MovieFocus;
import com.letv.cloud.disk.database.MovieGroup;
import de.greenrobot.event.EventBus;
import com.letv.cloud.disk.event.bean.CommonEvents;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.letv.cloud.disk.network.toolbox.JsonObjectRequest;
import com.letv.cloud.disk.uitls.LetvSign;
import com.letv.cloud.disk.uitls.LoginUtils;
import com.letv.cloud.disk.uitls.MLog;
import com.letv.cloud.disk.uitls.SharedPreferencesHelper;
import com.letv.cloud.disk.uitls.ToastLogUtil;
import com.letv.cloud.disk.uitls.Tools;
import com.letv.cloud.disk.view.AutoScrollViewPager;
import com.letv.cloud.disk.view.XListView;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class HotResourceFragment extends BaseFragment implements XListView.IXListViewListener {
    /**
     * ACache keys for the first page of the group list and for the focus array; the server
     * listeners write them and getCacheData reads them back when offline.
     */
    private static final String CACHEKEY = "hotlist";
    private static final String FOCUSCACHEKEY = "moviefocus";
    /**
     * Message codes sent from the cache-reading tasks to handler; each maps to one branch of
     * handleMessage.
     */
    private static final int GETCACHEOK = 1;
    private static final int GETCACHEERROR = 2;
    private static final int UPFOCUSOK = 3;
    private static final int FOCUSNODATA = 4;
    private XListView mHotListView = null;
    
    private ArrayList<MovieGroup> mList = null;
    private HotResourceAdapter adapter = null;
    private LinearLayout mEmptyView = null; 
    /**
     * Text passed to XListView as the last refresh time; initData replaces it with the value
     * stored under "HotResRefreshTime".
     */
    private String mRefreshTime = "刚刚";
    private ACache mCache = null;
    private Executor executor = null;
    /**
     * mPage is the 1-based page last requested; mTotal stays -1 until a successful response sets
     * it from "total".
     */
    private int mPage = 1;
    private int mTotal = -1;
    /**
     * Page size sent as "limit"; it is also the divisor when computing mTotalPage in
     * ResponseListener.
     */
    private int limit = 60;
    /**
     * A value of 0 means no successful response has arrived yet, and onLoadMore then does not
     * treat the list as exhausted.
     */
    private int mTotalPage = 0;//总页数
    /**
     * Index into mList of the group last opened from the list; -100 is the sentinel for "none",
     * checked in onEventMainThread.
     */
    private int mPosition = -100;
    
    private AutoScrollViewPager viewPager;
    private LinearLayout layout_point = null; //图片焦点
    private TextView mFocusTitle = null;
    private TextView mFocusContent = null;
    private List<MovieFocus> imageIdList; //焦点图列表
    /**
     * One dot per focus image, index-aligned with imageIdList; initFocus allocates it and
     * initPoint fills it.
     */
    ImageView[] mPoint = null;
    private LinearLayout mLayout_Content_focus = null;
    private ImageView mIvNoData = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration is needed for onEventMainThread to receive CommonEvents; onDestroy undoes
        // it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hot_resource, container, false);
        // initData must run before initView, because initView hands executor to HotResourceAdapter
        // and the pool only exists after initData.
        initData();
        initView(view);
        if(Tools.hasInternet(getActivity())){
            //第一次加载数据时，先请求电影焦点图的接口，再请求热门组列表
            getFocusDataFromServer();
            getServerData("load");
        } else {
            // When offline, both the list and the carousel come from ACache, with no network
            // request.
            getCacheData();
        }
        return view;
    }
    
    /**
     * 初始化views
     * @param view
     */
    private void initView(View view){
        mEmptyView = (LinearLayout) view.findViewById(R.id.empty_view);
        mHotListView = (XListView) view.findViewById(R.id.xlv_hot_res);
        mHotListView.setXListViewListener(this);
        mHotListView.setRefreshTime(mRefreshTime);
        // Load-more stays off until a server response shows more than one page (mTotal > limit).
        mHotListView.setPullLoadEnable(false,0);
        mHotListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (Tools.hasInternet(getActivity())) {
                	// position counts the header rows placed before the data, and the code
                	// subtracts two, so tapping row 2 opens mList item 0. The same index is kept
                	// in mPosition for later membership events.
                	mPosition = position-2;
                    Intent intent = new Intent(getActivity(), HotRerGroupActivity.class);
                    intent.putExtra("obj", (Serializable) mList.get(position - 2));// 传递电影组信息
                    startActivity(intent);
                } else {
                    ToastLogUtil.ShowNormalToast(getActivity(),"请检查网络是否正确");
                }
            }
        });
        
        // The adapter holds this same list instance, so later addAll/clear calls on mList followed
        // by notifyDataSetChanged update the rows.
        mList = new ArrayList<>();
        adapter = new HotResourceAdapter(getActivity(), mList, executor);
        mHotListView.setAdapter(adapter);

        View focus_view = LayoutInflater.from(getActivity()).inflate(R.layout.focusfigure,null,false);
        // The carousel is added as a list header, which shifts item positions in onItemClick.
        mHotListView.addHeaderView(focus_view);
        viewPager = (AutoScrollViewPager) focus_view.findViewById(R.id.as_pager_movie);
        mIvNoData = (ImageView) focus_view.findViewById(R.id.iv_focus_nodata);
        mLayout_Content_focus = (LinearLayout) focus_view.findViewById(R.id.layout_focus_txtContent);
        layout_point = (LinearLayout) focus_view.findViewById(R.id.layout_point);
        mFocusTitle = (TextView) focus_view.findViewById(R.id.tv_group_title_focus);
        mFocusContent = (TextView) focus_view.findViewById(R.id.tv_group_content_focus);
        // The pager gets the activity only through a WeakReference.
        viewPager.setWeakReference(new WeakReference<>(getActivity()));
        imageIdList = new ArrayList<>();
    }
    
    /**
     * 初始化焦点图
     * 根据焦点图的数据和焦点图要切换的图变背景色
     */
    private void initFocus(){
        // Requires imageIdList to be non-empty: the dot array is sized from it, and element 0
        // supplies the initial title and summary.
        mPoint = new ImageView[imageIdList.size()];
        initPoint();
        mFocusTitle.setText(imageIdList.get(0).getTitle());
        mFocusContent.setText(imageIdList.get(0).getResume());
        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
        // The infinite-loop adapter lets positions grow far past the image count;
        // MyOnPageChangeListener maps them back with modulo.
        viewPager.setAdapter(new ImagePagerAdapter(getActivity(), imageIdList).setInfiniteLoop(true));
        viewPager.setInterval(5000);
        viewPager.startAutoScroll();  
        viewPager.setAutoScrollDurationFactor(10);
        viewPager.setStopScrollWhenTouch(true);  
        // Starting deep in the loop lets the user swipe backward as well. Example: with 4 images
        // the pager opens at 4000, and 4000 % 4 = 0 matches the first dot and the title taken from
        // element 0.
        viewPager.setCurrentItem(imageIdList.size() * 1000);//设置循环
        viewPager.setCycle(true);
    }
    
    /**
     * 设置图片切换时的背景
     * @param selectItemsIndex
     */
    private void setImageBackground(int selectItemsIndex) {
        // Exactly one dot shows the focus drawable: the one whose index equals selectItemsIndex,
        // already reduced modulo the dot count.
        for (int i = 0; i < mPoint.length; i++) {
            if (i == selectItemsIndex) {
                mPoint[i].setImageResource(R.drawable.indicator_point_focus);
            } else {
                mPoint[i].setImageResource(R.drawable.indicator_point);
            }
        }
    }
    
    /**
     * 动态添加图片焦点
     */
    private void initPoint(){
        // initFocus can run again after a refresh, so old dots are removed first to keep the count
        // equal to the new image count.
        if(layout_point.getChildCount() > 0){
            layout_point.removeAllViews();
        }
        for (int i = 0; i < imageIdList.size(); i++) {
            ImageView imageView = new ImageView(getActivity());
            // Each dot is 5dp square with a 5dp left margin, converted to pixels for the current
            // display density.
            LinearLayout.LayoutParams parmas = new LinearLayout.LayoutParams((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getActivity().getResources().getDisplayMetrics()),
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getActivity().getResources().getDisplayMetrics()));
            parmas.setMargins((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getActivity().getResources().getDisplayMetrics()), 0, 0, 0);
            imageView.setLayoutParams(parmas);
            mPoint[i] = imageView;
            // Dot 0 starts selected, matching the first image and the title that initFocus sets.
            if (i == 0) {
                mPoint[i].setImageResource(R.drawable.indicator_point_focus);
            } else {
                mPoint[i].setImageResource(R.drawable.indicator_point);
            }
            layout_point.addView(imageView);// 把图片添加到容器中
        }
    }
    
    /**
     * 初始化数据
     */
    private void initData(){
    	// Restores the refresh time saved by onRefresh, so the header shows it across launches.
    	mRefreshTime = SharedPreferencesHelper.getSharedPreferences().getString("HotResRefreshTime", "刚刚");
        mCache = ACache.get(getActivity());
        // This two-thread pool runs the cache reads, the background cache writes in the listeners,
        // and whatever work HotResourceAdapter gives it.
        executor = Executors.newFixedThreadPool(2);
    }
    
    /**
     * 加载数据
     * @param type
     */
    private void getServerData(String type){
        showProgressBar();
        Map<String, String> params = LetvSign.commonParams(getActivity());
        params.put("limit", String.valueOf(limit));
        params.put("page",String.valueOf(mPage));
        params.put("sso_tk", LoginUtils.getInstance().getSSoTk());
        params.put("platform", "android");
        // A millisecond timestamp is sent with the other parameters, and signForParams signs them
        // all into the query string.
        params.put("time",String.valueOf(System.currentTimeMillis()));
        String url = AppConstants.DISKHOTRESLIST+"?"+LetvSign.signForParams(params, getActivity());
        // Method 0 is Volley's GET; there is no request body.
        JsonObjectRequest request = new JsonObjectRequest(
                0,
                url,
                null,
                new ResponseListener(type),
                new ErrorResponseListener());
        DiskApplication.getInstance().addToRequestQueue(request);
    }
    
    /**
     * 无网络时读取缓存数据，为减少主线程的压力，同时启动两个线程来分别读取
     * 两个接口的数据
     */
    private void getCacheData(){
        // Both tasks can run at once on the two-thread pool. Each reports through handler rather
        // than touching views from a worker thread.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                JSONArray arrayData = mCache.getAsJSONArray(CACHEKEY);
                // A null array and an empty array are handled the same way: both send
                // GETCACHEERROR and show the empty view.
                if (arrayData != null) {
                    if (arrayData.length() > 0) {
                        ArrayList<MovieGroup> cacheList = new ArrayList<>();
                        for (int i = 0; i < arrayData.length(); i++) {
                            JSONObject jObject = arrayData.optJSONObject(i);
                            cacheList.add(MovieGroup.pares(jObject));
                        }
                        handler.obtainMessage(GETCACHEOK, cacheList).sendToTarget();
                    } else {
                        handler.sendEmptyMessage(GETCACHEERROR);
                    }
                } else {
                    handler.sendEmptyMessage(GETCACHEERROR);
                }
            }
        });
        executor.execute(new Runnable() {
            @Override
            public void run() {
                JSONArray arrayData = mCache.getAsJSONArray(FOCUSCACHEKEY);
                if(arrayData != null && arrayData.length() > 0){
                    // imageIdList is refilled on the worker thread before UPFOCUSOK is sent, so
                    // initFocus reads the complete list when the message is handled.
                    imageIdList.clear();
                    for (int i = 0; i < arrayData.length(); i++) {
                        JSONObject jObject = arrayData.optJSONObject(i);
                        imageIdList.add(MovieFocus.pares(jObject));
                    }
                    handler.sendEmptyMessage(UPFOCUSOK);
                } else {
                    handler.sendEmptyMessage(FOCUSNODATA);
                }
            }
        });
    }

    /**
     * Runs on the thread whose Looper it was created on and applies cached results to the views;
     * onStop removes any pending messages.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == GETCACHEOK){
                // Cached rows are appended, and load-more stays off because only page one is ever
                // cached.
                mList.addAll((ArrayList<MovieGroup>) msg.obj);
                adapter.notifyDataSetChanged();
                mHotListView.setPullLoadEnable(false,0);
                mEmptyView.setVisibility(View.GONE);
            } else if(msg.what == GETCACHEERROR){
                ToastLogUtil.ShowNormalToast(getActivity(),"请检查网络是否正确");
                mHotListView.setPullLoadEnable(false,0);
                mEmptyView.setVisibility(View.VISIBLE);
            } else if(msg.what == UPFOCUSOK){
                mIvNoData.setVisibility(View.GONE);
                initFocus();
            } else if(msg.what == FOCUSNODATA){
                // With no cached focus data, the placeholder image is shown and the carousel is
                // not set up.
                mIvNoData.setVisibility(View.VISIBLE);
            }
        }
    };
    
    @Override
    public void onRefresh() {
        // The new time is saved even when offline, so the header and the stored value both move
        // forward on every pull.
        mRefreshTime = getStringByFormat(System.currentTimeMillis());
        SharedPreferencesHelper.getEditor().putString("HotResRefreshTime", mRefreshTime);
        SharedPreferencesHelper.getEditor().commit();
        if(!Tools.hasInternet(getActivity())){
            ToastLogUtil.ShowNormalToast(getActivity(),"请检查网络是否正确");
            mHotListView.stopRefresh();
            mHotListView.setRefreshTime(mRefreshTime);
        } else {
            // A refresh always restarts from page 1, and "refresh" tells ResponseListener to clear
            // the old rows.
            mPage = 1;
            getServerData("refresh");
            // Scrolling stops while the focus images are re-fetched. initFocus restarts it on
            // success, and the focus listeners restart it on a non-zero errorCode or a network
            // error.
            viewPager.stopAutoScroll();
            getFocusDataFromServer();
        }
    }

    @Override
    public void onLoadMore() {
        if(!Tools.hasInternet(getActivity())){
            ToastLogUtil.ShowNormalToast(getActivity(),"请检查网络是否正确");
            mHotListView.stopLoadMore();
        } else if(mPage >= mTotalPage && mTotalPage != 0){
            ToastLogUtil.ShowNormalToast(getActivity(),"没有更多数据了");
            mHotListView.stopLoadMore();
        } else {
            // mPage is raised before the request; the listeners lower it again if the request
            // fails so the same page can be retried.
            mPage++;
            getServerData("load");
        }
    }
    
    /**
     * 时间戳转换成字符串
     * @param milliseconds
     * @return String
     */
    public String getStringByFormat(long milliseconds) {
        String thisDateTime = "";
        try {
            // Produces text such as "yyyy-MM-dd HH:mm:ss" in the default locale and time zone; on
            // an exception the empty string is returned.
            SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 要转换的时间格式
            thisDateTime = mSimpleDateFormat.format(milliseconds);
        } catch (Exception e) {
            MLog.e("error", e.getMessage(), e);
        }
        return thisDateTime;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Drops queued cache results so handleMessage does not update views after the fragment has
        // stopped.
        handler.removeCallbacksAndMessages(null);
    }
    
    /**
     * 更新组内信息
     * @param event
     */
    public void onEventMainThread(CommonEvents event){
       if("addGroup".equalsIgnoreCase(event.getEventsName())){
    	   if(mPosition != -100){
    		   mList.get(mPosition).setIsMem("1");
    	   }
       } else if("exitGroup".equalsIgnoreCase(event.getEventsName())){
    	   if(mPosition != -100){
    		   mList.get(mPosition).setIsMem("0");
    	   }
       }
    }
    
    /**
     * 请求电影焦点图的数据
     */
    private void getFocusDataFromServer(){
        // Only the common signed parameters are sent; the focus request has no paging.
        Map<String, String> params = LetvSign.commonParams(getActivity());
        String url = AppConstants.DISK_FOCUS_INFO+"?"+LetvSign.signForParams(params, getActivity());
        JsonObjectRequest request = new JsonObjectRequest(
                0,
                url,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        int errorCode = response.optInt("errorCode");
                        if(errorCode == 0){
                            JSONObject jobj_data = response.optJSONObject("data");
                            // A missing "data" object and a missing "dataList" both leave
                            // dataArray null, and the carousel is then left unchanged.
                            final JSONArray dataArray = jobj_data == null ? null : jobj_data.optJSONArray("dataList");
                            if(dataArray != null){
                                mIvNoData.setVisibility(View.GONE);
                                if(dataArray.length() > 0){
                                    //缓存到本地
                                    executor.execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            mCache.put(FOCUSCACHEKEY,dataArray);
                                        }
                                    });
                                   //解析返回的json，将解析的结果放入List<MovieFocus>中
                                    imageIdList.clear();
                                    for (int i = 0; i < dataArray.length(); i++) {
                                        JSONObject jObject = dataArray.optJSONObject(i);
                                        imageIdList.add(MovieFocus.pares(jObject));
                                    }
                                   // initFocus rebuilds the dots and the adapter and starts
                                   // auto-scroll again.
                                   initFocus();
                                } 
                            }
                        } else {
                            viewPager.startAutoScroll();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network failure, the current images keep playing instead of staying paused
                // after onRefresh.
                viewPager.startAutoScroll();
            }
        });
        DiskApplication.getInstance().addToRequestQueue(request);
    }

    class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageSelected(int position) {
            // Positions from the looping adapter are reduced modulo the image count. Example: with
            // 3 images, position 3001 gives 3001 % 3 = 1, selecting dot 1 and the text of the
            // second image.
            setImageBackground(position % mPoint.length);
            mFocusTitle.setText(imageIdList.get(position % imageIdList.size()).getTitle());
            mFocusContent.setText(imageIdList.get(position % imageIdList.size()).getResume());
        }
        @Override
        public void onPageScrolled(int i, float v, int i2) {
        }
        @Override
        public void onPageScrollStateChanged(int i) {
        }
    }
    
    private class ResponseListener implements com.android.volley.Response.Listener<JSONObject> {
        /**
         * Holds the type string given to getServerData, which decides whether this response
         * replaces or extends mList.
         */
        private String mType = "";
        public ResponseListener(String type) {
            mType = type;
        }
        @Override
        public void onResponse(JSONObject response) {
            hideProgressBar();
            // Both indicators are stopped whatever the outcome, because the same listener serves
            // refresh and load-more.
            mHotListView.stopRefresh();
            mHotListView.stopLoadMore();
            mHotListView.setRefreshTime(mRefreshTime);
            int  errorCode = response.optInt("errorCode");//返回错误码
            if(errorCode == 0){
                //设置热门组的组数
                JSONObject data = response.optJSONObject("data");
                // A missing "data" object counts as a total of 0.
                mTotal = data == null ? 0 : data.optInt("total");
                if(mTotal > limit){
                    // Ceiling division. Example: total 130 with limit 60 gives 130 % 60 = 10 > 0,
                    // so 2 + 1 = 3 pages; a total of 60 or less gives 1 page.
                    mTotalPage = (mTotal%limit >0)?(mTotal/limit + 1):mTotal/limit;
                } else {
                    mTotalPage = 1; 
                }
                if (data != null) {
                    final JSONArray arrayData = data.optJSONArray("list");
                    if (arrayData != null) {
                        if (mType.equalsIgnoreCase("refresh")) {
                            mList.clear();
                        }
                        // 只有第一页的数据才去缓存
                        if (arrayData.length() > 0 && mPage == 1) {
                            executor.execute(new Runnable() {
                                @Override
                                public void run() {
                                    mCache.put(CACHEKEY, arrayData);
                                }
                            });
                        }
                        for (int j = 0; j < arrayData.length(); j++) {
                            JSONObject jObject = arrayData.optJSONObject(j);
                            mList.add(MovieGroup.pares(jObject));
                        }
                        if (!mList.isEmpty()) {
                            adapter.notifyDataSetChanged();
                            mEmptyView.setVisibility(View.GONE);
                            // Load-more is turned on only when the total is larger than one page.
                            mHotListView.setPullLoadEnable(mTotal > limit,0);
                        } else {
                            adapter.notifyDataSetChanged();
                            mEmptyView.setVisibility(View.VISIBLE);
                            mHotListView.setPullLoadEnable(false,0);
                        }
                    } else {
                        mEmptyView.setVisibility(View.VISIBLE);
                        mHotListView.setPullLoadEnable(false,0);
                    }
                } else {
                    mEmptyView.setVisibility(View.VISIBLE);
                    mHotListView.setPullLoadEnable(false,0);
                }
            }  else {
                mEmptyView.setVisibility(View.VISIBLE);
                mHotListView.setPullLoadEnable(false,0);
                // Undoes the mPage++ from onLoadMore so the next pull asks for the same page
                // again; page 1 is never lowered.
                if (mPage > 1) {
                    mPage--;
                }
            }
        }
    }
    
    private class ErrorResponseListener implements com.android.volley.Response.ErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {
            hideProgressBar();
            mHotListView.stopRefresh();
            mHotListView.stopLoadMore();
            mHotListView.setRefreshTime(mRefreshTime);
            // Any network failure turns load-more off and shows the empty view on top of whatever
            // rows are already loaded.
            mHotListView.setPullLoadEnable(false,0);
            adapter.notifyDataSetChanged();
            mEmptyView.setVisibility(View.VISIBLE);
            // Same rollback as a non-zero errorCode, so a failed load-more does not skip a page.
            if (mPage > 1) {
                mPage--;
            }
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Carousel auto-scroll follows the fragment's visibility: it starts on resume and stops on
        // pause and when the view is destroyed.
        viewPager.startAutoScroll();
    }
    @Override
    public void onPause() {
        super.onPause();
        viewPager.stopAutoScroll();
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewPager.stopAutoScroll();
    }
}
