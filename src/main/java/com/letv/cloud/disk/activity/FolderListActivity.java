/*
 * Lets the user browse the cloud folder tree one directory level at a time, then move files into
 * the folder being shown or create a new subfolder there. Listings come from a signed GET request
 * that asks only for directory entries under mCurrentPid; when offline they are read from the
 * local file table instead. A stack of parent id and name pairs records each step into a
 * subfolder, so back navigation can restore the previous level. The move request goes to the URL
 * and file ids passed in the launching intent's extras, and a successful move flags the disk file
 * fragment for refresh before the activity finishes.
 */
package com.letv.cloud.disk.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.letv.cloud.commonlibs.umeng.AnalyticsUtils;
import com.letv.cloud.commonlibs.utils.ToastUtils;
import com.letv.cloud.disk.DiskApplication;
import com.letv.cloud.disk.R;
import com.letv.cloud.disk.adapter.FolderListAdapter;
import com.letv.cloud.disk.constants.AppConstants;
import com.letv.cloud.disk.constants.ErrorCodeManager;
import com.letv.cloud.disk.database.FileItem;
import com.letv.cloud.disk.database.FileTable;
import com.letv.cloud.disk.dialog.ConfirmDialog;
import com.letv.cloud.disk.fragment.DiskFileFragment;
import com.letv.cloud.disk.listener.ButtonOnClickListener;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.letv.cloud.disk.network.toolbox.JsonObjectPostRequest;
import com.letv.cloud.disk.network.toolbox.JsonObjectRequest;
import com.letv.cloud.disk.uitls.LetvSign;
import com.letv.cloud.disk.uitls.LoginUtils;
import com.letv.cloud.disk.uitls.SharedPreferencesHelper;
import com.letv.cloud.disk.uitls.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONObject;

