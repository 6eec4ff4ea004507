/*
 * Shows one resource group's header (cover, host name, file count, join/leave button) and a paged
 * grid of its files, filled by signed Volley requests. onCreate or onNewIntent picks the group id,
 * initView binds the views, and getServerData queues a request whose ResponseListener fills mList:
 * "refresh" replaces the list and "load" appends to it. A pull down resets mPage to 1, a pull up
 * raises it until mList reaches mTotal, and failed pages roll mPage back. Join and leave responses
 * post EventBus events, which onEventMainThread turns into button state and mGroup's membership
 * flag.
 */
package com.letv.cloud.disk.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.letv.cloud.commonlibs.umeng.AnalyticsUtils;
import com.letv.cloud.disk.DiskApplication;
import com.letv.cloud.disk.R;
import com.letv.cloud.disk.adapter.HotResGoupAdapter;
import com.letv.cloud.disk.constants.AppConstants;
import com.letv.cloud.disk.database.MovieGroup;
import com.letv.cloud.disk.database.MovieGroupDetail;
import de.greenrobot.event.EventBus;
import com.letv.cloud.disk.event.bean.CommonEvents;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.letv.cloud.disk.network.toolbox.JsonObjectRequest;
import com.letv.cloud.disk.uitls.LetvSign;
import com.letv.cloud.disk.uitls.LoginUtils;
import com.letv.cloud.disk.uitls.MLog;
import com.letv.cloud.disk.uitls.SharedPreferencesHelper;
import com.letv.cloud.disk.uitls.SharedTerraceHelper;
import com.letv.cloud.disk.uitls.ToastLogUtil;
import com.letv.cloud.disk.uitls.Tools;
import com.letv.cloud.disk.view.PullToRefreshView;
import com.letv.cloud.disk.view.cloudview.CloudGroupShareView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 热门资源详情界面
 */
public class HotRerGroupActivity extends BaseActivity implements PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener , CloudGroupShareView.ActionOnClickShareListener {
    /**
     * 群组照片
     */
    private ImageView mHeader = null;

    /**
     * 群主名称
     */
    private TextView mName = null;

    /**
     * 组的资源数量
     */
    private TextView mResNum = null;

    /**
     * 加入/退出群组
     */
    private TextView mAdd = null;

    /**
     * 资源网格列表
     */
    private GridView mGvMemberList = null;

    /**
     * 资源列表
     */
    private List<MovieGroupDetail> mList = null;

    /**
     * 刷新控件
     */
    private PullToRefreshView mPullToRefreshView = null;

    /**
     * 空列表刷新
     */
    private PullToRefreshView mEmptyRefreshView = null;

    /**
     * 信息适配器
     */
    private HotResGoupAdapter adapter = null;

    /**
     * 群组信息
     */
    private MovieGroup mGroup = null;

    /**
     * 当前页
     */
    private int mPage = 1;

    /**
     * 每页显示条数
     */
    private int limit = 60;

    /**
     * 刷新控制提示
     */
    private String mRefreshTime = "\u521a\u521a";

    /**
     * 资源总数
     */
    private int mTotal = -1;

    /**
     * 加入与退出群组时需要判断是否资源群已被删除
     */
    private int[] mECode = { 100006, 100007, 100008 };
    
    /**
     * Group id taken from the launching intent. When it is non-empty it wins over mGroup's own id
     * in getServerData and groupShareData. The empty default lets TextUtils.isEmpty treat "no id"
     * as a normal case.
     */
    private String gid="";

