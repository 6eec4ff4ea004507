/*
 * Lets the user browse their disk folders and pick files to share with another user, whose uid is
 * passed to newInstance. Folder listings come from a signed GET request put on the application's
 * request queue; ListResponseListener parses the reply into mFileListData and caches the first
 * page under the folder id plus "w", and that cache is read instead when there is no network.
 * Opening a folder pushes the current id and name onto mBackStack, and onBack pops it to reload
 * the parent or finishes the activity once the stack is empty. The confirm button posts the
 * checked file ids, stores each returned share record through the DAO, finishes the activity and
 * then opens the chat screen or posts a bus event, as the static startActivity flag chooses.
 */
package com.letv.cloud.disk.p2pShare.page;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.letv.cloud.commonlibs.umeng.AnalyticsUtils;
import com.letv.cloud.commonlibs.utils.ToastUtils;
import com.letv.cloud.disk.DiskApplication;
import com.letv.cloud.disk.R;
import com.letv.cloud.disk.activity.BaseActivity;
import com.letv.cloud.disk.adapter.DiskFileItemAdapter;
import com.letv.cloud.disk.constants.AppConstants;
import com.letv.cloud.disk.constants.ErrorCodeManager;
import com.letv.cloud.disk.database.FileItem;
import com.letv.cloud.disk.database.FileTable;
import com.letv.cloud.disk.fragment.BaseFragment;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.letv.cloud.disk.network.toolbox.JsonObjectRequest;
import com.letv.cloud.disk.p2pShare.controller.ShareFileItem;
import com.letv.cloud.disk.p2pShare.controller.ShareFileItemDao;
import com.letv.cloud.disk.p2pShare.controller.ShareMessageDatebaseUtils;
import com.letv.cloud.disk.uitls.LetvSign;
import com.letv.cloud.disk.uitls.LoginUtils;
import com.letv.cloud.disk.uitls.SharedPreferencesHelper;
import com.letv.cloud.disk.uitls.Tools;
import com.letv.cloud.disk.view.XListView;
import com.letv.cloud.disk.view.actionlistview.ActionSlideExpandableListView;
import com.letv.cloud.disk.view.mclistview.SelectedStateChanged;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileSelectFragment extends BaseFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		OrangeFileSelectActivity.IBackPressedListener, XListView.IXListViewListener,
		SelectedStateChanged {

	private DiskFileItemAdapter mFileItemAdapter;
	private ArrayList<FileItem> mFileListData = new ArrayList<FileItem>();
	private ActionSlideExpandableListView mFileListView;
	private OrangeFileSelectActivity mMainActivity;
	/**
	 * These are static and set by newInstance, so every instance sees the values from the latest
	 * call; f_uid is sent as l_uid when sharing and as the chat extra.
	 */
	private static String f_uid, f_name;
	/**
	 * 记录当前目录ID
	 */
	private String mCurrentPid = SharedPreferencesHelper.getROOTPID();

	/**
	 * 记录当前目录名
	 */
	private String mCurrentPname = AppConstants.TITLES[0];

	/**
	 * Each entry holds the "pid" and "pname" of the folder that was open before descending, so its
	 * size equals how many folders deep the user is below the starting folder.
	 */
	private Stack<HashMap<String, String>> mBackStack = new Stack<HashMap<String, String>>();

	/**
	 * Last requested listing page, 25 items per page; a full reload resets it to 1 and loadMore
	 * increments it before each request.
	 */
	private int page = 1;

	/**
	 * Item count reported by the server for the current folder; checkFooter and loadMore compare
	 * it with the adapter count to decide whether more pages exist.
	 */
	private int total = 0;

	/**
	 * Message code that myHandler, which is handed to the adapter, answers by reloading the
	 * current folder.
	 */
	public static final int RENEW = 1;

	private ShareFileItemDao dao;

	private View menumorecheck;

	private TextView delBtn;

	private View emptyView2;

	private boolean loadMoreFlag = false;

	/**
	 * Chooses, after a successful share, between opening the chat screen and posting "sharefileok"
	 * on the bus.
	 */
	private static boolean startActivity;

	/**
	 * Arguments go into static fields rather than an arguments Bundle, so a later call overwrites
	 * them for all instances.
	 */
	public static FileSelectFragment newInstance(String fuid, String fname,
			boolean isStart) {
		FileSelectFragment mReceiveFragment = new FileSelectFragment();
		f_uid = fuid;
		f_name = fname;
		startActivity = isStart;
		return mReceiveFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Assumes the host is OrangeFileSelectActivity; registering as its back-pressed listener
		// routes the back key to onBack.
		mMainActivity = (OrangeFileSelectActivity) getActivity();
		mMainActivity.setBackPressedListener(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mRootView = inflater.inflate(R.layout.fragment_disk_file,
				container, false);
		// The adapter must exist before initView, which wires it to the list view; it receives
		// myHandler so it can request RENEW reloads.
		mFileItemAdapter = new DiskFileItemAdapter(savedInstanceState,
				(BaseActivity) getActivity(), mFileListData, myHandler);
		mFileItemAdapter.setMoreAction(false);
		initView(inflater, container, mRootView);
		// Loads the starting folder as soon as the view is built.
		buildDummyData();
		return mRootView;
	}

	public void initView(LayoutInflater inflater, ViewGroup container,
			View mRootView) {
		initTitleView(mRootView);
		emptyView2 = mRootView.findViewById(R.id.empty_view);
		mFileListView = (ActionSlideExpandableListView) mRootView
				.findViewById(R.id.file_disk_list);
		mFileItemAdapter.setAdapterView(mFileListView);
		mFileListView.setItemExpandCollapseListener(mFileItemAdapter);
		mFileItemAdapter.setOnItemClickListener(this);
		mFileItemAdapter.setSelectedStateChanged(this);
		// Each new view starts at the stored root id with the first title.
		mCurrentPid = SharedPreferencesHelper.getROOTPID();
		mCurrentPname = AppConstants.TITLES[0];
		// Load-more stays off until checkFooter finds that the server holds more items than are
		// shown.
		mFileListView.setPullLoadEnable(false, 0);

		mFileListView.setXListViewListener(this);

		dao = DiskApplication.getInstance().getShareDao();

		menumorecheck = mRootView.findViewById(R.id.lecloud_bottom_disk);
		mRootView.findViewById(R.id.shareTitleButton).setVisibility(View.GONE);
		mRootView.findViewById(R.id.cloudDownloadTitleButton).setVisibility(
				View.GONE);
		mRootView.findViewById(R.id.moreMoveButton).setVisibility(View.GONE);
		// The delete button is reused as the confirm button; its grey text turns blue in
		// notifySelectedStateChanged once something is checked.
		delBtn = ((TextView) mRootView.findViewById(R.id.moreDeleteButton));
		delBtn.setOnClickListener(this);
		delBtn.setText("确定");
		delBtn.setTextColor(getActivity().getResources().getColor(
				R.color.lecloud_FFC3C3C3));
		mRootView.findViewById(R.id.upload_btn).setVisibility(View.GONE);
		mRootView.findViewById(R.id.lecloud_file_top_tabs).setVisibility(
				View.GONE);
	}

	@Override
	public void initTitleView(View mRootView) {
		super.initTitleView(mRootView);
		// The default multi-select controls are hidden because checkAction puts the list into
		// check mode by itself.
		checkBtn.setVisibility(View.GONE);
		selectAllBtn.setVisibility(View.GONE);
		cancelBtn.setVisibility(View.GONE);
		backBtn.setOnClickListener(this);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		AnalyticsUtils.getInstance().onPageStart("ReceiveFragment");
	}

	/**
	 * 当Item被点击时
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		FileItem mFileItem = (FileItem) parent.getAdapter().getItem(position);
		// Null items are ignored.
		if (mFileItem == null) {
			return;
		}
		if (mFileItem.isDir()) {
			// The title stays unclickable while inside a subfolder; onBack makes it clickable
			// again when the last stack entry is popped.
			titleNameText.setClickable(false);
			// 切换目录之前 记录当前ID及目录名称
			HashMap<String, String> backInfo = new HashMap<String, String>();
			backInfo.put("pid", mCurrentPid);
			backInfo.put("pname", mCurrentPname);
			mBackStack.push(backInfo);

			// 更新变量当前ID及名称
			mCurrentPid = mFileItem.getId();
			mCurrentPname = mFileItem.getName();

			backBtn.setVisibility(View.VISIBLE);

			// 重新构造 Item 显示数据
			buildDummyData();
			mFileListView.setPullRefreshEnable(true);
			mFileItemAdapter.itemFlag = -1;
		} else {
			// Clicking a file checks it instead of opening it.
			mFileItemAdapter.setItemChecked(id, true);
		}
	}

	/**
	 * 加载当前目录的文件列表(无网络时读取缓存)
	 */
	public void buildDummyData() {
		// Normalises the id through Tools.checkRootID before it is used as a cache key or request
		// parameter.
		mCurrentPid = Tools.checkRootID(mCurrentPid);
		if (!checkInternet()) {
			// The cache key is the folder id plus "w", the same key ListResponseListener writes,
			// so offline browsing shows only the first page saved on the last online visit.
			mFileListData = FileTable
					.getFileListCacheByAttr(getActivity(), mCurrentPid + "w");
			if (!cancelBtn.isShown()) {
				checkBtn.setVisibility(View.GONE);
				cancelBtn.setVisibility(View.GONE);
			}
			updateUI();
		} else {
			// Stops image loading before the list is replaced.
			ImageLoader.getInstance().stop();
			page = 1;

			// 发送网络请求
			Map<String, String> params = LetvSign.commonParams(getActivity());
			params.put("pid", mCurrentPid);
			params.put("page", "1");
			params.put("limit", "25");
			params.put("by", "fname");
			params.put("order", "asc");

			// The URL is the list endpoint followed by the signed query string; method 0 is a GET
			// in Volley.
			String mListUrl = AppConstants.DISK_LIST_URL + "?"
					+ LetvSign.signForParams(params, getActivity());
			JsonObjectRequest mListRequest = new JsonObjectRequest(0, mListUrl,
					null, new ListResponseListener(0), errorListener);
			DiskApplication.getInstance().addToRequestQueue(mListRequest);
			showProgressBar();
		}
	}

	/**
	 * 更新界面
	 */
	private void updateUI() {
		// The title is set even when the fragment is detached; the rest needs isAdded because this
		// runs from async callbacks.
		formatTitle();
		if (isAdded() && mFileItemAdapter != null) {
			onLoadOver();
			mFileItemAdapter.updateAdapter(mFileListData);
			showEmptyView(mFileListData.size() == 0);
			if (loadMoreFlag == true) {

			} else {
				loadMoreFlag = false;
			}
			// Runs on every update, so a non-empty list is always in check mode and pull-refresh
			// is turned off.
			checkAction();
			checkFooter(total);
		}
	}

	/**
	 * 分享选中的文件
	 */
	private void shareFileItem() {
		if (!checkInternet()) {
			return;
		}
		// Seconds since the epoch as text; the same value goes into the signed map and the posted
		// params so that the signature matches.
		String time = (System.currentTimeMillis() / 1000) + "";

		final String token = LoginUtils.getInstance().getSSoTk();
		// The map exists only to compute _sign through signForParamsMd5 and must carry the same
		// keys and values as the posted params; a change to one needs the same change to the
		// other.
		Map<String, String> map = new HashMap<String, String>();
		map.put("sso_tk", token);
		map.put("l_uid", f_uid);
		map.put("pid", mCurrentPid);
		map.put("platform", "android");
		map.put("fids", mFileItemAdapter.getDelFid());
		map.put("_time", time);
		RequestParams params = new RequestParams();
		params.put("sso_tk", token);
		params.put("l_uid", f_uid);
		params.put("pid", mCurrentPid);
		params.put("platform", "android");
		params.put("fids", mFileItemAdapter.getDelFid());
		params.put("_time", time);
		params.put("_sign", LetvSign.signForParamsMd5(map, getActivity()));
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(AppConstants.SHAREINFO_CREATE_URL, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						JSONObject response = null;
						try {
							// A parse failure leaves response null, which is shown as a data
							// error.
							response = new JSONObject(new String(responseBody));
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						hideProgressBar();
						if (response == null) {
							ToastUtils.showShort(R.string.data_error);
							return;
						}
						// Only errorCode 0 counts as success; any other code shows the server's
						// message.
						int mErrorCode = response.optInt("errorCode");
						if (mErrorCode == 0) {
							// 获取返回数据，保存分享记录
							JSONObject data = response.optJSONObject("data");
							if (data != null) {
								total = data.optInt("total");
								JSONArray mListData = data.optJSONArray("list");
								String tname = "";
								if (mListData != null) {
									for (int i = 0; i < mListData.length(); i++) {
										// 创建分享记录并存入数据库
										ShareFileItem mShareFileItem = new ShareFileItem(
												mListData.optJSONObject(i));
										// Fills the record's user fields from the whole response,
										// outside its own list entry.
										mShareFileItem.optUser(response,
												mShareFileItem);
										// Ends as the last record's t_name, sent as the chat
										// title; with an empty or missing list it stays "".
										tname = mShareFileItem.getT_name();
										// An existing record is updated, otherwise it is inserted,
										// so repeated shares do not duplicate rows.
										if (ShareMessageDatebaseUtils
												.isShareFileItemExist(dao,
														mShareFileItem)) {
											ShareMessageDatebaseUtils.updateItem(
													dao, mShareFileItem);
										} else {
											ShareMessageDatebaseUtils
													.insertOrReplaceItem(dao,
															mShareFileItem);
										}
									}
								}
								if (getActivity() != null) {
									getActivity().finish();
								}
								if (startActivity) {
									Intent intent = new Intent(
											getActivity(),
											ShareMessageChatActivity.class);
									intent.putExtra("f_uid", f_uid);
									intent.putExtra("f_name", tname);
									startActivity(intent);

									// Posts "closeDetailActivity" after opening the chat; the
									// other branch posts "sharefileok" instead.
									DiskApplication
											.getInstance()
											.getBus()
											.post("closeDetailActivity");
								} else {
									DiskApplication
											.getInstance()
											.getBus()
											.post("sharefileok");
								}

							} else {
								ToastUtils.showShort(R.string.data_error);
							}
						} else {
							ToastUtils.showLong(response.optString("message"));
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// On transport failure the progress bar is hidden and the current list is
						// redrawn.
						hideProgressBar();
						updateUI();
					}

				});
		// Shown on the host activity; the handlers above hide it through hideProgressBar.
		mMainActivity.showProgressBar();
	}

	/**
	 * Handles one listing page: tag 0 replaces mFileListData and writes the cache, tag 1 appends a
	 * loadMore page.
	 */
	private class ListResponseListener implements Response.Listener<JSONObject> {

		/**
		 * 0:列表 1:加载更多
		 */
		private int tag = 0;

		public ListResponseListener(int tag) {
			this.tag = tag;
		}

		@Override
		public void onResponse(JSONObject response) {
			if (tag == 0) {
				mFileListData.clear();
			}
			int mErrorCode = response.optInt("errorCode");
			if (mErrorCode == 0) {
				// 获取返回数据，更新视图并缓存文件列表
				JSONObject data = response.optJSONObject("data");
				if (data != null) {
					total = data.optInt("total");
					JSONArray mListData = data.optJSONArray("list");
					JSONArray mPathData = data.optJSONArray("path");
					// The first path entry's fid is stored as the root id, then checkRootID is
					// applied to the current id again.
					if (mPathData != null && mPathData.length() > 0) {
						String rootID = mPathData.optJSONObject(0).optString(
								"fid");
						SharedPreferencesHelper.commitROOTPID(rootID);

						mCurrentPid = Tools.checkRootID(mCurrentPid);
					}
					// Each entry becomes a FileItem tagged with the current folder as parent, the
					// share flag and the logged-in uid.
					for (int i = 0; i < mListData.length(); i++) {
						// 创建新的文件节点
						JSONObject mJFileItem = mListData.optJSONObject(i);
						FileItem mFileItem = new FileItem();
						mFileItem.getFileItem(mJFileItem);
						mFileItem.setParentId(mCurrentPid);
						mFileItem.setIsShare(true);
						mFileItem
								.setUserID(LoginUtils.getInstance().getUID());
						mFileListData.add(mFileItem);
					}
					// Only first pages are cached, so the cache never mixes pages.
					if (tag == 0) {
						FileTable.insertCacheBulk(getActivity(), mListData,
								mCurrentPid + "w");
					}
					hideProgressBar();
					updateUI();
				} else {
					ToastUtils.showShort(R.string.data_error);
				}
			} else {
				// Non-zero codes are passed to ErrorCodeManager for handling.
				ErrorCodeManager.httpResponseManage(getActivity(), mErrorCode,
						7);
			}
		}

	}

	/**
	 * 加载更多
	 */
	private void loadMore() {
		// Example: total 60 and 25 items shown requests page 2; at 50 shown, page 3; at 60 shown,
		// nothing more is requested.
		if (mFileItemAdapter.getCount() < total) {
			Map<String, String> params = LetvSign.commonParams(getActivity());
			page++;
			params.put("pid", mCurrentPid);
			params.put("page", page + "");
			params.put("limit", "25");
			params.put("by", "fname");
			params.put("order", "asc");

			String mListUrl = AppConstants.DISK_LIST_URL + "?"
					+ LetvSign.signForParams(params, getActivity());
			JsonObjectRequest mListRequest = new JsonObjectRequest(0, mListUrl,
					null, new ListResponseListener(1), errorListener);
			DiskApplication.getInstance().addToRequestQueue(mListRequest);
		}
	}

	private void onLoadOver() {
		// Ends both the pull-refresh and load-more indicators, whichever one is running.
		mFileListView.stopRefresh();
		mFileListView.stopLoadMore();
		mFileListView.setRefreshTime(getResources().getString(
				R.string.refresh_time_tips));
	}

	/**
	 * 根据文件列表总数及当前显示数 设置加载选项
	 * 
	 * @param totalCount
	 */
	private void checkFooter(int totalCount) {
		// Load-more also needs the network, so it is turned off when offline even if items remain.
		if (mFileItemAdapter != null
				&& mFileItemAdapter.getCount() < totalCount
				&& checkInternet()) {
			mFileListView
					.setPullLoadEnable(true, mFileItemAdapter.getAdapterData());
		} else {
			mFileListView
					.setPullLoadEnable(false, mFileItemAdapter.getAdapterData());
		}
	}

	/**
	 * 错误时监听
	 */
	public final Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			// Any request error hides the progress bar and redraws current data; only timeouts
			// show a toast, and only while attached.
			hideProgressBar();
			updateUI();
			if (error instanceof TimeoutError) {
				if (getActivity() != null) {
					ToastUtils.showLong(R.string.net_work_timeout_error);
				}
			}
		}
	};

	/**
	 * 转发消息处理
	 */
	private Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only RENEW is handled; other codes are ignored.
			switch (msg.what) {
			case RENEW:
				buildDummyData();
				break;
			}
		}

	};

	@Override
	public void onRefresh() {
		// Runs the blacklisted-user check, then reloads page 1.
		LoginUtils.getInstance().checkBlackUser(mMainActivity);
		buildDummyData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.moreDeleteButton:
			// Sharing needs at least one checked item.
			if (mFileItemAdapter.getCheckedItemCount() == 0) {
				ToastUtils.showShort("请选择文件");
				return;
			}
			shareFileItem();
			break;
		case R.id.left_img:
			onBack(this);
			break;
		case R.id.left_txt:
			selectAll();
			break;
		case R.id.right_img:
			checkAction();
			break;
		}
	}

	/**
	 * Item全选或全不选
	 */
	private void selectAll() {
		AnalyticsUtils.getInstance().onEvent(mMainActivity, "bzhuyedianjiquanxuan");
		// Toggles: when every item is checked all are cleared, otherwise all are checked.
		if (mFileItemAdapter.getCheckedItemCount() == mFileItemAdapter
				.getCount()) {
			mFileItemAdapter.disSelectAll();
		} else {
			mFileItemAdapter.selectAll();
		}
	}

	/**
	 * 是否显示 显示空白页
	 * 
	 * @param show
	 */
	private void showEmptyView(boolean show) {
		if (emptyView2 != null) {
			emptyView2.setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * 当按返回键时
	 */
	@Override
	public boolean onBack(BaseFragment fragment) {
		boolean flag = false;
		mFileItemAdapter.onCancelCheckMode();
		if (fragment instanceof FileSelectFragment) {
			if (mBackStack.isEmpty() && mBackStack.size() == 0) {
				mFileListView.setPullRefreshEnable(true);
			}
			// With one entry left, popping returns to the starting folder, so the title becomes
			// clickable again.
			if (!mBackStack.isEmpty() && mBackStack.size() == 1) {
				titleNameText.setClickable(true);
				mFileListView.setPullRefreshEnable(true);
			}
			// Pops and reloads the parent; with an empty stack the host activity is finished
			// instead.
			if (!mBackStack.isEmpty() && getActivity() != null) {
				HashMap<String, String> backInfo = mBackStack.pop();
				mCurrentPid = backInfo.get("pid");
				mCurrentPname = backInfo.get("pname");
				buildDummyData();

			} else if (mBackStack.isEmpty()) {
				mMainActivity.finish();
			}
		}
		// Always returns false.
		return flag;
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onPause() {
		super.onPause();
		AnalyticsUtils.getInstance().onPageEnd("ReceiveFragment");
		hideProgressBar();
	}

	@Override
	public void notifySelectedStateChanged(int mCount) {
		selecedCount = mCount;
		formatTitle();
		// Grey confirm text for no selection, blue for one or more.
		if (mCount == 0) {
			delBtn.setTextColor(getActivity().getResources().getColor(
					R.color.lecloud_FFC3C3C3));
		} else {
			delBtn.setTextColor(getActivity().getResources()
					.getColor(R.color.cpb_blue));
		}
	}

	/**
	 * 格式化标题
	 */
	private void formatTitle() {
		titleNameText.setText(mCurrentPname);
	}

	private int selecedCount = 0;

	/**
	 * 开启多选
	 */
	private void checkAction() {
		AnalyticsUtils.getInstance().onEvent(mMainActivity, "bzhuyedianjiduoxuan");
		// Check mode is entered only when the list has items; it shows the bottom bar, makes every
		// item checkable and disables pull-refresh.
		if (mFileItemAdapter.getCount() != 0) {
			menumorecheck.setVisibility(View.VISIBLE);
			mFileItemAdapter.allItemCheckable(-1, true);
			mFileListView.setPullRefreshEnable(false);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	/**
	 * 保存状态
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The same Bundle is later handed to the adapter's constructor in onCreateView.
		mFileItemAdapter.save(outState);
	}

	/**
	 * 是否正在多选
	 */
	public boolean isComeCheckFlag() {
		// Multi-select counts as active exactly while the bottom bar is shown.
		return menumorecheck.isShown();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onLoadMore() {
		loadMore();
		// The flag is set after the request is queued.
		loadMoreFlag = true;
	}

	@Override
	public void onStartMove() {
		// Hides the empty view as soon as the list starts moving.
		showEmptyView(false);
	}
}
