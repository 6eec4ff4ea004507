/*
 * Shows the images held in the application's upload list as a selectable grid and turns the chosen
 * ones into upload jobs for a target folder. The grid list is copied from DiskApplication at
 * creation, and the shared list is cleared again in onDestroy. mSelecteList holds the chosen items
 * and is shared with the adapter, which reports through isCheckMode so the count badge updates.
 * The target folder comes from the "PID" extra or from SelectPathActivity's result, falling back
 * to the root id. Confirming enqueues one upload job per selected item, closes this screen and any
 * open album list screen, and posts a refresh event.
 */
package com.letv.cloud.disk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.letv.cloud.commonlibs.umeng.AnalyticsUtils;
import com.letv.cloud.commonlibs.utils.ToastUtils;
import com.letv.cloud.disk.DiskApplication;
import com.letv.cloud.disk.R;
import com.letv.cloud.disk.adapter.ImageBrowseAdapterNew;
import com.letv.cloud.disk.database.FileItem;
import de.greenrobot.event.EventBus;
import com.letv.cloud.disk.event.bean.CommonEvents;
import com.letv.cloud.disk.uitls.LoginUtils;
import com.letv.cloud.disk.uitls.MLog;
import com.letv.cloud.disk.uitls.NetWorkTypeUtils;
import com.letv.cloud.disk.uitls.SharedPreferencesHelper;
import com.letv.cloud.disk.uitls.Tools;
import com.letv.cloud.disk.updownloadfile.dao.UpDownloadFileItem;
import com.letv.cloud.disk.view.CircularProgressTextView;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ResourceAsColor")
public class ImageBrowseActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener,
        ImageBrowseAdapterNew.CheckMode {
	private TextView imageSelectBtn = null;
	private LinearLayout mButton;
	private List<FileItem> mList = new ArrayList<FileItem>();
	private ProgressBar mProgressBar;
	private GridView mGridView;
	private ImageBrowseAdapterNew mAdapter = null;
	private LinearLayout mEmpty = null;
	private String mPid;
	private String mPName;
	/**
	 * Request code for SelectPathActivity, matched in onActivityResult.
	 */
	public static final int REQUSET = 01;
	/**
	 * Root folder id, used as the upload target whenever mPid is empty.
	 */
	private String mCurrentPid;
	private String mCurrentPname;
	private LinearLayout imageSelectLayout = null;
	private TextView mSuccessText;
	/**
	 * Items the user has chosen; the adapter is given this same list, so changes made here show on
	 * its next update.
	 */
	private List<FileItem> mSelecteList = new ArrayList<FileItem>();
	private CircularProgressTextView mSelectNumbers;
	private LinearLayout uploadImageId;

	@Override
	protected void onCreate(Bundle savedInstancetate) {
		super.onCreate(savedInstancetate);
		setContentView(R.layout.activity_image_browse);
		mPid = getIntent().getStringExtra("PID");
		mPName = getIntent().getStringExtra("PName");
		mCurrentPid = Tools.checkRootID("0");
		mGridView = (GridView) findViewById(R.id.gridView);
		mButton = (LinearLayout) findViewById(R.id.confirm_path_btn);
		mSelectNumbers = (CircularProgressTextView) findViewById(R.id.cpt_select_img_numbers);
		mSelectNumbers.setBackgroundColor(Color.parseColor("#1682ef"));
		mSelectNumbers.setStrokeColor(Color.parseColor("#1682ef"));
		initView();
		// The grid works on its own copy of the application's pending upload list; onDestroy
		// clears the shared list.
		mList.addAll(DiskApplication.getInstance().getUpLoadList());
		mAdapter = new ImageBrowseAdapterNew(this, mList, mSelecteList, this);

		mAdapter.showClickBox();
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(this);
		mProgressBar = (ProgressBar) findViewById(R.id.progressbar);
		// Posting UPDATE hides the progress bar and refreshes the adapter on a later pass of the
		// main loop, after the rest of onCreate has run.
		mHandler.sendEmptyMessage(UPDATE);
		imageSelectBtn = (TextView) findViewById(R.id.image_select_btn);
		imageSelectBtn.setText(mPName);
		imageSelectLayout = (LinearLayout) findViewById(R.id.image_select_Layout);
		mButton.setOnClickListener(this);
		// Confirm stays disabled until at least one item is selected.
		mButton.setEnabled(false);
		imageSelectLayout.setOnClickListener(this);
	}

	/**
	 * 初始化控件
	 */
	public void initView() {
		initTitleView();
		uploadImageId = (LinearLayout) findViewById(R.id.uploadImageId);
		mSuccessText = (TextView) findViewById(R.id.tv_success_tex);
		// Returning true consumes every touch on this layout, so those touches go no further.
		uploadImageId.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
	}

	@Override
	public void initTitleView() {
		super.initTitleView();
		titleNameText.setText("选择图片");
		cancelBtn.setVisibility(View.VISIBLE);
		cancelBtn.setText("全选");
		cancelBtn.setOnClickListener(this);
	}

	/**
	 * Message code handled by mHandler.
	 */
	private final int UPDATE = 0;
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case UPDATE:
					mProgressBar.setVisibility(View.GONE);
					mAdapter.update(mList);
					break;

				default:
					break;
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		AnalyticsUtils.getInstance().onPageStart("ImageBrowseActivity");
		AnalyticsUtils.getInstance().onResume(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.confirm_path_btn:
				// Jobs are created only when the network check allows transfers, and an empty
				// selection does nothing.
				if (NetWorkTypeUtils.canUpAndDownload(this)) {

					try {
						String pid;
						pid = mPid;
						if (TextUtils.isEmpty(pid)) {// 获取根目录
							pid = mCurrentPid;
						}
						int count = mSelecteList.size();
						if (count != 0) {
							for (int i = 0; i < mSelecteList.size(); i++) {
								FileItem mFileItem = mSelecteList.get(i);
								long size = mFileItem.getFileSize();
								UpDownloadFileItem mFileJobItem = new UpDownloadFileItem();
								// Each job gets a fresh key, job type "1", status 1, the item's
								// name, path, size and media type, the chosen folder and the
								// current user's id.
								mFileJobItem.setJobkey(Tools.getUUID());
								mFileJobItem.setJobtype("1");
								mFileJobItem.setName(mFileItem.getName());
								mFileJobItem.setPath(mFileItem.getPath());
								mFileJobItem.setTimestamp(System.currentTimeMillis());
								mFileJobItem.setSize(size);
								mFileJobItem.setPid(pid);
								mFileJobItem.setMediatype(mFileItem.getMediaType());
								mFileJobItem.setStatus(1);
								mFileJobItem.setUserkey(LoginUtils.getInstance().getUID());
								// For "MOV" items, the preview string is the file path with a
								// fixed prefix in front of it.
								if ("MOV".equals(mFileJobItem.getMediatype())) {
									mFileJobItem.setPreview("LetvThumbnailUtils" + mFileItem.getPath());
								}
								DiskApplication.getInstance().getUpdownloadFileManager()
								        .addUploadJobQueue(ImageBrowseActivity.this, mFileJobItem);
							}

							ToastUtils.showShort(getString(R.string.add_up_queue_toast_txt));
							finish();
							// Also closes the album list screen when its static instance is set.
							if (null != AlbumListActivity.instance) {
								AlbumListActivity.instance.finish();
							}
							// Subscribers are told to refresh, and two preference flags are set
							// for the transfer and backup lists.
							EventBus.getDefault().post(new CommonEvents<String>("refreshData","1"));
							upLoadHint();
							upLoadDownHint();
						}

					} catch (Exception e) {
						// Any exception while building or queuing jobs is only logged.
						MLog.e("error", e.getMessage(), e);
					}

				}
				break;
			case R.id.image_select_Layout:
				startSelectPathActivity();
				break;
			case R.id.right_txt:
				allSelected();
				break;
			default:
				break;
		}
	}

	/**
	 * 提示需要刷新传输列表
	 */
	private void upLoadHint() {
		// Sets "upload_flag" and commits it synchronously.
		SharedPreferences.Editor edit = SharedPreferencesHelper.getEditor();
		edit.putBoolean("upload_flag", true);
		edit.commit();
	}

	/**
	 * 提示需要刷新备份列表
	 */
	private void upLoadDownHint() {
		// Sets "upload_down_flag" and commits it synchronously.
		SharedPreferences.Editor edit = SharedPreferencesHelper.getEditor();
		edit.putBoolean("upload_down_flag", true);
		edit.commit();
	}

	/**
	 * Passes the shown folder name and the current mPid; the chosen folder comes back in
	 * onActivityResult.
	 */
	public void startSelectPathActivity() {
		Intent intent = new Intent(this, SelectPathActivity.class);
		intent.putExtra("name", imageSelectBtn.getText());
		intent.putExtra("pid", mPid);
		startActivityForResult(intent, REQUSET);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result with data changes the target. A missing id extra makes mPid null, and
		// confirm then falls back to mCurrentPid.
		if (requestCode == REQUSET && resultCode == Activity.RESULT_OK) {
			if (null != data) {
				mPid = data.getStringExtra("KEY_CURRENT_ID");
				mCurrentPname = data.getStringExtra("KEY_CURRENT_NAME");
				imageSelectBtn.setText(mCurrentPname);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A tap toggles the item in the selection, and positions past the list are ignored. The
		// confirm button, badge and label then follow the count: with 3 images, selecting 2 keeps
		// "全选" and selecting the third shows "取消全选".
		if (position < mList.size()) {
			if (mSelecteList.contains(mList.get(position))) {
				mSelecteList.remove(mList.get(position));
			} else {
				mSelecteList.add(mList.get(position));
			}
			mAdapter.update(mList);
			if (mSelecteList.size() == 0) {
				showEnabledButton();
				cancelBtn.setText("全选");
				mSelectNumbers.setVisibility(View.INVISIBLE);
				mSuccessText.setTextColor(Color.parseColor("#aaaaaa"));
			} else {
				showButton();
				mSelectNumbers.setVisibility(View.VISIBLE);
				mSuccessText.setTextColor(Color.parseColor("#1682ef"));
				if (mSelecteList.size() < mList.size()) {
					cancelBtn.setText("全选");
				} else {
					cancelBtn.setText("取消全选");
				}
			}

		}
	}

	/**
	 * If any item is unselected, the selection is replaced with every item; otherwise all items
	 * are removed. With 5 images and 2 selected, one tap selects all 5 and the next tap clears
	 * them.
	 */
	public void allSelected() {
		if (mSelecteList.size() < mList.size()) {
			if (mSelecteList != null) {
				mSelecteList.clear();
			}
			mSelecteList.addAll(mList);
			cancelBtn.setText("取消全选");
			mAdapter.update(mList);
			showButton();
			mSelectNumbers.setVisibility(View.VISIBLE);
			mSuccessText.setTextColor(Color.parseColor("#1682ef"));
		} else {
			cancelBtn.setText("全选");
			if (mSelecteList != null) {
				mSelecteList.removeAll(mList);
			}
			mAdapter.update(mList);
			showEnabledButton();
			mSelectNumbers.setVisibility(View.INVISIBLE);
			mSuccessText.setTextColor(Color.parseColor("#aaaaaa"));
		}
	}

	public void showButton() {
		mButton.setEnabled(true);
		mButton.setClickable(true);
	}

	public void showEnabledButton() {
		mButton.setEnabled(false);
		mButton.setClickable(false);
	}

	@Override
	public void onPause() {
		super.onPause();
		AnalyticsUtils.getInstance().onPageEnd("ImageBrowseActivity");
		AnalyticsUtils.getInstance().onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the shared upload list and the application's stored back-stack path when the
		// screen is destroyed.
		DiskApplication.getInstance().getUpLoadList().clear();
		DiskApplication.getInstance().setmBackStackPath(null);
	}

	/**
	 * Called by the adapter; the flag is not used, and the badge shows the current selection size.
	 */
	@Override
	public void isCheckMode(boolean isChekMode) {
		if (mSelecteList.size() == 0) {
			mSelectNumbers.setText("0");
		} else {
			mSelectNumbers.setText(String.valueOf((mSelecteList.size())));
		}

	}
}