    /**
     * Reuses this instance for another group: it drops the cached group, empties the grid, scrolls
     * to the top and then loads page 1 of the new group.
     */
    @Override
    protected void onNewIntent(Intent intent) {
    	super.onNewIntent(intent);
    	// Clearing mGroup is what makes ResponseListener parse a new MovieGroup and call
    	// setDataToView; without it the previous group's header would remain.
    	mGroup=null;
    	titleCloudGroudName.setText(intent.getStringExtra("name"));
    	mList.clear();
    	adapter.notifyDataSetChanged();
    	mGvMemberList.setSelection(0);
    	 if (checkInternet()) {
    		 // gid is replaced only when online. Offline, the old gid is kept while the header is
    		 // blanked and the empty view is shown.
    		 gid = intent.getStringExtra("gid");
    		 mPage = 1;
             getServerData("refresh");
         } else {
             // An empty URI makes the loader show the showImageForEmptyUri placeholder set in
             // initData.
             ImageLoader.getInstance().displayImage("", mHeader, options);
             mName.setText("");
             mResNum.setText("");
             mAdd.setVisibility(View.INVISIBLE);
             mEmptyRefreshView.setVisibility(View.VISIBLE);
         }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hot_res_group);
        // Paired with the unregister in onDestroy; without it onEventMainThread would not receive
        // the addGroup and exitGroup events posted by the join and leave responses.
        EventBus.getDefault().register(this);
        initCloudMovie();
        shareTerraceHelper=new SharedTerraceHelper(this,null);
        Intent intent = getIntent();
        // Two launch forms are accepted: a serialized MovieGroup under "obj", or only "gid" plus
        // "name". With the object, the header can be drawn at once; otherwise it waits for the
        // first response.
        mGroup = (MovieGroup) intent.getSerializableExtra("obj");
        gid = intent.getStringExtra("gid");
        if (mGroup != null) {
            // Seeding mTotal from the file count lets the paging limit work before the first
            // response, which overwrites it.
            mTotal = mGroup.getFileCount();
            titleCloudGroudName.setText(mGroup.getGroupName());
        } else {
            if (!TextUtils.isEmpty(gid)) {
            	titleCloudGroudName.setText(intent.getStringExtra("name"));
            }
        }
        backCloudGroudLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // initData must run before initView, because the adapter wraps mList and the header image
        // uses options, and both are created in initData.
        initData();
        initView();
        // The first load is always a "refresh" with mPage still at 1.
        getServerData("refresh");
    }

    @Override
    public void onBackPressed() {
        // If the index activity's static instance exists, this screen simply finishes. Otherwise
        // the index is started first, so going back still lands on it.
        super.onBackPressed();
        if (LetvCloudDiskIndexActivity.instance != null) {
            this.finish();
        } else {
            Intent mIntent = new Intent(this, LetvCloudDiskIndexActivity.class);
            startActivity(mIntent);
            finish();
        }
    }

    protected void onStart() {
        // Runs on every start and reinstalls the title bar's right button text, visibility and
        // listener. The listener toggles mPopupWindowShare, which initView creates during
        // onCreate, before any start.
        super.onStart();
        mTitleRight.setText("\u5206\u4eab");
        mTitleRight.setVisibility(View.VISIBLE);
        mTitleRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Offline, only a toast is shown and the popup stays closed.
                if (!Tools.hasInternet(HotRerGroupActivity.this)) {
                    ToastLogUtil.ShowNormalToast(getApplicationContext(), "\u8bf7\u68c0\u67e5\u7f51\u7edc\u662f\u5426\u6b63\u786e");
                    return;
                }
                if (mPopupWindowShare.isShowing()) {
                    mPopupWindowShare.dismiss();
                } else {
                    // mHeader only supplies the window token. Gravity.BOTTOM with offsets 0,0
                    // places the popup at the bottom of the screen.
                    mPopupWindowShare.showAtLocation(mHeader, Gravity.BOTTOM, 0, 0);
                }
            }
        });
    }

    protected void onDestroy() {
        super.onDestroy();
        // Hides the shared title button and stops event delivery, so EventBus no longer calls into
        // this destroyed activity.
        mTitleRight.setVisibility(View.GONE);
        EventBus.getDefault().unregister(this);
    }

    /**
     * 图片加载配置
     */
    private DisplayImageOptions options;

    private void initData() {
        // Shows a placeholder for empty or failed image loads, caches in memory and on disk, and
        // decodes as RGB_565, which uses 2 bytes per pixel instead of 4.
        options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.movie_user)
                .showImageOnFail(R.drawable.movie_user).showImageOnFail(R.drawable.movie_user).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
        // The adapter keeps this list by reference, so later code changes its contents and never
        // assigns a new list.
        mList = new ArrayList<MovieGroupDetail>();
        // Restores the last-updated label from the same preference key that onHeaderRefresh
        // writes.
        mRefreshTime = SharedPreferencesHelper.getSharedPreferences().getString("HotGroudRefreshTime", "\u521a\u521a");
    }

    /**
     * 设置数据到view中
     */
    private void setDataToView(MovieGroup mGroup) {
        // Called only from ResponseListener after the group was parsed from a response. It sets
        // mTotal again from the parsed group, after the handler has already set it from the raw
        // "total".
        mTotal = mGroup.getTotal();
        titleCloudGroudName.setText(mGroup.getGroupName());
        ImageLoader.getInstance().displayImage(mGroup.getCoverUrl(), mHeader, options);
        mName.setText(mGroup.getGroupHoster());
        mResNum.setText(String.valueOf(mGroup.getTotal()));
        mAdd.setVisibility(View.VISIBLE);
        // "1" means member and "0" means not a member; any other value leaves the button's
        // previous look. The button stays clickable in both states, and the click handler chooses
        // join or leave.
        if ("1".equalsIgnoreCase(mGroup.getIsMem())) {
            mAdd.setBackgroundResource(R.drawable.hot_res_added);
            mAdd.setClickable(true);
            mAdd.setText("\u5df2\u52a0\u5165");
            mAdd.setTextColor(getResources().getColor(R.color.lv_cloud_detail_color));
        } else if ("0".equalsIgnoreCase(mGroup.getIsMem())) {
            mAdd.setBackgroundResource(R.drawable.hot_res_add_press);
            mAdd.setClickable(true);
            mAdd.setText("\u52a0\u5165");
            mAdd.setTextColor(Color.parseColor("#ffffff"));
        }
    }

    /**
     * 初始化控件
     */
    private void initView() {
        mHeader = (ImageView) findViewById(R.id.iv_group_hoster_header);
        mName = (TextView) findViewById(R.id.tv_hot_admin_name);
        mResNum = (TextView) findViewById(R.id.tv_hot_resnum_count);
        mAdd = (TextView) findViewById(R.id.tv_group_add);
        // A group passed in the intent fills the header at once. Without one, the button stays
        // hidden until setDataToView shows it.
        if (mGroup != null) {
            ImageLoader.getInstance().displayImage(mGroup.getCoverUrl(), mHeader, options);
            mName.setText(mGroup.getGroupHoster());
            mResNum.setText(String.valueOf(mGroup.getFileCount()));
            if ("1".equalsIgnoreCase(mGroup.getIsMem())) {
                mAdd.setBackgroundResource(R.drawable.hot_res_added);
                mAdd.setClickable(true);
                mAdd.setText("\u5df2\u52a0\u5165");
                mAdd.setTextColor(getResources().getColor(R.color.lv_cloud_detail_color));
            } else if ("0".equalsIgnoreCase(mGroup.getIsMem())) {
                mAdd.setBackgroundResource(R.drawable.hot_res_add_press);
                mAdd.setClickable(true);
                mAdd.setText("\u52a0\u5165");
                mAdd.setTextColor(Color.parseColor("#ffffff"));
            }
        } else {
            mAdd.setVisibility(View.INVISIBLE);
        }

        // The membership flag is read at click time, so the handler follows the updates made by
        // onEventMainThread: a member triggers exitGroup, anyone else triggers addGroup.
        mAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Tools.hasInternet(HotRerGroupActivity.this)) {
                    if ("1".equalsIgnoreCase(mGroup.getIsMem())) {
                        exitGroup();
                    } else {
                        addGroup();

                    }
                } else {
                    ToastLogUtil.ShowNormalToast(HotRerGroupActivity.this, "\u8bf7\u8fde\u63a5\u7f51\u7edc\u540e\u91cd\u8bd5");
                }
            }
        });

        // Both the grid's refresh view and the empty-state view use this activity as listener. A
        // pull on either runs the same paging logic, and both show the same last-updated label.
        mEmptyRefreshView = (PullToRefreshView) findViewById(R.id.empty_pullto_view_hot);
        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.hot_group_pull_refresh_view);
        mPullToRefreshView.setLastUpdated(mRefreshTime);
        mEmptyRefreshView.setLastUpdated(mRefreshTime);
        mPullToRefreshView.setOnFooterRefreshListener(this);
        mPullToRefreshView.setOnHeaderRefreshListener(this);
        mEmptyRefreshView.setOnFooterRefreshListener(this);
        mEmptyRefreshView.setOnHeaderRefreshListener(this);

        mGvMemberList = (GridView) findViewById(R.id.gv_group_member_list);
        // The adapter shares mList, so every change to mList has to be followed by
        // notifyDataSetChanged.
        adapter = new HotResGoupAdapter(this, mList);
        mGvMemberList.setAdapter(adapter);
        mGvMemberList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (Tools.hasInternet(getApplicationContext())) {
                    // Positions at or past the list size are ignored, so only real items open a
                    // detail screen.
                    if (position < mList.size()) {
                        Intent intent = null;
                        // isFilm "1" opens the movie detail screen, and any other value opens the
                        // serial detail screen. Both receive the same four extras, including this
                        // group's membership flag and id.
                        if ("1".equalsIgnoreCase(mList.get(position).getIsFilm())) {
                            intent = new Intent(HotRerGroupActivity.this, MovieDetailActivity.class);
                            intent.putExtra("fileid", mList.get(position).getFileId());
                            intent.putExtra("name", mList.get(position).getFname());
                            intent.putExtra("ismem", mGroup.getIsMem());
                            intent.putExtra("groupid", mGroup.getGroupId());
                        } else {
                            intent = new Intent(HotRerGroupActivity.this, SerialDetailActivity.class);
                            intent.putExtra("fileid", mList.get(position).getFileId());
                            intent.putExtra("name", mList.get(position).getFname());
                            intent.putExtra("ismem", mGroup.getIsMem());
                            intent.putExtra("groupid", mGroup.getGroupId());
                        }
                        startActivity(intent);
                    }
                } else {
                    ToastLogUtil.ShowNormalToast(getApplicationContext(), "\u8bf7\u68c0\u67e5\u7f51\u7edc\u662f\u5426\u6b63\u786e");
                }
            }
        });
        // The share menu view has to exist first, because the popup is built around it.
        initShareMenuView();
        initSharePopupWindow(cloudGroupShareView);
    }

    /**
     * 获取群组资源数据
     */
    private void getServerData(String type) {
    	// Id precedence: a non-empty gid, otherwise mGroup's id. For example, gid "" with group id
    	// "g1" sends "g1", and gid "g2" sends "g2". With no mGroup, gid is sent as it is.
    	String id=gid;
        if (mGroup != null) {
        	if (TextUtils.isEmpty(gid)) {
        		id=mGroup.getGroupId();
			}else {
				id=gid;
			}
        }
        Map<String, String> params = LetvSign.commonParams(this);
        // Page size is limit (60). Callers set mPage beforehand: 1 for a refresh, or incremented
        // for a load.
        params.put("limit", String.valueOf(limit));
        params.put("page", String.valueOf(mPage));
        params.put("sso_tk", LoginUtils.getInstance().getSSoTk());
        params.put("group_id", id);
        params.put("platform", "android");
        params.put("time", String.valueOf(System.currentTimeMillis()));
        // The parameters, including the timestamp, go through LetvSign.signForParams, and its
        // returned query string is appended to the group detail endpoint.
        String url = AppConstants.DISKGROUPDETAIL + "?" + LetvSign.signForParams(params, this);
        JsonObjectRequest request = new JsonObjectRequest(JsonObjectRequest.Method.GET,
                                                          url,
                                                          null,
                                                          new ResponseListener(type),
                                                          new ErrorResponseListener());
        DiskApplication.getInstance().addToRequestQueue(request);
    }

    private class ErrorResponseListener implements Response.ErrorListener {

        @Override
        public void onErrorResponse(VolleyError error) {
            // Ends the header and footer indicators on both refresh views, so no spinner is left
            // running after a failure.
            mPullToRefreshView.onHeaderRefreshComplete();
            mPullToRefreshView.setLastUpdated(mRefreshTime);
            mEmptyRefreshView.setLastUpdated(mRefreshTime);
            mPullToRefreshView.onFooterRefreshComplete();
            mEmptyRefreshView.onHeaderRefreshComplete();
            mEmptyRefreshView.onFooterRefreshComplete();
            // Rolls back the page the caller advanced, so the next pull up asks for it again. For
            // example, page 3 fails, mPage drops to 2, and the next pull up requests 3. mPage
            // never drops below 1.
            if (mPage > 1) {
                mPage--;
            }
            // The empty view is shown only when nothing is loaded; existing items stay visible
            // after a failed page.
            if (mList != null && !mList.isEmpty()) {
                mEmptyRefreshView.setVisibility(View.GONE);
            } else {
                mEmptyRefreshView.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * 解析群组资源
     */
    private class ResponseListener implements Response.Listener<JSONObject> {

        /**
         * Either "refresh" or "load", compared without regard to case.
         */
        private String mType = "";

        public ResponseListener(String type) {
            mType = type;
        }

        @Override
        public void onResponse(JSONObject response) {
            int errorCode = response.optInt("errorCode");
            // The indicators are stopped before parsing, so they end whatever the outcome.
            mPullToRefreshView.onHeaderRefreshComplete();
            mPullToRefreshView.setLastUpdated(mRefreshTime);
            mEmptyRefreshView.setLastUpdated(mRefreshTime);
            mPullToRefreshView.onFooterRefreshComplete();
            mEmptyRefreshView.onHeaderRefreshComplete();
            mEmptyRefreshView.onFooterRefreshComplete();
            if (errorCode == 0) {
                JSONObject data = response.optJSONObject("data");
                if (data != null) {
                    mResNum.setText(data.optString("total"));
                    // The total must be digits only; otherwise mTotal becomes 0, which turns off
                    // the "no more data" check in onFooterRefresh. For example, "120" gives 120
                    // and "12a" gives 0.
                    mTotal = TextUtils.isDigitsOnly(data.optString("total")) ? Integer.parseInt(data.optString("total"))
                                                                            : 0;
                    // Only the first response after mGroup was cleared, or after a launch without
                    // "obj", builds the header; later pages leave it alone.
                    if (mGroup == null) {
                        mGroup = MovieGroup.pares(data);
                        setDataToView(mGroup);
                    }
                    JSONArray arrayData = data.optJSONArray("filedata");
                    if (arrayData != null && arrayData.length() > 0) {
                        mEmptyRefreshView.setVisibility(View.GONE);
                        // A refresh clears the list just before appending, so old items stay on
                        // screen until new ones arrive. A load appends: 60 items plus a second
                        // page of 40 gives 100.
                        if ("refresh".equalsIgnoreCase(mType)) {
                            mList.clear();
                        }
                        for (int i = 0; i < arrayData.length(); i++) {
                            JSONObject jObject = arrayData.optJSONObject(i);
                            mList.add(MovieGroupDetail.parse(jObject));
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        // An empty page on a load changes nothing. On a refresh the current list
                        // is kept, and the empty view shows only if that list is already empty.
                        if ("refresh".equalsIgnoreCase(mType)) {
                            if (mList != null && !mList.isEmpty()) {
                                mEmptyRefreshView.setVisibility(View.GONE);
                            } else {
                                mEmptyRefreshView.setVisibility(View.VISIBLE);
                            }
                        }

                    }
                } else {
                    // With no data object the count reads "0", but mTotal and the list keep their
                    // values.
                    mResNum.setText("0");
                    if (mList != null && !mList.isEmpty()) {
                        mEmptyRefreshView.setVisibility(View.GONE);
                    } else {
                        mEmptyRefreshView.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                // A server error toasts the server's message, shows a count of "0" and rolls mPage
                // back as a network failure does.
                mResNum.setText("0");
                ToastLogUtil.ShowNormalToast(getApplicationContext(), response.optString("message"));
                if (mList != null && !mList.isEmpty()) {
                    mEmptyRefreshView.setVisibility(View.GONE);
                } else {
                    mEmptyRefreshView.setVisibility(View.VISIBLE);
                }
                if (mPage > 1) {
                    mPage--;
                }
            }
        }
    }

    /**
     * 退出群组
     */
    private void exitGroup() {
        // Leaves the group by sending status "-1" to the same endpoint that addGroup calls with
        // "1". It reads mGroup's id, so a group must already be loaded.
        Map<String, String> params = LetvSign.commonParams(this);
        params.put("group_id", mGroup.getGroupId());
        params.put("sso_tk", LoginUtils.getInstance().getSSoTk());
        params.put("status", "-1");
        params.put("platform", "android");
        params.put("time", String.valueOf(System.currentTimeMillis()));
        String url = AppConstants.DISKADDGROUP + "?" + LetvSign.signForParams(params, this);

        JsonObjectRequest request = new JsonObjectRequest(JsonObjectRequest.Method.GET,
                                                          url,
                                                          null,
                                                          new Response.Listener<JSONObject>() {

                                                              @Override
                                                              public void onResponse(JSONObject response) {
                                                                  int errorCode = response.optInt("errorCode");
                                                                  if (errorCode == 0) {
                                                                      ToastLogUtil.ShowNormalToast(HotRerGroupActivity.this,
                                                                                                   "\u60a8\u5df2\u9000\u51fa\u8be5\u7fa4\u7ec4");
                                                                      // Success does not restyle the button here. It posts
                                                                      // "exitGroup", and onEventMainThread of every
                                                                      // registered subscriber, this activity included,
                                                                      // does the update.
                                                                      EventBus.getDefault().post(
                                                                                                 new CommonEvents<String>(
                                                                                                                          "exitGroup",
                                                                                                                          "0"));
                                                                  } else {
                                                                      // Arrays.binarySearch needs mECode sorted in
                                                                      // ascending order, which it is; a non-negative
                                                                      // result means the code is one of the three
                                                                      // group-deleted codes. Any other error code gives no
                                                                      // feedback, and new codes must keep the order.
                                                                      if (Arrays.binarySearch(mECode, errorCode) >= 0) {
                                                                          ToastLogUtil.ShowNormalToast(HotRerGroupActivity.this,
                                                                                                       "\u8be5\u8d44\u6e90\u7fa4\u5df2\u88ab\u5220\u9664");
                                                                      }
                                                                  }
                                                              }
                                                          },
                                                          new Response.ErrorListener() {

                                                              // Network failures are ignored: no toast, and the
                                                              // button is unchanged.
                                                              @Override
                                                              public void onErrorResponse(VolleyError error) {
                                                              }
                                                          });
        DiskApplication.getInstance().addToRequestQueue(request);
    }

    /**
     * 加入群组
     */
    private void addGroup() {
        // Joins the group with status "1", using the same parameters and endpoint as exitGroup.
        Map<String, String> params = LetvSign.commonParams(this);
        params.put("group_id", mGroup.getGroupId());
        params.put("sso_tk", LoginUtils.getInstance().getSSoTk());
        params.put("status", "1");
        params.put("platform", "android");
        params.put("time", String.valueOf(System.currentTimeMillis()));
        String url = AppConstants.DISKADDGROUP + "?" + LetvSign.signForParams(params, this);
        JsonObjectRequest request = new JsonObjectRequest(JsonObjectRequest.Method.GET,
                                                          url,
                                                          null,
                                                          new AddResponseListener(),
                                                          new Response.ErrorListener() {

                                                              @Override
                                                              public void onErrorResponse(VolleyError error) {
                                                              }
                                                          });
        DiskApplication.getInstance().addToRequestQueue(request);
    }

    /**
     * Mirrors the exit handler: success toasts and posts "addGroup" with "1", and the three
     * group-deleted codes toast a notice.
     */
    private class AddResponseListener implements Response.Listener<JSONObject> {

        @Override
        public void onResponse(JSONObject response) {
            String message = response.optString("message");
            int errorCode = response.optInt("errorCode");
            if (errorCode == 0) {
                ToastLogUtil.ShowNormalToast(HotRerGroupActivity.this, "\u5df2\u6210\u529f\u52a0\u5165\u8be5\u8d44\u6e90\u7fa4");
                EventBus.getDefault().post(new CommonEvents<String>("addGroup", "1"));
            } else {
                if (Arrays.binarySearch(mECode, errorCode) >= 0) {
                    ToastLogUtil.ShowNormalToast(HotRerGroupActivity.this, "\u8be5\u8d44\u6e90\u7fa4\u5df2\u88ab\u5220\u9664");
                }
            }
        }
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // The new time is stored before the network check, so the label advances even when the
        // refresh cannot load anything.
        mRefreshTime = getStringByFormat(System.currentTimeMillis());
        SharedPreferencesHelper.getEditor().putString("HotGroudRefreshTime", mRefreshTime);
        // commit writes the preference synchronously, so the label survives the activity being
        // recreated.
        SharedPreferencesHelper.getEditor().commit();
        if (!Tools.hasInternet(getApplicationContext())) {
            ToastLogUtil.ShowNormalToast(this, "\u8bf7\u68c0\u67e5\u7f51\u7edc\u662f\u5426\u6b63\u786e");
            mPullToRefreshView.onHeaderRefreshComplete();
            mPullToRefreshView.setLastUpdated(mRefreshTime);
            mEmptyRefreshView.setLastUpdated(mRefreshTime);
            mEmptyRefreshView.onHeaderRefreshComplete();
        } else {
            // A pull down always starts over from page 1, and the "refresh" type clears the old
            // items when data arrives.
            mPage = 1;
            getServerData("refresh");
        }
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // Three cases. Offline: toast only. All loaded: for example mTotal 120 with 120 items
        // gives a toast and no request. Otherwise the next page is loaded: with 60 items, mPage
        // goes to 2. An mTotal of 0 or -1 never stops a request.
        if (!Tools.hasInternet(this)) {
            ToastLogUtil.ShowNormalToast(this, "\u8bf7\u68c0\u67e5\u7f51\u7edc\u662f\u5426\u6b63\u786e");
            mPullToRefreshView.onFooterRefreshComplete();
            mEmptyRefreshView.onFooterRefreshComplete();
        } else if (mTotal > 0 && mList.size() >= mTotal) {
            ToastLogUtil.ShowNormalToast(this, "\u6ca1\u6709\u66f4\u591a\u6570\u636e\u4e86");
            mPullToRefreshView.onFooterRefreshComplete();
            mEmptyRefreshView.onFooterRefreshComplete();
        } else {
            // Incremented before the request; both failure paths undo it.
            mPage++;
            getServerData("load");
        }
    }

    /**
     * 获得时间字符串
     * 
     * @param milliseconds
     * @return
     */
    public String getStringByFormat(long milliseconds) {
        String thisDateTime = null;
        try {
            // A new SimpleDateFormat per call, using the default locale and time zone. format
            // receives the long boxed as a Long, read as epoch milliseconds. If formatting throws,
            // the error is logged and null is returned.
            SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            thisDateTime = mSimpleDateFormat.format(milliseconds);
        } catch (Exception e) {
            MLog.e("error", e.getMessage(), e);
        }
        return thisDateTime;
    }

    /**
     * EventBus calls onEventMainThread on the main thread, so views can be changed here. Event
     * names match without regard to case. Updating mGroup's flag makes the next button click take
     * the opposite action, so mGroup must be set.
     */
    public void onEventMainThread(CommonEvents event) {
        if ("addGroup".equalsIgnoreCase(event.getEventsName())) {
            mAdd.setBackgroundResource(R.drawable.hot_res_added);
            mAdd.setClickable(true);
            mAdd.setText("\u5df2\u52a0\u5165");
            mAdd.setTextColor(getResources().getColor(R.color.lv_cloud_detail_color));
            mGroup.setIsMem("1");
        } else if ("exitGroup".equalsIgnoreCase(event.getEventsName())) {
            mAdd.setBackgroundResource(R.drawable.hot_res_add_press);
            mAdd.setClickable(true);
            mAdd.setText("\u52a0\u5165");
            mAdd.setTextColor(Color.parseColor("#ffffff"));
            mGroup.setIsMem("0");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Analytics resume and pause calls are paired, one in each lifecycle method.
        AnalyticsUtils.getInstance().onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        AnalyticsUtils.getInstance().onPause(this);
    }

    //分享
    public CloudGroupShareView cloudGroupShareView;
    /**
     * Created once by initSharePopupWindow and toggled by the title bar button set up in onStart.
     */
    private PopupWindow mPopupWindowShare;
    public SharedTerraceHelper shareTerraceHelper;

    private void initShareMenuView() {
        // This activity is passed as both the context and the share listener, so item and cancel
        // clicks come back to onActionShareItemClick and onShareCancelClick.
        cloudGroupShareView=new CloudGroupShareView(this,this);
    }
    public void initSharePopupWindow(View view) {
        // Full width and wrap-content height. A non-null background together with
        // outside-touchable lets a touch outside the popup dismiss it.
        mPopupWindowShare = new PopupWindow(view, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindowShare.setAnimationStyle(R.style.AnimationFade);
        mPopupWindowShare.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindowShare.setFocusable(true);
        mPopupWindowShare.setOutsideTouchable(true);
    }

    @Override
    public void onActionShareItemClick (String clickFlag) {
        // The link request is queued before the popup closes; the actual share happens later, in
        // ShareResponseListener.
        groupShareData(clickFlag);
        if (mPopupWindowShare.isShowing()) {
            mPopupWindowShare.dismiss();
        }
    }

    /**
     * 请求群组分享链接并分享
     *
     * @param clickFlag 分享的item标识
     */
    private void groupShareData(String clickFlag) {
        // Nothing happens offline or before the group info is loaded, because the response needs
        // mGroup's name and cover.
        if (!checkInternet() || mGroup == null) {
            return;
        }
        // Uses the same id precedence as getServerData: a non-empty gid first, otherwise the
        // group's id.
        String groupId=TextUtils.isEmpty(gid)?mGroup.getGroupId():gid;
        Map<String, String> params = LetvSign.commonParams(this);
        params.put("sso_tk", LoginUtils.getInstance().getSSoTk());
        params.put("gid", groupId);
        // This request sends platform "mobile", unlike the "android" value the list and membership
        // requests send.
        params.put("platform","mobile");
        String url = AppConstants.DISK_GROUP_SHARE_URL_INFO + "?" + LetvSign.signForParams(params, this);
        JsonObjectRequest request = new JsonObjectRequest(JsonObjectRequest.Method.GET,
                url,
                null,
                new ShareResponseListener(clickFlag),
                new ErrorResponseListener());
        DiskApplication.getInstance().addToRequestQueue(request);
    }
    /*分享群组链接*/
    class ShareResponseListener implements Response.Listener<JSONObject> {
        /**
         * The tapped share item's flag, passed through unchanged to the share helper.
         */
        private String clickFlag;

        public ShareResponseListener(String clickFlag) {
            this.clickFlag = clickFlag;
        }

        @Override
        public void onResponse(JSONObject json) {
            int mErrorCode = json.optInt("errorCode");
            if (mErrorCode == 0) {
                // On success "data" holds the share URL. The "choosethirdparty" flag is committed
                // before the group's name, the item flag, the URL and the cover URL go to
                // SharedTerraceHelper.
                String dataUrl = json.optString("data");
                SharedPreferences.Editor edit = SharedPreferencesHelper.getEditor();
                edit.putBoolean("choosethirdparty", true);
                edit.commit();
                shareTerraceHelper.sharedManageNetImg(mGroup.getGroupName(),
                        clickFlag, dataUrl,mGroup.getCoverUrl());
            } else {
                // Any non-zero error code just shows the server's message, and nothing is shared.
                ToastLogUtil.ShowNormalToast(getApplicationContext(), json.optString("message"));

            }
        }
    }

    @Override
    public void onShareCancelClick() {
        // Closes the popup only if it is showing, so a repeated cancel does nothing.
        if (mPopupWindowShare.isShowing()) {
            mPopupWindowShare.dismiss();
        }
    }
}
