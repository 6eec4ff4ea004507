/*
 * Shows the user's cloud photos in a grid grouped under date headers, loaded a page at a time from
 * a signed server request. A header pull resets the page to 1 and replaces the list, and a footer
 * pull asks for the next page and appends to it. A failed request steps the page back. With no
 * network, items cached in AlbumTable are shown instead, and each successful response is written
 * to that cache on a small thread pool. formatList flattens each day's photos into AlbumItems, and
 * update assigns header ids, refreshes the adapter and switches between the grid and the empty
 * view. A banner prompts the user to turn on automatic backup until they dismiss it or enable
 * backup, and an EventBus event can also hide it.
 */
package com.letv.cloud.disk.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.letv.cloud.commonlibs.umeng.AnalyticsUtils;
import com.letv.cloud.commonlibs.utils.ToastUtils;
import com.letv.cloud.disk.DiskApplication;
import com.letv.cloud.disk.R;
import com.letv.cloud.disk.activity.AlbumListActivity;
import com.letv.cloud.disk.activity.AlbumManagerActivity;
import com.letv.cloud.disk.activity.BaseActivity;
import com.letv.cloud.disk.activity.ImageDetailActivity;
import com.letv.cloud.disk.activity.PhotoDayListActivity;
import com.letv.cloud.disk.adapter.DrawerAlbumAdapter;
import com.letv.cloud.disk.backup.controller.BackupPhotoService;
import com.letv.cloud.disk.constants.AppConstants;
import com.letv.cloud.disk.constants.ErrorCodeManager;
import com.letv.cloud.disk.database.AlbumItem;
import com.letv.cloud.disk.database.AlbumTable;
import com.letv.cloud.disk.database.FileItem;
import de.greenrobot.event.EventBus;
import com.letv.cloud.disk.event.bean.CommonEvents;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.letv.cloud.disk.network.toolbox.JsonObjectRequest;
import com.letv.cloud.disk.uitls.LetvSign;
import com.letv.cloud.disk.uitls.LoginUtils;
import com.letv.cloud.disk.uitls.MLog;
import com.letv.cloud.disk.uitls.SharedPreferencesHelper;
import com.letv.cloud.disk.uitls.Tools;
import com.letv.cloud.disk.view.PullToRefreshView;
import com.letv.cloud.disk.view.StickyGridHeadersGridView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 云相册
 */
