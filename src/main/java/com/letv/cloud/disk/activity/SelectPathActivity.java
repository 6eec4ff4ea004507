/*
 * Lets the user browse folders on the cloud disk and pick one as a destination, returning its id
 * and name to the caller as the activity result. Opening a folder (onDirFile) pushes the current
 * pid and name onto mBackStack and calls fillData, which sends a signed listing request;
 * ListResponseListener then refills mFileListData and the adapter. Back pops that stack, and once
 * it is empty the activity finishes with the pid and name it was opened with. The stack is seeded
 * from the application-wide saved path stack, or else from the application back stack, and
 * confirmPath or a successful folder creation stores it back.
 */
package com.letv.cloud.disk.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.letv.cloud.commonlibs.umeng.AnalyticsUtils;
import com.letv.cloud.commonlibs.utils.ToastUtils;
import com.letv.cloud.disk.DiskApplication;
import com.letv.cloud.disk.R;
import com.letv.cloud.disk.adapter.DiskSelectPathAdapter;
import com.letv.cloud.disk.constants.AppConstants;
import com.letv.cloud.disk.constants.ErrorCodeManager;
import com.letv.cloud.disk.database.FileItem;
import com.letv.cloud.disk.dialog.ConfirmDialog;
import com.letv.cloud.disk.listener.ButtonOnClickListener;
import com.letv.cloud.disk.listener.ViewSerialOnClickListener;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.letv.cloud.disk.network.toolbox.JsonObjectRequest;
import com.letv.cloud.disk.uitls.LetvSign;
import com.letv.cloud.disk.uitls.LoginUtils;
import com.letv.cloud.disk.uitls.SharedPreferencesHelper;
import com.letv.cloud.disk.uitls.Tools;
import com.letv.cloud.disk.view.XListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectPathActivity extends BaseActivity implements
		View.OnClickListener {

	private XListView mFileListView;
	private Context mContext;
	private TextView newFolderBtn, confirmPathBtn;
	private View emptyView2;
	/**
	 * pid is the folder currently listed and changes while browsing; oldPid keeps the folder
	 * passed in, returned when the user cancels or backs out.
	 */
	private String pid,oldPid;
	private String titleName, oldName;
	private DiskSelectPathAdapter mFileItemAdapter;
	private ArrayList<FileItem> mFileListData = new ArrayList<FileItem>();
	public static final String KEY_CURRENT_ID = "KEY_CURRENT_ID";
	public static final String KEY_CURRENT_NAME = "KEY_CURRENT_NAME";
	private ProgressBar mProgressBar;
	private boolean isSettingHide;
	private String mCurrentPname = AppConstants.TITLES[0];
	/**
	 * Each entry holds the "pid" and "pname" of a folder left by descending, so popping restores
	 * both id and title.
	 */
	private Stack<HashMap<String, String>> mBackStack = new Stack<HashMap<String, String>>();
	public String CurrentPidNew = SharedPreferencesHelper.getROOTPID();
	
	/**
	 * Read during field initialisation, before onCreate; it is only a fallback seed when no saved
	 * path stack exists.
	 */
	private Stack<HashMap<String, String>> mOldStack = DiskApplication
	.getInstance().getmBackStack();

	@Override
	public void onBackPressed() {
		// onBack is false only when the stack is empty; backing out from the top then returns the
		// original folder, so the caller's selection is unchanged.
		if (!onBack()) {
			Intent intent = new Intent();
			intent.putExtra(KEY_CURRENT_ID, oldPid);
			intent.putExtra(KEY_CURRENT_NAME, oldName);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	public boolean onBack() {
		boolean flag = false;
		if (!mBackStack.isEmpty()) {
			HashMap<String, String> backInfo = mBackStack.pop();
			pid = backInfo.get("pid");
			mCurrentPname = backInfo.get("pname");
			titleNameText.setText(mCurrentPname);
			fillData();
			flag = true;
		}
		return flag;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_path);
		// The caller must supply extras with "name" and "pid", or getExtras() returns null here.
		titleName = getIntent().getExtras().getString("name");
		pid = getIntent().getExtras().getString("pid");
		mContext = this;
		
		// Cloning gives this activity its own stack, so pushes and pops while browsing do not
		// alter the stored one until it is handed back.
		if(DiskApplication.getInstance().getmBackStackPath()!=null){
			mBackStack = (Stack<HashMap<String, String>>)DiskApplication.getInstance().getmBackStackPath().clone();
		}else{
			mBackStack = (Stack<HashMap<String, String>>) mOldStack.clone();
		}
		
		initView();
		// initView already used titleName for the title; the originals are kept here for cancel
		// and back-out results.
		oldName = titleName;
		oldPid = pid;
		mCurrentPname = titleName;
		fillData();
	}

	private void initView() {
		initTitleView();
		emptyView2 = findViewById(R.id.empty_view);
		newFolderBtn = (TextView) findViewById(R.id.new_folder_btn);
		confirmPathBtn = (TextView) findViewById(R.id.confirm_path_btn);
		mFileListView = (XListView) findViewById(R.id.file_path_disk_list);

		mFileItemAdapter = new DiskSelectPathAdapter(mContext, mFileListData,
				new ViewSerialOnClickListener<FileItem>() {
					@Override
					public void onClickCallBack(FileItem entity, int... param) {
						onDirFile(entity);
						}
				});

		// Pull-to-refresh and paging are off because a folder's entries arrive in one request.
		mFileListView.setPullRefreshEnable(false);
		mFileListView.setPullLoadEnable(false,0);
		mFileListView.setAdapter(mFileItemAdapter);
		newFolderBtn.setOnClickListener(this);
		confirmPathBtn.setOnClickListener(this);
	}

	@Override
	public void initTitleView() {
		super.initTitleView();
		titleNameText.setText(titleName);
		cancelBtn.setVisibility(View.VISIBLE);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.putExtra(KEY_CURRENT_ID, oldPid);
				intent.putExtra(KEY_CURRENT_NAME, oldName);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onBackPressed();
				}
		});
	}

	/**
	 * 加载列表数据
	 */
	public void fillData() {
		pid = Tools.checkRootID(pid);
		String isHide;
		isSettingHide = SharedPreferencesHelper.getSharedPreferences().getBoolean(
				"showhidefile", false);
		// The "showhidefile" preference becomes the is_hide request flag, "1" or "0".
		if (isSettingHide) {
			isHide = "1";
		} else {
			isHide = "0";
		}
		// Offline, no request is sent, so the current list and title stay as they were.
		if (!checkInternet()) {
			return;
		}
		ImageLoader.getInstance().stop();

		String sort = SharedPreferencesHelper.getSharedPreferences().getString(
				"sort", "fname");
		if ("fname".equals(sort)) {
		} else {
		}
		Map<String, String> params = LetvSign.commonParams(this);
		params.put("pid", pid);
		params.put("is_hide", isHide);
		String mListUrl = buildURL(params);
		// Method 0 is a GET in Volley; the listing arrives in ListResponseListener, failures in
		// errorListener.
		JsonObjectRequest mListRequest = new JsonObjectRequest(
				0, mListUrl, null,
				new ListResponseListener(0), errorListener);
		DiskApplication.getInstance().addToRequestQueue(mListRequest);
		showProgressBar();
	}
	
	/**
	 * The common parameters plus pid and is_hide are signed into the query string.
	 */
	private String buildURL(Map<String,String> params){
		String baseUrl = AppConstants.DISK_LIST_DIR_INFO
				+ "?"
				+ LetvSign.signForParams(params, SelectPathActivity.this);
		return baseUrl;
	}
	private void updateUI() {
		
		if (mFileItemAdapter != null) {
			mFileItemAdapter.updateAdapter(mFileListData);
			// An empty folder shows the "no folder" empty view instead of the list.
			showEmptyView(mFileListData.size() == 0);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		AnalyticsUtils.getInstance().onPageStart("SelectPathActivity");
		AnalyticsUtils.getInstance().onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		AnalyticsUtils.getInstance().onPageEnd("SelectPathActivity");
		AnalyticsUtils.getInstance().onPause(this);
		// The bar is hidden on pause, even if a request is still pending.
		hideProgressBar();
	}

	public void onDirFile(FileItem entity) {
		// A null entity, or no network, leaves navigation where it is.
		if(entity==null || !checkInternet()){
			return;
		}
		if (entity.isDir()) {
			// The current folder is pushed before pid and title are replaced, so onBack can return
			// to it.
			HashMap<String, String> backInfo = new HashMap<String, String>();
			backInfo.put("pid", pid);
			backInfo.put("pname", mCurrentPname);
			mBackStack.push(backInfo);
			pid = entity.getId();
			mCurrentPname = entity.getName();
			titleNameText.setText(mCurrentPname);
			fillData();
		} else {
			// Entries that are not folders are opened with the whole adapter list as context.
			Tools.openFile(this, entity, mFileItemAdapter.getAdapterData());
		}
	}

	private void showEmptyView(boolean show) {
		if (emptyView2 != null) {
			emptyView2.setVisibility(show ? View.VISIBLE : View.GONE);
			((TextView) (emptyView2.findViewById(R.id.no_file_txt)))
					.setText(R.string.no_floder);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.new_folder_btn:
			showAddNewFolderDialog();
			break;
		case R.id.confirm_path_btn:
			confirmPath();
			break;
		default:
			break;
		}
	}

	private void showAddNewFolderDialog() {
		new ConfirmDialog(this, R.layout.dialog_cloud_confirm,
				"message", new ButtonOnClickListener() {
					@Override
					public void cancel(Object obj) {
					}
					@Override
					public void ok(String result) {
						addNewFolder(result);
					}
				});
	}
	
	private void addNewFolder(String mName) {
		if (!checkInternet()) {
			return;
		}
		
		// An empty name only shows a toast; no request is sent.
		if (TextUtils.isEmpty(mName)) {
			ToastUtils.showShort(R.string.add_new_folder_error1);
		}else{
			Map<String, String> params = LetvSign.commonParams(this);
			params.put("pid", pid);
			params.put("fname", mName);
			// The new folder is created under the currently listed pid.
			String mAddNewFolderUrl = AppConstants.DISK_ADD_URL + "?" + LetvSign.signForParams(params, this);
			JsonObjectRequest mDeleteIndexRequest = new JsonObjectRequest(0,
					mAddNewFolderUrl, null, new AddNewFolderResponseListener(mName),
					errorListener);
			DiskApplication.getInstance().addToRequestQueue(mDeleteIndexRequest);
			showProgressBar();
		}
	}

	private void confirmPath(){
		Intent intent = new Intent();
		// The chosen folder is simply the one being listed when the button is pressed, with its
		// current title as name.
		CurrentPidNew = pid;
		intent.putExtra(KEY_CURRENT_ID, CurrentPidNew);
		intent.putExtra(KEY_CURRENT_NAME, mCurrentPname);
		setResult(RESULT_OK, intent);
		// Saving the stack lets the next opening start with the same back history.
		DiskApplication.getInstance().setmBackStackPath(mBackStack);
		finish();
	}
	
	public final Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			hideProgressBar();
			// Only timeouts produce a toast; any other error just hides the progress bar.
			if (error instanceof TimeoutError) {
				ToastUtils.showShort(R.string.net_work_timeout_error);
			}
		}
	};

	private class ListResponseListener implements Response.Listener<JSONObject> {
		private int tag;
		
		public ListResponseListener(int tag) {
			this.tag = tag;
		}
		
		@Override
		public void onResponse(JSONObject response) {
			// optInt yields 0 when errorCode is absent, so a response without it is treated as
			// success.
			int mErrorCode=response.optInt("errorCode");
			
			FileItem mFileItem;
			// The old entries are cleared before the error code is checked.
			mFileListData.clear();
			if(mErrorCode == 0){
				JSONArray mJArr=response.optJSONArray("data");
				if(mJArr!=null){
					pid=Tools.checkRootID(pid);
					for (int i = 0; i < mJArr.length(); i++) {
						JSONObject mJFileItem = mJArr.optJSONObject(i);
						mFileItem = new FileItem();
						mFileItem.getFileItem(mJFileItem);
						// Each item records the listed folder as its parent and the logged-in
						// user's id.
						mFileItem.setParentId(pid);
						mFileItem.setUserID(LoginUtils.getInstance().getUID());
						mFileListData.add(mFileItem);
					}
					hideProgressBar();
					updateUI();
				}else{
					hideProgressBar();
					updateUI();
				}
			}else{
				// Non-zero codes go to ErrorCodeManager with 7, the listing context; the list is
				// not redrawn here.
				ErrorCodeManager.httpResponseManage(SelectPathActivity.this, mErrorCode, 7);
			}
		}
	}
	
	class AddNewFolderResponseListener implements Response.Listener<JSONObject> {
		
		private String mName;
		
		public AddNewFolderResponseListener(String mNewName) {
			this.mName = mNewName;
		}
		
		@Override
		public void onResponse(JSONObject response) {
			hideProgressBar();
			JSONObject mData;
			FileItem mFileItem = new FileItem();
			mData = response.optJSONObject("data");
			int mErrorCode = response.optInt("errorCode");
			
			// On success the new folder's fid and fname become the result, and the folder it was
			// created in is pushed. For example, creating B inside A with stack [root] stores
			// [root, A], so the history ends with B's parent.
			if (mErrorCode == 0 && mData != null) {
				Intent intent = new Intent();
				intent.putExtra(KEY_CURRENT_ID, mData.optString("fid"));
				intent.putExtra(KEY_CURRENT_NAME, mData.optString("fname"));
				HashMap<String, String> backInfo = new HashMap<String, String>();
				backInfo.put("pid", pid);
				backInfo.put("pname", mCurrentPname);
				mBackStack.push(backInfo);
				DiskApplication.getInstance().setmBackStackPath(mBackStack);
				setResult(RESULT_OK, intent);
				finish();
			}else{
				// Failure codes, or a missing data object with code 0, go to ErrorCodeManager with
				// 6 and the activity stays open.
				ErrorCodeManager.httpResponseManage(SelectPathActivity.this, mErrorCode, 6);
			}
		}
	}
}
