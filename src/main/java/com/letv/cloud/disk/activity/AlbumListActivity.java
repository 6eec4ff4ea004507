/*
 * Lists the device's picture albums so the user can pick pictures to upload. A background thread
 * builds the albums with MediaDataBuilder, and mHandler shows them on the main thread. Tapping an
 * album appends its pictures to the application's upload list and opens ImageBrowseActivity,
 * passing on the PID and PName extras this screen was started with. The activity registers itself
 * so it can be closed through closeMe.
 */
package com.letv.cloud.disk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.letv.cloud.commonlibs.umeng.AnalyticsUtils;
import com.letv.cloud.disk.DiskApplication;
import com.letv.cloud.disk.R;
import com.letv.cloud.disk.adapter.AlbumAdapter;
import com.letv.cloud.disk.database.FileItem;
import com.letv.cloud.disk.database.MediaDataBuilder;
import com.letv.cloud.disk.uitls.CloseMe;

import java.util.ArrayList;

public class AlbumListActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, CloseMe {
	/**
	 * One inner list per album; the loader thread replaces this reference with the built result.
	 */
	protected ArrayList<ArrayList<FileItem>> mListData = new ArrayList<ArrayList<FileItem>>();
	private ListView mAlbumListView;
	private ProgressBar mProgressBar;
	private MediaDataBuilder mMediaDataBuilder;
	private AlbumAdapter mAlbumAdapter;
	public static AlbumListActivity instance;

	private String mPid;
	private String mPname;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPid = getIntent().getStringExtra("PID");
		mPname = getIntent().getStringExtra("PName");
		setContentView(R.layout.activity_album_list);
		initView();
		mAlbumAdapter = new AlbumAdapter(this, mListData);
		mAlbumListView.setAdapter(mAlbumAdapter);
		mAlbumListView.setOnItemClickListener(this);
		mMediaDataBuilder = new MediaDataBuilder(this);
		// ADD the class execute close myself
		DiskApplication.getInstance().addCloseMeHistory(this);

		instance = this;
		new LoadData().start();
	}

	public void initView() {
		initTitleView();
		mAlbumListView = (ListView) findViewById(R.id.ablum_browse_list);
		mProgressBar = (ProgressBar) findViewById(R.id.progressbar);
	}

	@Override
	public void initTitleView() {
		super.initTitleView();
		titleNameText.setText("选择相册");
	}

	/**
	 * Builds the albums off the main thread, then posts UPDATE so the adapter is updated on the
	 * main thread.
	 */
	class LoadData extends Thread {
		@Override
		public void run() {
			super.run();
			mListData = mMediaDataBuilder.buildMediaList();
			mHandler.sendEmptyMessage(UPDATE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		AnalyticsUtils.getInstance().onResume(this);
	}

	private final int UPDATE = 0;

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case UPDATE:
				mProgressBar.setVisibility(View.GONE);
				mAlbumAdapter.updateAdapter(mListData);
				// The empty view appears when there is no result, no albums, or the first album is
				// missing or empty.
				if (mListData == null || mListData.size() == 0
						|| mListData.get(0) == null
						|| mListData.get(0).size() == 0) {
					showEmptyView(true);
				}
				break;
			default:
				break;
			}
		};
	};

	private void showEmptyView(boolean show) {
		View emptyView = findViewById(R.id.empty_view);
		if (emptyView != null) {
			emptyView.setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// Each adapter item is one whole album. Its pictures are appended to the upload list
		// without clearing it, and the browse screen reads them from there.
		ArrayList<FileItem> mPicList = (ArrayList<FileItem>) parent.getAdapter().getItem(position);
		DiskApplication.getInstance().getUpLoadList().addAll(mPicList);
		Intent intent = new Intent(this, ImageBrowseActivity.class);
		intent.putExtra("PID", mPid);
		intent.putExtra("PName", mPname);
		startActivity(intent);
	}

	/**
	 * Any menu item, including home, closes the screen.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		finish();
		return true;
	}

	@Override
	public void closeMe() {
		// Skips finish when the activity is already finishing.
		if ((this != null) && (!isFinishing())) {
			finish();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		AnalyticsUtils.getInstance().onPause(this);
	}
}