public class FolderListActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
	private ListView mListView;
	private ArrayList<FileItem> mFileList;
	private FolderListAdapter mFolderListAdapter;
	/**
	 * Each entry holds the "pid" and "pname" of the folder that was showing before the user opened
	 * a subfolder; goback pops one entry per step, and an empty stack means the user is at the
	 * starting folder.
	 */
	private Stack<HashMap<String, String>> mBackStack = new Stack<HashMap<String, String>>();
	/**
	 * Id of the folder currently listed; it starts at the root id from shared preferences and is
	 * the parent for new folders and the destination for moves.
	 */
	private String mCurrentPid = SharedPreferencesHelper.getROOTPID();
	private String mCurrentPname = AppConstants.TITLES[0];
	/**
	 * Move endpoint from the "BASEURL" extra; if it contains "multi", the move is sent as a POST
	 * form, otherwise as a signed GET.
	 */
	private String mBaseUrl;
	/**
	 * File ids to move, passed unchanged as the "fid" parameter.
	 */
	private String fids;
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstancetate) {
		super.onCreate(savedInstancetate);
		setContentView(R.layout.activity_folder_list);
		mContext = this;
		initView();
		mFileList = new ArrayList<FileItem>();
		mFolderListAdapter = new FolderListAdapter(this, mFileList);
		initTitleView();
		mListView.setAdapter(mFolderListAdapter);
		mListView.setOnItemClickListener(this);
		findViewById(R.id.new_folder_btn).setOnClickListener(this);
		findViewById(R.id.move_btn).setOnClickListener(this);
		buildDummyData();

		// The launching intent must carry extras; only moveFileItem reads these two values, so the
		// first listing request does not depend on them.
		mBaseUrl = getIntent().getExtras().getString("BASEURL");
		fids = getIntent().getExtras().getString("FIDS");
	}

	private void initView() {
		mListView = (ListView) findViewById(R.id.folder_list);
	}

	@Override
	public void initTitleView() {
		super.initTitleView();
		titleNameText.setText("文件");
		backBtn.setOnClickListener(this);
	}

	@Override
	public boolean onNavigateUp() {
		goback();
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		item.getItemId();
		goback();
		return true;
	}

	/**
	 * When offline it shows a toast and hides the progress bar; callers treat false as "skip the
	 * network work".
	 */
	@Override
	public boolean checkInternet() {
		if (!Tools.hasInternet(this)) {
			ToastUtils.showShort(R.string.network_error);
			hideProgressBar();
			return false;
		}

		return true;
	}

	/**
	 * Offline, it replaces mFileList with the database's folders for mCurrentPid and redraws at
	 * once. Online, it requests "DIR" entries only, with is_hide "1" when the showhidefile
	 * preference is on, and mListResponseListener fills the list later.
	 */
	public void buildDummyData() {
		if (!checkInternet()) {
			mFileList = FileTable.getFolderListByParentID(this, mCurrentPid);
			updateUI();
		} else {
			Map<String, String> params = LetvSign.commonParams(this);
			boolean isSettingHide = SharedPreferencesHelper.getSharedPreferences().getBoolean("showhidefile", false);
			String isHide = "0";
			if (isSettingHide) {
				isHide = "1";
			} else {
				isHide = "0";
			}
			params.put("pid", mCurrentPid);
			params.put("category", "DIR");
			params.put("is_hide", isHide);
			// The parameter map, with its signature, becomes the query string appended to the list
			// URL.
			String mListUrl = AppConstants.DISK_LIST_URL + "?" + LetvSign.signForParams(params, this);
			JsonObjectRequest mListRequest = new JsonObjectRequest(0, mListUrl, null, mListResponseListener,
			        errorListener);
			DiskApplication.getInstance().addToRequestQueue(mListRequest);
			showProgressBar();
		}
	}

	/**
	 * When errorCode is 0, which is also what optInt returns if the key is absent, the list is
	 * cleared first so the previous folder's entries never remain, and it is rebuilt from
	 * data.list. If data is missing, the list stays empty and the empty view shows; any other code
	 * goes to ErrorCodeManager.
	 */
	final Response.Listener<JSONObject> mListResponseListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			int mErrorCode = response.optInt("errorCode");
			if (mErrorCode == 0) {
				mFileList.clear();
				JSONObject data = response.optJSONObject("data");
				if (data != null) {
					JSONArray mListData = data.optJSONArray("list");
					for (int i = 0; i < mListData.length(); i++) {
						JSONObject mJFileItem = mListData.optJSONObject(i);
						FileItem mFileItem = new FileItem();
						mFileItem.getFileItem(mJFileItem);
						mFileList.add(mFileItem);
					}
				}
				hideProgressBar();
				updateUI();
			} else {
				hideProgressBar();
				ErrorCodeManager.httpResponseManage(FolderListActivity.this, mErrorCode, 7);
			}
		}
	};

	/**
	 * Shared by every request in this activity: only timeouts get a toast, and other failures just
	 * hide the progress bar.
	 */
	final Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			hideProgressBar();
			if (error instanceof TimeoutError) {
				ToastUtils.showShort(R.string.net_work_timeout_error);
			}
		}
	};

	/**
	 * The empty view shows only when the list has no entries; the adapter then receives the
	 * current list.
	 */
	private void updateUI() {
		showEmptyView(mFileList.size() == 0);
		mFolderListAdapter.updateAdapter(mFileList);
	}

	private void showEmptyView(boolean show) {
		View emptyView = findViewById(R.id.empty_view);
		if (emptyView != null) {
			emptyView.setVisibility(show ? View.VISIBLE : View.GONE);
			((TextView) emptyView.findViewById(R.id.no_file_txt)).setText(R.string.no_floder);
		}
	}

	/**
	 * The title takes the tapped item's name whatever its type. For a directory, the current pid
	 * and name are pushed so goback can return here, and then the new folder is loaded.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		FileItem mFileItem = (FileItem) parent.getAdapter().getItem(position);
		titleNameText.setText(mFileItem.getName());
		if (mFileItem.isDir()) {
			HashMap<String, String> backInfo = new HashMap<String, String>();
			backInfo.put("pid", mCurrentPid);
			backInfo.put("pname", mCurrentPname);
			mBackStack.push(backInfo);
			mCurrentPid = mFileItem.getId();
			mCurrentPname = mFileItem.getName();
			buildDummyData();
		}
	}

	@Override
	public void onBackPressed() {
		goback();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.new_folder_btn:
				// Sets the fragment's header flag before the name dialog opens.
				DiskFileFragment.isNeedHeader = true;
				showAddNewFolderDialog();
				break;
			case R.id.move_btn:
				moveFileItem();
				break;
			case R.id.left_img:
				goback();
				break;
			default:
				break;
		}
	}

	/**
	 * The dialog's ok callback passes the entered name to addNewFolder; cancel does nothing.
	 */
	private void showAddNewFolderDialog() {
		new ConfirmDialog(this, R.layout.dialog_cloud_confirm, "message",
		        new ButtonOnClickListener() {
			        @Override
			        public void ok(String obj) {
				        addNewFolder(obj);
			        }

			        @Override
			        public void cancel(Object obj) {
			        }
		        });
	}

	/**
	 * An empty name only shows a toast; otherwise a signed GET creates the folder under
	 * mCurrentPid.
	 */
	private void addNewFolder(String mName) {
		if (!checkInternet()) {
			return;
		} else {
			if (TextUtils.isEmpty(mName)) {
				ToastUtils.showShort(R.string.add_new_folder_error1);
			} else {
				Map<String, String> params = LetvSign.commonParams(this);
				params.put("pid", mCurrentPid);
				params.put("fname", mName);
				String mAddNewFolderUrl = AppConstants.DISK_ADD_URL + "?" + LetvSign.signForParams(params, this);
				JsonObjectRequest mDeleteIndexRequest = new JsonObjectRequest(0, mAddNewFolderUrl, null,
				        new AddNewFolderResponseListener(mName), errorListener);
				DiskApplication.getInstance().addToRequestQueue(mDeleteIndexRequest);
				showProgressBar();
			}
		}
	}

	/**
	 * Keeps the requested name with its request. Success needs errorCode 0 and a data object, and
	 * then the current folder is reloaded so the new folder appears.
	 */
	class AddNewFolderResponseListener implements Response.Listener<JSONObject> {
		private String mName;

		public AddNewFolderResponseListener(String mNewName) {
			mName = mNewName;
		}

		@Override
		public void onResponse(JSONObject response) {
			hideProgressBar();
			JSONObject data = response.optJSONObject("data");
			int mErrorCode = response.optInt("errorCode");
			if (mErrorCode == 0 && data != null) {
				buildDummyData();
			} else {
				ErrorCodeManager.httpResponseManage(FolderListActivity.this, mErrorCode, 6);
			}
		}

	}

	/**
	 * Moves the files in fids into mCurrentPid. If the base URL contains "multi", it posts a form
	 * carrying the session token, app version, channel and platform instead of the signed common
	 * parameters; otherwise it signs fid and pid onto a GET URL.
	 */
	private void moveFileItem() {
		if (!checkInternet()) {
			return;
		} else {
			if (mBaseUrl.contains("multi")) {
				String versionName = Tools.getAPPVersion(FolderListActivity.this);
				String channel = Tools.getChannel(FolderListActivity.this);
				Map<String, String> map = new HashMap<String, String>();
				map.put("sso_tk", LoginUtils.getInstance().getSSoTk());
				map.put("fid", fids);
				map.put("pid", mCurrentPid);
				map.put("version_code", versionName);
				map.put("channel", channel);
				map.put("platform", "android");
				JsonObjectPostRequest mDeleteIndexRequest = new JsonObjectPostRequest(mBaseUrl, map,
				        mMoveIndexResponseListener, errorListener);
				DiskApplication.getInstance().addToRequestQueue(mDeleteIndexRequest);
			} else {
				Map<String, String> params = LetvSign.commonParams(this);
				params.put("fid", fids);
				params.put("pid", mCurrentPid);
				String mMoveUrl = mBaseUrl + "?" + LetvSign.signForParams(params, this);
				JsonObjectRequest mDeleteIndexRequest = new JsonObjectRequest(0, mMoveUrl, null,
				        mMoveIndexResponseListener, errorListener);
				DiskApplication.getInstance().addToRequestQueue(mDeleteIndexRequest);
			}
			showProgressBar();
		}
	}

	/**
	 * On success it sets both fragment flags and closes. On failure it toasts the server's
	 * message, or a default string if the message is empty, then passes the code to
	 * ErrorCodeManager.
	 */
	final Response.Listener<JSONObject> mMoveIndexResponseListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			hideProgressBar();
			int mErrorCode = response.optInt("errorCode");
			if (mErrorCode == 0) {
				DiskFileFragment.isNeedRefresh = true;
				DiskFileFragment.isNeedHeader = true;
				finish();
			} else {
				String message = response.optString("message");
				if (!TextUtils.isEmpty(message)) {
					ToastUtils.showShort(message);
				} else {
					ToastUtils.showShort(R.string.move_error1);
				}
				ErrorCodeManager.httpResponseManage(FolderListActivity.this, mErrorCode, 3);
			}
		}
	};

	/**
	 * Pops one level, restores that folder's name in the title and reloads its listing; with an
	 * empty stack it closes the activity instead. For example, after opening A and then B, two
	 * presses return to A and then to the root, and a third press finishes.
	 */
	private void goback() {
		if (!mBackStack.isEmpty()) {
			HashMap<String, String> backInfo = mBackStack.pop();
			mCurrentPid = backInfo.get("pid");
			mCurrentPname = backInfo.get("pname");
			titleNameText.setText(mCurrentPname);
			buildDummyData();
		} else {
			DiskFileFragment.isNeedHeader = true;
			finish();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		AnalyticsUtils.getInstance().onPageStart("FolderListActivity");
		AnalyticsUtils.getInstance().onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		AnalyticsUtils.getInstance().onPageEnd("FolderListActivity");
		AnalyticsUtils.getInstance().onPause(this);
	}
}
