/*
 * Lets the user browse folders on external storage, pick files and queue them for upload to a
 * cloud folder. loadDir lists a folder on a worker thread, and mHandler swaps the result into
 * mList and the adapter on the main thread. mList and the adapter's checked positions share one
 * indexing, so every load first clears the checks. Folders open on tap and cannot stay checked.
 * upload turns the checked files into upload jobs, and the target folder can be changed through
 * SelectPathActivity.
 */
package com.letv.cloud.disk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.letv.cloud.commonlibs.umeng.AnalyticsUtils;
import com.letv.cloud.commonlibs.utils.ToastUtils;
import com.letv.cloud.disk.DiskApplication;
import com.letv.cloud.disk.R;
import com.letv.cloud.disk.adapter.FileBrowseAdapter;
import com.letv.cloud.disk.database.FileItem;
import com.letv.cloud.disk.event.bean.CommonEvents;
import com.letv.cloud.disk.uitls.FileCategoryHelper;
import com.letv.cloud.disk.uitls.LoginUtils;
import com.letv.cloud.disk.uitls.MLog;
import com.letv.cloud.disk.uitls.NetWorkTypeUtils;
import com.letv.cloud.disk.uitls.SharedPreferencesHelper;
import com.letv.cloud.disk.uitls.Tools;
import com.letv.cloud.disk.updownloadfile.dao.UpDownloadFileItem;
import com.letv.cloud.disk.view.mclistview.SelectedStateChanged;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import de.greenrobot.event.EventBus;

/**
 * 选择手机中的文件上传: 浏览本地文件夹, 选中文件后上传到云盘的目标文件夹 (PID)
 */
public class FileBrowseActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        View.OnClickListener, SelectedStateChanged {

    /**
     * Request code for SelectPathActivity; the literal 01 is octal and equals 1.
     */
    public static final int REQUSET = 01;
    /**
     * Message what used by the listing thread to hand its result to mHandler.
     */
    private static final int UPDATE = 0;

