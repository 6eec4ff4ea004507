/*
 * Shows the user's hidden pictures from the server in a grid and lets them select some to restore
 * (unhide) or delete. onCreate sends one list request, and ListResponseListener fills mList, which
 * the adapter shares. A tap or long press adds items to mSelecteList, which the adapter also
 * shares, and switches the title bar to selection mode. Restore and delete each post the ids from
 * getFids. On success, updateData or deleteData removes those items from mList, sends handler
 * message 2 to leave selection mode, and updates the local file table on a background task. The
 * application-wide hidden list mirrors mList for the full-size viewer.
 */
package com.letv.cloud.disk.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ActionMode;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.letv.cloud.commonlibs.umeng.AnalyticsUtils;
import com.letv.cloud.commonlibs.utils.ToastUtils;
import com.letv.cloud.disk.DiskApplication;
import com.letv.cloud.disk.R;
import com.letv.cloud.disk.adapter.AlbumHideAdapter;
import com.letv.cloud.disk.constants.AppConstants;
import com.letv.cloud.disk.constants.ErrorCodeManager;
import com.letv.cloud.disk.database.FileItem;
import com.letv.cloud.disk.database.FileTable;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.letv.cloud.disk.network.toolbox.JsonObjectPostRequest;
import com.letv.cloud.disk.network.toolbox.JsonObjectRequest;
import com.letv.cloud.disk.uitls.LetvSign;
import com.letv.cloud.disk.uitls.LoginUtils;
import com.letv.cloud.disk.uitls.SharedPreferencesHelper;
import com.letv.cloud.disk.uitls.Tools;
import com.letv.cloud.disk.view.CommonDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AlbumHideManager extends BaseActivity {
	
	private GridView mAlbumList = null;
	/**
	 * Backing list of the grid; the adapter holds this same instance, so changes appear after
	 * notifyDataSetChanged.
	 */
	private List<FileItem> mList = null;
	/**
	 * Items picked in selection mode, all taken from mList and never added twice; contains and
	 * removeAll match them by FileItem.equals.
	 */
	private List<FileItem> mSelecteList = null;
	private AlbumHideAdapter adapter = null;
	private String title = "";
	private String content = "";
	private FrameLayout titleF;
	private LinearLayout titleMutil;
	private ImageView checkMutil;
	private LinearLayout mEmpty = null;
	
	private ActionMode actionMode;
	private Animation animSelected;
	
	/**
	 * Message 2 leaves selection mode: it swaps the title bars back, clears the selection, hides
	 * the checkboxes and shows the empty view when mList is empty. updateData and deleteData send
	 * it after shrinking mList.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 2:
				titleMutil.setVisibility(View.GONE);
				titleF.setVisibility(View.VISIBLE);
				mSelecteList.clear();
				
				if(adapter != null) {
					adapter.hideCheckBox();
				}
				if(mList.isEmpty()) {
					mEmpty.setVisibility(View.VISIBLE);
				} else {
					mEmpty.setVisibility(View.GONE);
				}
				break;
			default:
				break;
			}
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hide_manager);
		initTitle();
		mEmpty = (LinearLayout) findViewById(R.id.empty_view);
		mList = new ArrayList<FileItem>();
		mSelecteList = new ArrayList<FileItem>();
		mAlbumList = (GridView) findViewById(R.id.hide_manager_list);
		adapter = new AlbumHideAdapter(this, mList, mSelecteList);
		mAlbumList.setAdapter(adapter);
		mAlbumList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The tap animation plays in both modes, before the mode is checked.
				animateSelected(view);
				// In selection mode a tap toggles the item. Otherwise the full-size viewer opens
				// at that position, after mList is copied into the application-wide list that it
				// reads. The size check ignores positions past the end of the list.
				if(adapter.isShowCb) {
					if(position < mList.size()) {
						if(mSelecteList.contains(mList.get(position))) {
							mSelecteList.remove(mList.get(position));
						} else {
							mSelecteList.add(mList.get(position));
						}
					}
					adapter.notifyDataSetChanged();
				
				} else {
					Intent intent = new Intent(AlbumHideManager.this, AlbumHideLarger.class);
					DiskApplication.getInstance().getmHideAllList().clear();
					DiskApplication.getInstance().getmHideAllList().addAll(mList);
					intent.putExtra("position", position);
					startActivity(intent);
				}
			}
		});
		mAlbumList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A long press only adds the item, never removes it, then enters selection mode.
				if(position < mList.size()) {
					if(!mSelecteList.contains(mList.get(position))) {
						mSelecteList.add(mList.get(position));
					} 
				}
				titleF.setVisibility(View.GONE);
				titleMutil.setVisibility(View.VISIBLE);
				if(adapter != null) {
					adapter.showLongClickBox();
				}
				return true;
			}
		});
		
		// Asks for page 1 with a limit of Integer.MAX_VALUE, so every item comes back in one page.
		// The sort comes from preferences, defaulting to "fname", and buildURL adds the category.
		// Method 0 is Volley's GET.
		showProgressBar();
		Map<String,String> params = LetvSign.commonParams(this);
		params.put("pid",SharedPreferencesHelper.getROOTPID());
		params.put("page", "1");
		params.put("limit", String.valueOf(Integer.MAX_VALUE));
		params.put("by", SharedPreferencesHelper.getFileListSort("fname"));
		params.put("is_hide", "-1");
		String mListUrl = buildURL(params);
		JsonObjectRequest mListRequest = new JsonObjectRequest(0,
				mListUrl, null, new ListResponseListener(),
				errorListener);
		DiskApplication.getInstance().addToRequestQueue(mListRequest);
		
	}
	/**
	 * Adds the category to the caller's map itself, then signs all the parameters and appends them
	 * to the list URL as the query string.
	 */
	private String buildURL(Map<String,String> params) {
		params.put("category", "PIC");
		return AppConstants.DISK_LIST_URL + "?"
					+ LetvSign.signForParams(params, this);
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mList.clear();
		mSelecteList.clear();
		// Clears the shared application list too, so it does not keep this screen's items after it
		// closes.
		DiskApplication.getInstance().getmHideAllList().clear();
	}
	/**
	 * Shown when the load fails. Only a timeout gets a toast; other errors just hide the progress
	 * bar and update the empty view.
	 */
	Response.ErrorListener errorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			if(mList.isEmpty()) {
				mEmpty.setVisibility(View.VISIBLE);
			} else {
				mEmpty.setVisibility(View.GONE);
			}
			hideProgressBar();
			if (error instanceof TimeoutError) {
				ToastUtils.showShort(R.string.net_work_timeout_error);
			}
		}
	};
	private class ListResponseListener implements Response.Listener<JSONObject>{

		@Override
		public void onResponse(final JSONObject response) {
			hideProgressBar();
			// optInt returns 0 when errorCode is absent, so a response without it counts as
			// success.
			int mErrorCode = response.optInt("errorCode");
			if (mErrorCode == 0) {
				JSONObject data = response.optJSONObject("data");
				if (null != data) {
					JSONArray mListData = data.optJSONArray("list");
					// Appends to mList without clearing it first, tagging each parsed item with
					// the current user id.
					for (int i = 0; i < mListData.length(); i++) {
						JSONObject mJFileItem = mListData.optJSONObject(i);
						FileItem mFileItem = new FileItem();
						mFileItem.getFileItem(mJFileItem);
						mFileItem.setUserID(LoginUtils.getInstance().getUID());
						mList.add(mFileItem);
					}
					DiskApplication.getInstance().getmHideAllList().clear();
					DiskApplication.getInstance().getmHideAllList().addAll(mList);
					adapter.notifyDataSetChanged();
				}else {
					ToastUtils.showShort(R.string.data_error);
				}
			} else {
				// Non-zero codes are handed to ErrorCodeManager with 7 as its third argument.
				ErrorCodeManager.httpResponseManage(AlbumHideManager.this,
						mErrorCode, 7);
			}
			if(mList.isEmpty()) {
				mEmpty.setVisibility(View.VISIBLE);
			} else {
				mEmpty.setVisibility(View.GONE);
			}
		}
		
	}
	/**
	 * Called only from the delete dialog, after the network check and after the progress bar is
	 * shown. The fid value is the comma-joined selection from getFids, so the selection must not
	 * change until the response arrives.
	 */
	private void deletePic() {
		String version = Tools.getAPPVersion(this);
		String channel = Tools.getChannel(this);
		Map<String, String> map = new HashMap<String, String>();
		map.put("sso_tk", LoginUtils.getInstance().getSSoTk());
		map.put("fid", getFids());
		map.put("version_code", version);
		map.put("channel", channel);
		map.put("platform", "android");
		String mDeleteIndexUrl = AppConstants.DISK_DELETE_MULTI_URL;
		JsonObjectPostRequest mDeleteIndexRequest = new JsonObjectPostRequest(
				mDeleteIndexUrl, map, mDeleteResponseListener,
				errorListenerDel);
		DiskApplication.getInstance().addToRequestQueue(
				mDeleteIndexRequest);
	}
	final Response.Listener<JSONObject> mDeleteResponseListener = new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(final JSONObject response) {
			hideProgressBar();
			int mErrorCode = response.optInt("errorCode");
			// 0 removes the items locally, 300102 shows the server's own message, and any other
			// code goes to ErrorCodeManager with 2.
			if (mErrorCode == 0) {
				deleteData();
			} else if(mErrorCode == 300102) {
				String message = response.optString("message");
				ToastUtils.showShort(message);
			} else {
				ErrorCodeManager.httpResponseManage(AlbumHideManager.this,
						mErrorCode, 2);
			}

		}
	};
	/**
	 * A delete failure leaves the list and the selection as they were, so the user can try again.
	 */
	Response.ErrorListener errorListenerDel = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			hideProgressBar();
			if (error instanceof TimeoutError) {
				ToastUtils.showShort(R.string.net_work_timeout_error);
			}
		}
	};
	/**
	 * Joins the selected ids with commas and cuts off the last comma; ids 5 and 9 give "5,9". An
	 * empty selection has no comma, so lastIndexOf returns -1 and the result is "".
	 */
	private String getFids() {
		String fids = "";
		StringBuffer delFid = new StringBuffer();
		for (FileItem item : mSelecteList) {
			delFid.append(item.getId());
			delFid.append(",");
		}
		int index = delFid.lastIndexOf(",");
		if (index != -1) {
			fids = delFid.substring(0, index);
		}
		return fids;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		AnalyticsUtils.getInstance().onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		AnalyticsUtils.getInstance().onPause(this);
	}
	/**
	 * Cancels any running tap animation, then scales the view from about 91% to full size around
	 * its centre over 100 ms. fillAfter is false, so the view ends at its normal size.
	 */
	private void animateSelected(View view) {
		if (animSelected != null) {
			animSelected.cancel();
			animSelected = null;
		}
        animSelected = new ScaleAnimation(0.909090909f, 1f, 0.909090909f, 1f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		animSelected.setDuration(100);
		animSelected.setInterpolator(new AccelerateDecelerateInterpolator());
		animSelected.setFillAfter(false);
		animSelected.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

			}
		});
		view.startAnimation(animSelected);

	}
	/**
	 * Copies the selection before clearing it, because the background task still needs the items.
	 * Since the selection is a subset of mList with no duplicates, equal sizes mean everything was
	 * picked and mList is simply cleared. Each restored item is then saved with isHide 0 off the
	 * main thread.
	 */
	public void updateData() {
		final List<FileItem> data = new ArrayList<FileItem>();
		for (FileItem item : mSelecteList) {
			data.add(item);
		}
		mSelecteList.clear();
		if(mList.size() == data.size()) {
			mList.clear();
		} else {
			mList.removeAll(data);
		}
		DiskApplication.getInstance().getmHideAllList().clear();
		handler.sendEmptyMessage(2);
		new AsyncTask<String, String, String>() {

			@Override
			protected String doInBackground(String... params) {
				for (FileItem item : data) {
					item.setIsHide(0);
					FileTable.updateFile(DiskApplication.getInstance()
							.getApplicationContext(), item);
				}
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
			}
		}.execute("");
	}
	/**
	 * Same steps as updateData, but each row is deleted by id; unlike updateData, the
	 * application-wide list is left as it is.
	 */
	public void deleteData() {
		final List<FileItem> data = new ArrayList<FileItem>();
		for (FileItem item : mSelecteList) {
			data.add(item);
		}
		mSelecteList.clear();
		if(mList.size() == data.size()) {
			mList.clear();
		} else {
			mList.removeAll(data);
		}
		
		handler.sendEmptyMessage(2);
		new AsyncTask<String, String, String>() {

			@Override
			protected String doInBackground(String... params) {
				for (FileItem item : data) {
					FileTable.deleteFileById(DiskApplication.getInstance()
							.getApplicationContext(), item.getId());
				}
				return null;
			}
		}.execute("");
	}
	/**
	 * Sets up the two title bars: titleF for normal mode and titleMutil for selection mode. The
	 * right-hand image enters selection mode without selecting anything.
	 */
	private void initTitle() {
		titleF = (FrameLayout) findViewById(R.id.lecloud_top_disk);
		findViewById(R.id.expandable_toggle_img).setVisibility(View.INVISIBLE);
		((TextView) findViewById(R.id.titleName)).setText("隐藏的相片");
		checkMutil = (ImageView) findViewById(R.id.right_img);
		checkMutil.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				titleF.setVisibility(View.GONE);
				titleMutil.setVisibility(View.VISIBLE);
				if(adapter != null) {
					adapter.showLongClickBox();
				}
			}
		});
		// The click listener above reads titleMutil only when clicked, so assigning it after the
		// listener is set is enough.
		titleMutil = (LinearLayout) findViewById(R.id.mutil_title_layout);
		ImageView cancel = (ImageView) findViewById(R.id.hide_cancel_iv);
		TextView restore = (TextView) findViewById(R.id.hide_restore_tv);
		ImageView delete = (ImageView) findViewById(R.id.hide_delete_iv);
		// Cancel leaves selection mode like message 2 but does not change the empty view.
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				titleMutil.setVisibility(View.GONE);
				titleF.setVisibility(View.VISIBLE);
				mSelecteList.clear();
				if(adapter != null) {
					adapter.hideCheckBox();
				}
			}
		});
		// Does nothing on an empty selection. Otherwise it posts the selected ids with is_hide
		// "0"; mHideMultiResponseListener calls updateData on success.
		restore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(!mSelecteList.isEmpty()) {
					if (!Tools.hasInternet(AlbumHideManager.this)) {
						ToastUtils.showShort(R.string.network_error);
					} else {
						String version = Tools.getAPPVersion(AlbumHideManager.this);
						String channel = Tools.getChannel(AlbumHideManager.this);
						Map<String, String> map = new HashMap<String, String>();
						map.put("sso_tk", LoginUtils.getInstance().getSSoTk());
						map.put("fid", getFids());
						map.put("version_code", version);
						map.put("channel", channel);
						map.put("platform", "android");
						map.put("is_hide", "0");
						JsonObjectPostRequest mReHideRequest = new JsonObjectPostRequest(
								AppConstants.DISK_HIDE_MULTI_URL, map, mHideMultiResponseListener,
								errorListenerReduction);
						DiskApplication.getInstance().addToRequestQueue(
								mReHideRequest);
						showProgressBar();
					}
				}
				
			}
		});
		// Asks for confirmation first; the right button deletes after a network check, and the
		// left one closes the dialog.
		delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(!mSelecteList.isEmpty()) {
					title = "你确定删除照片吗";
					content = "照片将删除至回收站，您可以登录网页版管理您的回收站";
					final CommonDialog dialog = new CommonDialog(
							AlbumHideManager.this, title, content);
					dialog.mSure.setText("删除");
					dialog.setOnBtClickListener(new CommonDialog.OnBtClickListener() {

						@Override
						public void onRightBtClick() {
							if (!Tools.hasInternet(AlbumHideManager.this)) {
								ToastUtils.showShort(R.string.network_error);
							} else {
								showProgressBar();
								deletePic();
							}
						}

						@Override
						public void onLeftBtClick() {
							dialog.dissmiss();
						}
					});
					dialog.show();
				}
				
			}
		});

	}
	/**
	 * Handles the restore reply: 0 runs updateData, and other codes go to ErrorCodeManager with
	 * 26.
	 */
	Response.Listener<JSONObject> mHideMultiResponseListener = new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(final JSONObject response) {
			hideProgressBar();
			int mErrorCode = response.optInt("errorCode");
			if (mErrorCode == 0) {
				updateData();
			} else {
				ErrorCodeManager.httpResponseManage(AlbumHideManager.this,
						mErrorCode, 26);
			}
		}
	};
	/**
	 * A restore failure keeps the selection, and only a timeout is reported to the user.
	 */
	Response.ErrorListener errorListenerReduction = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			hideProgressBar();
			if (error instanceof TimeoutError) {
				ToastUtils.showShort(R.string.net_work_timeout_error);
			}
		}
	};
	
}