public class AlbumFragment extends BaseFragment implements
		View.OnClickListener, PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener {
	/**
	 * Items backing the adapter; the offline path replaces this object with the cached list, so
	 * the adapter only sees the change through update.
	 */
	private List<AlbumItem> mList;
	private StickyGridHeadersGridView mGridView;
	private DrawerAlbumAdapter adapter;
	private PullToRefreshView mPullToRefreshView;
	/**
	 * One date string per entry of mList, in the same order, rebuilt by setItemCategoryId on every
	 * update.
	 */
	private List<String> mTimeList = new ArrayList<String>();
	private LinearLayout mEmpty = null;

	/**
	 * 1-based page number sent to the server: footer refresh adds one, header refresh and manager
	 * results reset it to 1, and a failed request subtracts one but never goes below 1.
	 */
	private int page = 1;
	/**
	 * Cleared on the first onStop, so onResume only rechecks the empty view when the user comes
	 * back, not on first display.
	 */
	private boolean firstInto = true;
	/**
	 * Set in onResume and read by the grid's layout listener to reach the activity.
	 */
	public static AlbumFragment instance;
	/**
	 * Next header id to hand out; it is static, so all instances share it, and onCreateView resets
	 * it to 1.
	 */
	private static int section;
	/**
	 * Maps a date string to its header id so that photos of the same day share one header across
	 * pages; it is only recreated in onCreateView.
	 */
	private Map<String, Integer> sectionMap;
	private String mRefreshTime = "刚刚";

	private PullToRefreshView mEmptyRefreshView = null;

	/**
	 * Values passed as the check_state extra; item clicks send UN_CHCEK_ITEM.
	 */
	public final static int CHCEK_ITEM = 1001;
	public final static int UN_CHCEK_ITEM = 1002;

	private Executor executor = null;
	private ProgressBar mPb = null;

	// 备份
	private TextView mUploadTv = null;
	// 继续使用
	private TextView mContinueTv = null;

	// 开启自动备份
	private LinearLayout mAutoLayout = null;
	private TextView mOpenAutoTv = null;

	/**
	 * Number of items requested per page.
	 */
	private int mLimit = 30;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration lets onEventMainThread receive events; onDestroy unregisters it.
		EventBus.getDefault().register(this);
		// Three threads, used only to write responses to the cache off the main thread.
		executor = Executors.newFixedThreadPool(3);
	}

	private void initView(View view) {
		initTitleView(view);

		mOpenAutoTv = (TextView) view.findViewById(R.id.tv_open_auto_back);
		mAutoLayout = (LinearLayout) view
				.findViewById(R.id.layout_auto_back_tips_view);
		// 继续使用文字下划线
		mContinueTv = (TextView) view.findViewById(R.id.tv_continue_use);
		mUploadTv = (TextView) view.findViewById(R.id.tv_upload_pic);

		// The span covers the whole string, so the full hint is underlined.
		String tipstx = "暂不开启，继续使用云相册";
		SpannableString spanString = new SpannableString(tipstx);
        UnderlineSpan span = new UnderlineSpan();
        spanString.setSpan(span, 0, tipstx.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		mContinueTv.append(spanString);

		mPb = (ProgressBar) view.findViewById(R.id.cloud_album_pb);
		mEmptyRefreshView = (PullToRefreshView) view.findViewById(R.id.empty_pullto_view);
		mRefreshTime = SharedPreferencesHelper.getSharedPreferences().getString("LastRefreshTimeAlbum", "刚刚");
		mPullToRefreshView = (PullToRefreshView) view.findViewById(R.id.main_pull_refresh_view);
		mPullToRefreshView.setLastUpdated(mRefreshTime);
		mEmptyRefreshView.setLastUpdated(mRefreshTime);
		mGridView = (StickyGridHeadersGridView) view
				.findViewById(R.id.gv_fragmet_album);
		mEmpty = (LinearLayout) view.findViewById(R.id.empty_view);
		
		mList = new ArrayList<AlbumItem>();
		adapter = new DrawerAlbumAdapter((BaseActivity) getActivity(), mList, mTimeList);
		// On every layout pass, each cell's height is set to a quarter of the grid width less
		// 10dp: a 1090px grid at density 3 gives (1090 - 30) / 4 = 265px.
		mGridView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						int h = (mGridView.getWidth() - Tools.dip2px(instance.getActivity(), 10.0F)) / 4;
						adapter.setItemHeight(h);

					}
				});
		mGridView.setAdapter(adapter);
		mGridView.setAreHeadersSticky(true);
		mGridView.setStickyHeaderIsTranscluent(true);

		mPullToRefreshView.setOnFooterRefreshListener(this);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mEmptyRefreshView.setOnHeaderRefreshListener(this);
		mEmptyRefreshView.setOnFooterRefreshListener(this);
		mUploadTv.setOnClickListener(this);
		mContinueTv.setOnClickListener(this);
		mOpenAutoTv.setOnClickListener(this);

		// Returning true consumes every touch on the banner, so taps do not reach the grid
		// underneath.
		mAutoLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		// The banner shows only while automatic backup is off and the user has not dismissed it;
		// both buttons on it set autobackup_tempclose.
		boolean auto_isopen = SharedPreferencesHelper.getIsAutoBackupPhoto(false);
		boolean temp_close = SharedPreferencesHelper.getSharedPreferences().getBoolean("autobackup_tempclose", false);

		if(!auto_isopen && !temp_close){
			mAutoLayout.setVisibility(View.VISIBLE);
		}else {
			mAutoLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void initTitleView(View mRootView) {
		super.initTitleView(mRootView);
		titleNameText.setText("云相册");
		backBtn.setOnClickListener(this);
		checkBtn.setVisibility(View.GONE);

        cancelBtn.setVisibility(View.VISIBLE);
        cancelBtn.setText("管理");
        cancelBtn.setOnClickListener(this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 2 comes back from the manager screen; a type extra of 3 skips the reload,
		// and a missing extra counts as 2, so the list is reloaded.
		if(resultCode == 2){
			int type = data.getIntExtra("data", 2);
			if(type != 3){
				showProgressBar();
				// Scrolls to the top and reloads from page 1, replacing the current list.
				mGridView.setSelection(0);
				page = 1;
				buildDummyData(true);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_album, container, false);
		initView(view);

		// Header numbering starts again for a fresh view before the first page is requested.
		sectionMap = new HashMap<String, Integer>();
		section = 1;
		page = 1;

		buildDummyData(true);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				AnalyticsUtils.getInstance().onEvent(getActivity(), "dobackup");
				// Negative positions are header taps and are ignored.
				if(position < 0){
					return;
				}

				if(checkInternet()){
					// 防止点击顶部Title，返回索引-1
					if(position < mList.size()){
						AlbumItem mAlbumItem = mList.get(position);
						if(mAlbumItem != null){
							// 是更多
							if("1".equals(mAlbumItem.getIsMore())){
								Intent intent = new Intent(getActivity(), PhotoDayListActivity.class);
								intent.putExtra("check_state", AlbumFragment.UN_CHCEK_ITEM);
								intent.putExtra("timetemp", mAlbumItem.getTimeTemp());
								startActivity(intent);
							}else{
								// Every file in the current list is copied into the application's
								// shared image list before the viewer opens, so the detail screen
								// can page through all loaded photos.
								DiskApplication.getInstance().getImgList().clear();
								for(int i = 0; i < mList.size(); i++){
									DiskApplication.getInstance().getImgList().add(mList.get(i).getmFileItem());
								}

								Intent intent = new Intent(getActivity(), ImageDetailActivity.class);
								intent.putExtra("OBJECT", mAlbumItem.getmFileItem());
								startActivity(intent);
							}
						}
					}
				}
			}
		});
		return view;
	}

	public DrawerAlbumAdapter getAdapter() {
		return adapter;
	}
	
	/**
	 * The signed query string from LetvSign is appended to the photo list endpoint.
	 */
	private String buildURL(Map<String, String> params){
		return AppConstants.DISK_GETPICANDVIDEO + "?" + LetvSign.signForParams(params, getActivity());
	}

	@Override
	public void onStart() {
		super.onStart();

	}

	@Override
	public void onResume() {
		super.onResume();
		instance = this;
		// Repeats the empty-or-grid choice from update, because the list may have changed while
		// the fragment was hidden.
		if(!firstInto){
			if(mList.isEmpty()){
				mEmpty.setVisibility(View.VISIBLE);
				mPullToRefreshView.setVisibility(View.GONE);
				mEmptyRefreshView.setVisibility(View.VISIBLE);
			}else{
				mEmpty.setVisibility(View.GONE);
				mPullToRefreshView.setVisibility(View.VISIBLE);
				mEmptyRefreshView.setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		firstInto = false;
	}
	
	/**
	 * 更新
	 */
	private void update(){
		// Header ids and mTimeList must be rebuilt before the adapter receives them, or headers
		// would not match the items.
		setItemCategoryId(mList);
		mPullToRefreshView.onFooterRefreshComplete();
		mPullToRefreshView.onHeaderRefreshComplete();
		mPullToRefreshView.setLastUpdated(mRefreshTime);
		mEmptyRefreshView.onFooterRefreshComplete();
		mEmptyRefreshView.onHeaderRefreshComplete();
		mEmptyRefreshView.setLastUpdated(mRefreshTime);
		adapter.update(mList, mTimeList);
		if(mList.isEmpty()){
			mEmpty.setVisibility(View.VISIBLE);
			mPullToRefreshView.setVisibility(View.GONE);
			mEmptyRefreshView.setVisibility(View.VISIBLE);
		}else{
			mEmpty.setVisibility(View.GONE);
			mPullToRefreshView.setVisibility(View.VISIBLE);
			mEmptyRefreshView.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean checkInternet(){
		boolean flag = false;
		Activity mActivity = getActivity();
		if(mActivity != null){
			if(!Tools.hasInternet(mActivity)){
				ToastUtils.showShort(R.string.network_error);
				hideProgressBar();
			}else {
				flag = true;
			}
		}
		return flag;
	}
	
	/**
	 * isClear reaches the response listener, which empties the list only once a successful reply
	 * arrives; a failed request therefore keeps what is already on screen.
	 */
	private void buildDummyData(boolean isClear){
		
		if(!checkInternet()){
			// Offline, the cached items replace the list outright and the page number is left as
			// it is.
			mList = AlbumTable.getFileListCacheByAttr(getActivity(), "AlbumFragment");
			if(mList.isEmpty()){
				mPullToRefreshView.setVisibility(View.GONE);
				mEmptyRefreshView.setVisibility(View.VISIBLE);
			}else {
				mPullToRefreshView.setVisibility(View.VISIBLE);
				mEmptyRefreshView.setVisibility(View.GONE);
				update();
			}
			mPb.setVisibility(View.GONE);
			hideProgressBar();
		}else {
			Map<String, String> params = LetvSign.commonParams(getActivity());
			params.put("c", "appphotolist");
			params.put("m", "photolist");
			params.put("page", String.valueOf(page));
			params.put("limit", String.valueOf(mLimit));
			// Fixed request flags sent with every page, alongside page and limit.
			params.put("show", "12");
			params.put("re", "1");
			String mListUrl = buildURL(params);
			// 0 = GET
			JsonObjectRequest mListRequest = new JsonObjectRequest(0, mListUrl, null, 
					new ListResponseListener(isClear), errorListener);
			DiskApplication.getInstance().addToRequestQueue(mListRequest);
		}
	}
	
	/**
	 * Handles one successful HTTP reply; isClear tells it whether the reply replaces the list
	 * (header refresh or first load) or is appended to it (footer refresh).
	 */
	private class ListResponseListener implements Response.Listener<JSONObject>{
		private boolean isClear = false;
		
		public ListResponseListener(boolean isClear) {
			this.isClear = isClear;
		}
		
		@Override
		public void onResponse(final JSONObject response) {
			hideProgressBar();
			mPb.setVisibility(View.GONE);
			// The pull animations on both refresh views stop first, whatever the error code.
			mPullToRefreshView.onHeaderRefreshComplete();
			mPullToRefreshView.setLastUpdated(mRefreshTime);
			mPullToRefreshView.onFooterRefreshComplete();
			mEmptyRefreshView.onHeaderRefreshComplete();
			mEmptyRefreshView.setLastUpdated(mRefreshTime);
			mEmptyRefreshView.onFooterRefreshComplete();
			// A missing errorCode reads as -1 here, so a reply without one is treated as an error
			// and passed to ErrorCodeManager.
			int errorCode = response.optInt("errorCode", -1);
			if(errorCode == 0){
				if(isClear){
					mList.clear();
				}
				// The raw reply for this page is written to the cache on the pool, so disk work
				// does not block the main thread.
				executor.execute(new Runnable() {
					@Override
					public void run() {
						AlbumTable.insertCacheBulk(getActivity(), response, "AlbumFragment");
					}
				});
				hideProgressBar();
				// formatList checks errorCode again; it is always 0 on this path, so its error
				// branch is not reached from here.
				formatList(response);
			}else{
				ErrorCodeManager.httpResponseManage(getActivity(), errorCode, 7);
			}
		}

	}
	
	/**
	 * Any network failure ends up here: the page counter is stepped back so the next footer pull
	 * asks for the same page again.
	 */
	final Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			if(page > 1){
				page = page - 1;
			}
			hideProgressBar();
			mPb.setVisibility(View.GONE);
			mPullToRefreshView.onHeaderRefreshComplete();
			mPullToRefreshView.setLastUpdated(mRefreshTime);
			mPullToRefreshView.onFooterRefreshComplete();
			mEmptyRefreshView.onHeaderRefreshComplete();
			mEmptyRefreshView.setLastUpdated(mRefreshTime);
			mEmptyRefreshView.onFooterRefreshComplete();
			// The list is left as it was, so a failed refresh still shows the earlier photos.
			if(mList.isEmpty()){
				mEmpty.setVisibility(View.VISIBLE);
				mPullToRefreshView.setVisibility(View.GONE);
				mEmptyRefreshView.setVisibility(View.VISIBLE);
			}else{
				mEmpty.setVisibility(View.GONE);
				mPullToRefreshView.setVisibility(View.VISIBLE);
				mEmptyRefreshView.setVisibility(View.GONE);
			}
			hideProgressBar();
			// Only timeouts show a message; other errors just stop the animations.
			if (error instanceof TimeoutError) {
				if(getActivity() != null){
					ToastUtils.showShort(R.string.net_work_timeout_error);
				}
			}
		}
	};
	
	/**
	 * 格式化结果集
	 * @param response
	 */
	private void formatList(JSONObject response){
		
		// Unlike the listener, a missing errorCode reads as 0 here.
		int mErrorCode = response.optInt("errorCode");
		if(mErrorCode == 0){
			JSONArray data = response.optJSONArray("data");
			if(data != null){
				for(int i = 0; i < data.length(); i++){
					JSONObject dayphoto = data.optJSONObject(i);
					if(dayphoto != null){
						// 获取时间戳
						long date = dayphoto.optLong("date");
						// The server gives the date in seconds, so it is scaled by 1000 to
						// milliseconds before formatting the header label.
						String dateStr = Tools.getStringByFormat(date * 1000, "yyyy年M月d日");
						// The day's "more" flag, used below on that day's last photo only.
						String isMore = dayphoto.optString("more");
						try {
							JSONArray jsList = dayphoto.getJSONArray("list");
							if(jsList != null && jsList.length() > 0){
								for(int j = 0; j < jsList.length(); j++){
									JSONObject mJFileItem = jsList.optJSONObject(j);
									if(mJFileItem != null){
										AlbumItem item = new AlbumItem();
										FileItem mFileItem = new FileItem();
										mFileItem.getPICItem(mJFileItem);
										mFileItem.setUserID(LoginUtils.getInstance().getUID());
										mFileItem.setShowTime(dateStr);
										mFileItem.setUpdateTime(date);
										item.setmFileItem(mFileItem);
										item.setTime(dateStr);
										item.setTimeTemp(String.valueOf(date));
										// In a day of three photos, items 0 and 1 get "-1" and
										// item 2 gets the server's more value, so only the last
										// cell can open the day list.
										if(j == jsList.length() - 1){
											item.setIsMore(isMore);
										}else {
											item.setIsMore("-1");
										}
										mList.add(item);
									}
								}
							}
						} catch (JSONException e) {
							MLog.e("error", e.getMessage(), e);
						}
					}
				}
				
				// update already switches between the grid and the empty view; the block after it
				// makes the same choice again.
				update();
				if(mList.isEmpty()){
					mEmpty.setVisibility(View.VISIBLE);
					mPullToRefreshView.setVisibility(View.GONE);
					mEmptyRefreshView.setVisibility(View.VISIBLE);
				}else{
					mEmpty.setVisibility(View.GONE);
					mPullToRefreshView.setVisibility(View.VISIBLE);
					mEmptyRefreshView.setVisibility(View.GONE);
				}
			}else{
				// With no data array, earlier items stay visible, and the empty view shows only if
				// nothing was loaded before.
				if(mList.isEmpty()){
					mEmpty.setVisibility(View.VISIBLE);
					mPullToRefreshView.setVisibility(View.GONE);
					mEmptyRefreshView.setVisibility(View.VISIBLE);
				}
			}
		}else{
			hideProgressBar();
			mEmpty.setVisibility(View.VISIBLE);
			mPullToRefreshView.setVisibility(View.GONE);
			mEmptyRefreshView.setVisibility(View.VISIBLE);
			ErrorCodeManager.httpResponseManage(getActivity(), mErrorCode, 7);
		}
		
	}
	
	/**
	 * Gives each item a header id by date: with an empty map, section at 1 and times [A, A, B],
	 * the ids are 1, 1 and 2, and section ends at 3. Dates seen on earlier pages keep the id they
	 * already have.
	 */
	private void setItemCategoryId(List<AlbumItem> list) {
		mTimeList.clear();
		for (int i = 0; i < list.size(); i++) {
			AlbumItem mAlbumItem = list.get(i);
			String time = mAlbumItem.getTime();
			mTimeList.add(time);
			if (!sectionMap.containsKey(time)) {
				mAlbumItem.setCategoryId(section);
				sectionMap.put(time, section++);
			} else {
				mAlbumItem.setCategoryId(sectionMap.get(time));
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Delegates to the hosting BaseActivity; does nothing while the fragment is detached.
	 */
	@Override
	public void showProgressBar() {
		BaseActivity activity = (BaseActivity) getActivity();
		if(activity != null){
			activity.showProgressBar();
		}
	}

	@Override
	public void hideProgressBar() {
		BaseActivity activity = (BaseActivity) getActivity();
		if (activity != null) {
			activity.hideProgressBar();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.left_img:{
				getActivity().finish();
				break;
			}
			// Opens the manager screen with request code 1; onActivityResult handles its result.
			case R.id.right_txt: {
				if(!Tools.hasInternet(getActivity())){
					ToastUtils.showShort("请检查网络连接是否正确");
				}else {
					Intent intent = new Intent(getActivity(), AlbumManagerActivity.class);
					startActivityForResult(intent, 1);
				}
				break;
			}
			// Hides the banner for good, turns on automatic backup and starts the backup service
			// right away.
			case R.id.tv_open_auto_back: {
				mAutoLayout.setVisibility(View.GONE);
				SharedPreferencesHelper.getEditor().putBoolean("autobackup_tempclose", true).commit();
				SharedPreferencesHelper.commitIsAutoBackupPhoto(true);
				BackupPhotoService.startBackupPhoto("BACKUP_TYPE_AUTO_BACKUP");
				break;
			}
			case R.id.tv_upload_pic: {
				Intent intent = new Intent(getActivity(), AlbumListActivity.class);
				startActivity(intent);
				break;
			}
			// Only dismisses the banner; automatic backup stays off.
			case R.id.tv_continue_use: {
				mAutoLayout.setVisibility(View.GONE);
				SharedPreferencesHelper.getEditor().putBoolean("autobackup_tempclose", true).commit();
				break;
			}
		}
	}
	
	/**
	 * Offline, only the footer animations stop and the page number stays the same, so the next
	 * pull asks for the same page.
	 */
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		if(!Tools.hasInternet(getActivity())){
			ToastUtils.showShort("请检查网络是否正确");
			mPullToRefreshView.onFooterRefreshComplete();
			mEmptyRefreshView.onFooterRefreshComplete();
		}else {
			page = page + 1;
			buildDummyData(false);
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// The refresh time is saved before the network check, so the label changes even when the
		// refresh is skipped offline.
		mRefreshTime = getStringByFormat(System.currentTimeMillis());
		SharedPreferencesHelper.getEditor().putString("LastRefreshTimeAlbum", mRefreshTime);
		SharedPreferencesHelper.getEditor().commit();
		if(!Tools.hasInternet(getActivity())){
			ToastUtils.showShort("请检查网络是否正确");
			mPullToRefreshView.onHeaderRefreshComplete();
			mPullToRefreshView.setLastUpdated(mRefreshTime);
			mEmptyRefreshView.onHeaderRefreshComplete();
			mEmptyRefreshView.setLastUpdated(mRefreshTime);
		}else {
			page = 1;
			buildDummyData(true);
		}
	}
	
	/**
	 * Formats a millisecond time as yyyy-MM-dd HH:mm:ss; returns null if formatting throws.
	 */
	public String getStringByFormat(long milliseconds) {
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
	 * 自动备份开启后隐藏提示
	 *
	 * @param event
	 */
	public void onEventMainThread(CommonEvents<Boolean> event) {
		// Hides the banner only for an event named "autobackup", ignoring case, whose result is
		// true.
		if("autobackup".equalsIgnoreCase(event.getEventsName())) {
			if (event.getEventsResult()) {
				mAutoLayout.setVisibility(View.GONE);
			}
		}
	}

}