    /**
     * Target cloud folder id from the "PID" extra; if empty, upload falls back to
     * Tools.checkRootID("0").
     */
    private String mPid;
    private String mPName;
    /**
     * External storage root; back navigation never goes above it.
     */
    private File mRootDir;
    private File mCurrentDir;
    /**
     * Current listing, folders first; a position here is the same position in the adapter, and the
     * whole list is replaced on each load.
     */
    private ArrayList<FileItem> mList = new ArrayList<FileItem>();
    private FileBrowseAdapter mAdapter;
    private ListView mListView;
    private ProgressBar mProgressBar;
    private TextView mPathText;
    private TextView mSelectPathBtn;
    private TextView mUploadBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_browse);
        mPid = getIntent().getStringExtra("PID");
        mPName = getIntent().getStringExtra("PName");
        initView();
        // The adapter gets the same list object and the target id; later loads hand it new lists
        // through updateAdapter.
        mAdapter = new FileBrowseAdapter(savedInstanceState, this, mList, mPid);
        mAdapter.setAdapterView(mListView);
        mAdapter.setOnItemClickListener(this);
        mAdapter.setSelectedStateChanged(this);
        mRootDir = Environment.getExternalStorageDirectory();
        loadDir(mRootDir);
    }

    private void initView() {
        initTitleView();
        mListView = (ListView) findViewById(R.id.file_browse_list);
        mProgressBar = (ProgressBar) findViewById(R.id.progressbar);
        mPathText = (TextView) findViewById(R.id.file_browse_path);
        mSelectPathBtn = (TextView) findViewById(R.id.file_select_path_btn);
        mSelectPathBtn.setText(mPName);
        findViewById(R.id.file_select_path_layout).setOnClickListener(this);
        mUploadBtn = (TextView) findViewById(R.id.file_upload_btn);
        mUploadBtn.setOnClickListener(this);
        // Stays disabled until updateSelectState sees at least one checked file.
        mUploadBtn.setEnabled(false);
    }

    @Override
    public void initTitleView() {
        super.initTitleView();
        titleNameText.setText(R.string.file_browse_title);
        cancelBtn.setVisibility(View.VISIBLE);
        // The right-hand title button acts as a select-all / clear-all toggle in this page.
        cancelBtn.setText("全选");
        cancelBtn.setOnClickListener(this);
        backBtn.setOnClickListener(this);
    }

    /**
     * 在后台读出文件夹的内容
     */
    private void loadDir(final File dir) {
        mCurrentDir = dir;
        // Checks are cleared first because old positions would point at the wrong rows of the new
        // listing.
        mAdapter.onCancelCheck();
        mProgressBar.setVisibility(View.VISIBLE);
        mPathText.setText(dir.getAbsolutePath());
        // Listing runs off the main thread; views are only touched again when mHandler gets the
        // UPDATE message.
        new Thread() {
            @Override
            public void run() {
                ArrayList<FileItem> items = buildFileList(dir);
                mHandler.sendMessage(mHandler.obtainMessage(UPDATE, items));
            }
        }.start();
    }

    /**
     * Skips hidden and unreadable entries and returns folders sorted by name, then files sorted by
     * name. If listFiles returns null (not a folder or unreadable), the result is an empty list.
     */
    private ArrayList<FileItem> buildFileList(File dir) {
        ArrayList<FileItem> dirs = new ArrayList<FileItem>();
        ArrayList<FileItem> files = new ArrayList<FileItem>();
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isHidden() || !child.canRead()) {
                    continue;
                }
                FileItem item = new FileItem();
                item.setName(child.getName());
                item.setPath(child.getAbsolutePath());
                item.setUpdateTime(child.lastModified());
                item.setNativeFile(1);
                if (child.isDirectory()) {
                    item.setDir(true);
                    item.setFileType("dir");
                    String[] names = child.list();
                    // Counts every child name, hidden ones included; 0 when the folder cannot be
                    // listed.
                    item.setMediaCount(names == null ? 0 : names.length);
                    dirs.add(item);
                } else {
                    item.setDir(false);
                    item.setFileSize(child.length());
                    item.setFileType(Tools.getExtFromFilename(child.getName()));
                    // The category from FileCategoryHelper is kept as a string; upload copies it
                    // into the job's media type.
                    item.setMediaType("" + FileCategoryHelper.getCategoryFromPath(child.getAbsolutePath()));
                    files.add(item);
                }
            }
        }
        Comparator<FileItem> byName = new Comparator<FileItem>() {
            @Override
            public int compare(FileItem lhs, FileItem rhs) {
                // Case is ignored, so "b", "A", "c" sort as "A", "b", "c".
                return lhs.getName().compareToIgnoreCase(rhs.getName());
            }
        };
        Collections.sort(dirs, byName);
        Collections.sort(files, byName);
        dirs.addAll(files);
        return dirs;
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UPDATE:
                    mProgressBar.setVisibility(View.GONE);
                    // mList is replaced here so onItemClick and upload index the list the adapter
                    // now shows.
                    mList = (ArrayList<FileItem>) msg.obj;
                    mAdapter.updateAdapter(mList);
                    showEmptyView(mList.isEmpty());
                    // A new listing starts with nothing selected, so the upload button and
                    // select-all label are reset.
                    updateSelectState(0);
                    break;
                default:
                    break;
            }
        }
    };

    private void showEmptyView(boolean show) {
        // The layout may not have an empty view; when findViewById returns null nothing is shown.
        View emptyView = findViewById(R.id.empty_view);
        if (emptyView != null) {
            emptyView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Ignores positions outside the current list, such as rows that are not list items.
        if (position < 0 || position >= mList.size()) {
            return;
        }
        FileItem item = mList.get(position);
        if (item.isDir()) {
            loadDir(new File(item.getPath()));
        } else {
            // Tapping a file checks it; tapping a folder opens it.
            mAdapter.setItemChecked(position, true);
        }
    }

    @Override
    public void notifySelectedStateChanged(int count) {
        // 文件夹不能选中
        Iterator<Long> it = mAdapter.getCheckedItems().iterator();
        while (it.hasNext()) {
            long pos = it.next();
            if (pos < mList.size() && mList.get((int) pos).isDir()) {
                mAdapter.setItemChecked(pos, false);
                return;
            }
        }
        // When the last check is removed, the adapter leaves check mode.
        if (count == 0 && mAdapter.isCheckShowOrHidden()) {
            mAdapter.onCancelCheck();
        }
        updateSelectState(count);
    }

    private void updateSelectState(int count) {
        // E.g. count 3 shows the upload label followed by "(3)"; count 0 shows the plain label and
        // disables the button.
        mUploadBtn.setEnabled(count > 0);
        if (count == 0) {
            mUploadBtn.setText(R.string.file_browse_upload);
        } else {
            mUploadBtn.setText(getString(R.string.file_browse_upload) + "(" + count + ")");
        }
        int fileCount = mAdapter.getFileCount();
        // "取消全选" only when at least one file is checked and every file is; with no files it stays
        // "全选".
        cancelBtn.setText(count > 0 && count == fileCount ? "取消全选" : "全选");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_img:
                onBackPressed();
                break;
            case R.id.right_txt:
                // If every file is already checked this clears all and resets the buttons;
                // otherwise it selects all.
                if (mAdapter.getCheckedItemCount() > 0
                        && mAdapter.getCheckedItemCount() == mAdapter.getFileCount()) {
                    mAdapter.onCancelCheck();
                    updateSelectState(0);
                } else {
                    mAdapter.selectAll();
                }
                break;
            case R.id.file_select_path_layout:
                Intent intent = new Intent(this, SelectPathActivity.class);
                // Passes the current folder name and id so the picker opens from the present
                // choice.
                intent.putExtra("name", mSelectPathBtn.getText());
                intent.putExtra("pid", mPid);
                startActivityForResult(intent, REQUSET);
                break;
            case R.id.file_upload_btn:
                upload();
                break;
            default:
                break;
        }
    }

    /**
     * 把选中的文件加入上传队列
     */
    private void upload() {
        // Does nothing when no row is checked or the network check refuses.
        if (mAdapter.getCheckedItemCount() == 0 || !NetWorkTypeUtils.canUpAndDownload(this)) {
            return;
        }
        try {
            String pid = mPid;
            if (TextUtils.isEmpty(pid)) {// 获取根目录
                pid = Tools.checkRootID("0");
            }
            // Checked positions index into mList; folders are skipped, so only files become jobs.
            for (Long pos : mAdapter.getCheckedItems()) {
                FileItem mFileItem = mList.get(pos.intValue());
                if (mFileItem.isDir()) {
                    continue;
                }
                UpDownloadFileItem mFileJobItem = new UpDownloadFileItem();
                mFileJobItem.setJobkey(Tools.getUUID());
                // Each file gets a new job key; job type "1" and status 1 are the values this page
                // always queues.
                mFileJobItem.setJobtype("1");
                mFileJobItem.setName(mFileItem.getName());
                mFileJobItem.setPath(mFileItem.getPath());
                mFileJobItem.setTimestamp(System.currentTimeMillis());
                mFileJobItem.setSize(mFileItem.getFileSize());
                mFileJobItem.setPid(pid);
                mFileJobItem.setMediatype(mFileItem.getMediaType());
                mFileJobItem.setStatus(1);
                mFileJobItem.setUserkey(LoginUtils.getInstance().getUID());
                // Files whose media type is "MOV" get a preview value made from a fixed prefix
                // plus the local path.
                if ("MOV".equals(mFileJobItem.getMediatype())) {
                    mFileJobItem.setPreview("LetvThumbnailUtils" + mFileItem.getPath());
                }
                DiskApplication.getInstance().getUpdownloadFileManager()
                        .addUploadJobQueue(FileBrowseActivity.this, mFileJobItem);
            }
            ToastUtils.showShort(getString(R.string.add_up_queue_toast_txt));
            // Both flags are written before one commit.
            SharedPreferencesHelper.getEditor().putBoolean("upload_flag", true);
            SharedPreferencesHelper.getEditor().putBoolean("upload_down_flag", true);
            SharedPreferencesHelper.getEditor().commit();
            // Posts a refresh event on the default EventBus, then closes the page once every job
            // is queued; if anything throws, the error is logged and the page stays open.
            EventBus.getDefault().post(new CommonEvents<String>("refreshData", "1"));
            finish();
        } catch (Exception e) {
            MLog.e("error", e.getMessage(), e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Takes the new folder only on RESULT_OK with data; otherwise the previous target stays.
        if (requestCode == REQUSET && resultCode == Activity.RESULT_OK && data != null) {
            mPid = data.getStringExtra("KEY_CURRENT_ID");
            mPName = data.getStringExtra("KEY_CURRENT_NAME");
            mSelectPathBtn.setText(mPName);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first leaves check mode, then goes up one folder until the root or a folder with no
        // parent, and only then closes the page.
        if (mAdapter.isCheckShowOrHidden()) {
            mAdapter.onCancelCheck();
            updateSelectState(0);
        } else if (mCurrentDir != null && !mCurrentDir.equals(mRootDir)
                && mCurrentDir.getParentFile() != null) {
            loadDir(mCurrentDir.getParentFile());
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsUtils.getInstance().onPageStart("FileBrowseActivity");
        AnalyticsUtils.getInstance().onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        AnalyticsUtils.getInstance().onPageEnd("FileBrowseActivity");
        AnalyticsUtils.getInstance().onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the back stack path kept on the application when this page is destroyed.
        DiskApplication.getInstance().setmBackStackPath(null);
    }
}
