/*
 * Lists the user's shared files. Each one can be shared again to a third-party platform or
 * unshared while in multi-select mode. onCreate builds the adapter with a click callback that
 * stores the tapped item's fields and toggles a bottom share popup. buildDummyData then either
 * fetches the list over the network or, when offline, reads the cached copy from FileShareTable;
 * both paths end in updateUI. checkAction enters selection mode and cancelOrBackButton leaves it.
 * The adapter reports checked counts back through notifySelectedStateChanged, and mHandler, which
 * is handed to the adapter, resets and refreshes the screen when it receives DEL_SHAREMANAGER.
 */
package com.letv.cloud.disk.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.letv.cloud.commonlibs.umeng.AnalyticsUtils;
import com.letv.cloud.commonlibs.utils.ToastUtils;
import com.letv.cloud.disk.DiskApplication;
import com.letv.cloud.disk.R;
import com.letv.cloud.disk.adapter.ShareManagerAdapter;
import com.letv.cloud.disk.constants.AppConstants;
import com.letv.cloud.disk.constants.ErrorCodeManager;
import com.letv.cloud.disk.database.FileShareTable;
import com.letv.cloud.disk.database.ShareItem;
import com.letv.cloud.disk.listener.ViewOnClickListener;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.letv.cloud.disk.network.toolbox.JsonObjectRequest;
import com.letv.cloud.disk.uitls.LetvSign;
import com.letv.cloud.disk.uitls.SharedPreferencesHelper;
import com.letv.cloud.disk.uitls.SharedTerraceHelper;
import com.letv.cloud.disk.uitls.Tools;
import com.letv.cloud.disk.view.cloudview.CloudShareView;
import com.letv.cloud.disk.view.mclistview.SelectedStateChanged;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.constant.WBConstants;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShareManagerActivity extends BaseActivity implements SelectedStateChanged, View.OnClickListener, CloudShareView.ActionOnClickShareListener, IWeiboHandler.Response {

	/**
	 * Message code that mHandler answers by leaving selection mode and redrawing the list; it is
	 * public, so code outside this class can post it.
	 */
	public static final int DEL_SHAREMANAGER = 1;
	private PopupWindow mPopupWindowShare;
	/**
	 * True only between checkAction and cancelOrBackButton; onBackPressed uses it to leave
	 * selection mode instead of closing the screen.
	 */
	public boolean isSelect;
	/**
	 * Latest checked count reported by the adapter, read by formatSelectCountTitle.
	 */
	int selecedCount;
	private ListView mListView;
	private ShareManagerAdapter mShareManagerAdapter;
	/**
	 * fid through sname hold the item last tapped in the adapter callback; onActionShareItemClick
	 * reads fid once a platform is chosen.
	 */
	private String fid;
	private String content;
	private String shareUrl;
	private String category;
	private String sname;
	private CloudShareView shareView;
	/**
	 * Backing list for the screen, refilled by the list response or replaced by the cached table
	 * rows in buildDummyData.
	 */
	private ArrayList<ShareItem> mFileList = new ArrayList<ShareItem>();
	private LinearLayout mImageContainerLayout = null;
	/**
	 * Bottom action bar; its visibility also serves as the selection-mode test in isComeCheckFlag.
	 */
	private View menumorecheck;
	private SharedTerraceHelper shareTerraceHelper;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_share_manager);
		initView();
		shareTerraceHelper = new SharedTerraceHelper(this);
		// The callback's params are positional: content, share URL, category and name, so at least
		// four values are read. Tapping an item while the popup is open only closes it.
		mShareManagerAdapter = new ShareManagerAdapter(savedInstanceState, this, mFileList, mHandler, shareTerraceHelper, new ViewOnClickListener() {
			@Override
			public void onClickCallBack(String id, String... params) {
				if (checkInternet()) {
					fid = id;
					content = params[0];
					shareUrl = params[1];
					category = params[2];
					sname = params[3];
					if(mPopupWindowShare.isShowing()){
						mPopupWindowShare.dismiss();
					}else{
						mPopupWindowShare.showAtLocation(mListView, Gravity.BOTTOM, 0, 0);
					}
				}
			}
		});
		// updateUI passes this field to updateAdapter on every refresh, so the adapter always
		// receives whichever list the field holds at that moment.
		mFileList = new ArrayList<ShareItem>();
		mListView.setAdapter(mShareManagerAdapter);
		mShareManagerAdapter.setAdapterView(mListView);
		mShareManagerAdapter.setSelectedStateChanged(this);
		buildDummyData();
		// shareView has to exist before initSharePopupWindow wraps it, and the item callback
		// dereferences mPopupWindowShare, so both are ready before any tap.
		initShareMenuView();
		initSharePopupWindow(shareView);
	}

	private void initView() {
		initTitleView();
		menumorecheck = findViewById(R.id.lecloud_bottom_disk);
		mListView = (ListView) findViewById(R.id.share_browse_list);
		findViewById(R.id.shareTitleButton).setVisibility(View.GONE);
		findViewById(R.id.cloudDownloadTitleButton).setVisibility(View.GONE);
		findViewById(R.id.moreMoveButton).setVisibility(View.GONE);
		// The delete button is relabelled in red as the cancel-sharing action; onClick routes it
		// to the confirm dialog.
		TextView delBtn = (TextView) findViewById(R.id.moreDeleteButton);
		delBtn.setOnClickListener(this);
		delBtn.setText("取消分享");
		delBtn.setTextColor(Color.RED);
		mImageContainerLayout = (LinearLayout) findViewById(R.id.images_picker_layout);
	}

	@Override
	public void initTitleView() {
		super.initTitleView();
		titleNameText.setText("分享管理");
		checkBtn.setVisibility(View.VISIBLE);
		selectAllBtn.setOnClickListener(this);
		checkBtn.setOnClickListener(this);
		selectAllBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
	}

	private void initShareMenuView() {

		shareView = new CloudShareView(this, this);

	}

	public void initSharePopupWindow(View view) {
		mPopupWindowShare = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mPopupWindowShare.setAnimationStyle(R.style.AnimationFade);
		// A background drawable is set so that touches outside the popup can dismiss it.
		mPopupWindowShare.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindowShare.setFocusable(true);
		mPopupWindowShare.setOutsideTouchable(true);
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case DEL_SHAREMANAGER:
				// Selection mode is closed first, then the list and empty view are redrawn from
				// mFileList.
				cancelOrBackButton();
				updateUI();
			}
		}
	};

	@Override
	public void onActionShareItemClick(String clickFlag) {
		if (checkInternet()) {
			// Records under the key choosethirdparty that a third-party share was chosen.
			SharedPreferences.Editor edit = SharedPreferencesHelper.getEditor();
			edit.putBoolean("choosethirdparty", true);
			edit.commit();
			// Music items sent to either of the two listed tags take the dedicated music path;
			// every other combination goes to the generic doShare with 0.
			if (("LeCloudShareWxFriendTag".equals(clickFlag) || "LeCloudShareWxFriendQuanTag".equals(clickFlag)) && "MUS".equals(shareView.getShareMedia())) {
				shareTerraceHelper.doShareWeiXinMusic(fid, clickFlag);
			} else {
				shareTerraceHelper.doShare(fid, clickFlag, 0);
			}
			// Selection mode is reset only when the popup was actually showing.
			if(mPopupWindowShare.isShowing()){
				mPopupWindowShare.dismiss();
				cancelOrBackButton();
			}
		}
	}

	final Response.Listener<JSONObject> mListResponseListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			// A missing errorCode defaults to -1 and is handled like any other nonzero code.
			int errorCode = response.optInt("errorCode", -1);
			hideProgressBar();

			if (errorCode == 0) {
				JSONObject data = response.optJSONObject("data");
				JSONArray mListData = null;
				if (data != null) {
					mListData = data.optJSONArray("list");
				}
				// 解析分享列表
				if (mListData != null && mListData.length() > 0) {
					for (int i = 0; i < mListData.length(); i++) {
						JSONObject mJShareItem = mListData.optJSONObject(i);
						ShareItem mShareItem = new ShareItem();
						mShareItem.getShareItem(mJShareItem);
						// Items are appended; buildDummyData cleared the list before queuing the
						// request, so one response fills it from empty.
						mFileList.add(mShareItem);
					}

				}
				// 清空数据库中的分享记录后重新写入
				FileShareTable.clearFile(ShareManagerActivity.this);
				// The cache is wiped even when the reply has no items, so an empty server list
				// also empties the offline copy.
				if (mFileList.size() > 0) {
					FileShareTable.insertBulk(ShareManagerActivity.this, mFileList);
				}
				updateUI();
			} else {
				// Nonzero codes leave the list and the UI as they were, and are passed to
				// ErrorCodeManager with a fixed context value.
				ErrorCodeManager.httpResponseManage(ShareManagerActivity.this, errorCode, 14);
			}
		}
	};

	final Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			// Only the progress bar is hidden; no updateUI call follows, so the list area is not
			// redrawn.
			hideProgressBar();
		}
	};

	@Override
	public boolean checkInternet() {
		// When offline it shows a toast and hides the progress bar as side effects, so callers
		// only need the boolean.
		boolean result = true;
		if (!Tools.hasInternet(this)) {
			ToastUtils.showShort(R.string.network_error);
			hideProgressBar();
			result = false;
		}
		return result;
	}

	public void buildDummyData() {
		mFileList.clear();
		// 没网络直接显示之前的数据
		if (!checkInternet()) {
			// Offline, the rows saved by the last successful fetch replace the list.
			mFileList = FileShareTable.getFileList(this);
			updateUI();
		} else {
			Map<String, String> params = LetvSign.commonParams(this);
			// The signed common parameters form the query string of a GET request.
			String mShareListUrl = AppConstants.DISK_SHARE_LIST_URL + "?" + LetvSign.signForParams(params, this);

			// 0 = GET
			JsonObjectRequest mListRequest = new JsonObjectRequest(0, mShareListUrl, null, mListResponseListener, errorListener);

			DiskApplication.getInstance().addToRequestQueue(mListRequest);

			// Either listener hides this again.
			showProgressBar();
		}

	}

	final Response.Listener<JSONObject> mMoveIndexResponseListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			hideProgressBar();

			String res = response.optString("res");
			if ("ok".equals(res)) {
				finish();
			}

		}
	};

	private void updateUI() {
		// Both the empty view and the select button follow the list size.
		showEmptyView(mFileList.size() == 0);
		mShareManagerAdapter.updateAdapter(mFileList);
		if(mShareManagerAdapter.getCount()>0){
			checkBtn.setVisibility(View.VISIBLE);
		}else{
			checkBtn.setVisibility(View.GONE);
		}
	}

	private void showEmptyView(boolean flag) {
		// Does nothing if the layout has no empty_view.
		View emptyView = findViewById(R.id.empty_view);
		if (emptyView != null) {
			emptyView.setVisibility(flag ? View.VISIBLE : View.GONE);
			TextView noFileText = (TextView) emptyView.findViewById(R.id.no_file_txt);
			noFileText.setText(R.string.no_file);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.right_img:
			checkAction();
			break;
		case R.id.right_txt:
			cancelOrBackButton();
			break;
		case R.id.left_txt:
			selectAll();
			break;
		case R.id.moreDeleteButton:
			// The dialog opens only when at least one item is checked; otherwise a toast asks the
			// user to pick one.
			if (mShareManagerAdapter.getCheckedItemCount() == 0) {
				ToastUtils.showShort("至少选中一项");
			} else {
				showDeleteDialog();
			}
			break;
		default:
			break;
		}

	}

	/**
	 * When confirm is pressed it checks the count again, then asks the adapter to delete the
	 * checked shares.
	 */
	private class mFileDeleteListener implements DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (mShareManagerAdapter.getCheckedItemCount() > 0) {
				mShareManagerAdapter.delShareItem();
			} else {
				ToastUtils.showShort(R.string.tv_file_checked);
			}
		}
	}

	private void showDeleteDialog() {
		new AlertDialog.Builder(this).setTitle("取消分享").setMessage("确认取消分享吗?").setNegativeButton(getString(R.string.cancel_btn_text), null).setPositiveButton(getString(R.string.confirm_btn_text), new mFileDeleteListener()).show();
	}

	@Override
	public void onBackPressed() {
		if (isSelect) {
			cancelOrBackButton();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Needs at least one item. It swaps the title-bar buttons, shows the bottom bar and makes
	 * every item checkable through allItemCheckable(-1L, true).
	 */
	private void checkAction() {
		if (mShareManagerAdapter.getCount() == 0) {
			ToastUtils.showShort(R.string.none_share_file);
			return;
		}
		isSelect = true;
		titleNameText.setText(R.string.lecloud_check_pro);
		backBtn.setVisibility(View.GONE);
		checkBtn.setVisibility(View.GONE);
		cancelBtn.setVisibility(View.VISIBLE);
		selectAllBtn.setVisibility(View.VISIBLE);
		menumorecheck.setVisibility(View.VISIBLE);
		mShareManagerAdapter.allItemCheckable(-1L, true);
	}


	/**
	 * Reverses checkAction; it also runs after a share or a deletion, so the screen returns to
	 * browsing.
	 */
	public void cancelOrBackButton() {

		isSelect = false;
		titleNameText.setText("分享管理");
		backBtn.setVisibility(View.VISIBLE);
		checkBtn.setVisibility(View.VISIBLE);
		cancelBtn.setVisibility(View.GONE);
		selectAllBtn.setVisibility(View.GONE);
		menumorecheck.setVisibility(View.GONE);
		mShareManagerAdapter.onCancelCheck();
	}


	/**
	 * Toggles the selection: if every item is checked it unchecks all, otherwise it checks all.
	 */
	private void selectAll() {
		if (mShareManagerAdapter.getCheckedItemCount() == mShareManagerAdapter.getCount()) {
			mShareManagerAdapter.disSelectAll();
		} else {
			mShareManagerAdapter.selectAll();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		AnalyticsUtils.getInstance().onPageStart("ShareManagerActivity");
		openLockPattern();
	}

	@Override
	public void onPause() {
		super.onPause();
		AnalyticsUtils.getInstance().onPageEnd("ShareManagerActivity");
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every activity result is forwarded to the share helper.
		shareTerraceHelper.ssoHandlerCall(requestCode, resultCode, data);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The helper receives the new intent together with this activity as the
		// IWeiboHandler.Response.
		shareTerraceHelper.onWeiBoCall(intent, this);
	}

	@Override
	public void onResponse(BaseResponse baseResp) {
		// Any other error code shows nothing.
		switch (baseResp.errCode) {
		case WBConstants.ErrorCode.ERR_OK:
			Toast.makeText(this, "分享成功", Toast.LENGTH_LONG).show();
			break;
		case WBConstants.ErrorCode.ERR_CANCEL:
			Toast.makeText(this, "分享取消", Toast.LENGTH_LONG).show();
			break;
		case WBConstants.ErrorCode.ERR_FAIL:
			Toast.makeText(this, "分享失败", Toast.LENGTH_LONG).show();
			break;
		}
	}

	/**
	 * 取消弹出菜单
	 */
	@Override
	public void onShareCancelClick() {
		if (mPopupWindowShare.isShowing()) {
			mPopupWindowShare.dismiss();
		}
	}

	@Override
	public void notifySelectedStateChanged(int mCount) {
		selecedCount = mCount;
		formatTitle();
	}

	public boolean isComeCheckFlag() {
		// isShown is true only when the bar and all its ancestors are visible, so this reflects
		// selection mode while the screen is displayed.
		return menumorecheck.isShown();
	}

	private void formatTitle() {
		if (isComeCheckFlag()) {
			formatSelectCountTitle();
		} else {
			titleNameText.setText("分享管理");
		}
	}

	private void formatSelectCountTitle() {
		// For example, 0 shows the prompt string, 5 shows the count, and 999 or more shows the
		// capped 999+ text.
		if (selecedCount == 0) {
			titleNameText.setText(R.string.lecloud_check_pro);
		} else if (selecedCount < 999) {
			titleNameText.setText("已选择" + selecedCount + "个文件");
		} else {
			titleNameText.setText("已选择999+个文件");
		}
		// The button label compares the checked count with the adapter size, so the same button
		// then unselects or selects all in selectAll.
		if (selecedCount == mShareManagerAdapter.getCount()) {
			selectAllBtn.setText("取消全选");
		} else {
			selectAllBtn.setText("全选");
		}
	}

}
