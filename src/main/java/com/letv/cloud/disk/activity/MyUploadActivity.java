package com.letv.cloud.disk.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.letv.cloud.commonlibs.umeng.AnalyticsUtils;
import com.letv.cloud.commonlibs.utils.ToastUtils;
import com.letv.cloud.disk.DiskApplication;
import com.letv.cloud.disk.R;
import com.letv.cloud.disk.adapter.MyUpLoadListAdapter;
import com.letv.cloud.disk.updownloadfile.UpDownloadDatabaseUtils;
import com.letv.cloud.disk.updownloadfile.dao.UpDownloadFileItem;
import com.letv.cloud.disk.uitls.NetWorkTypeUtils;
import com.letv.cloud.disk.view.mclistview.SelectedStateChanged;
import com.squareup.otto.Subscribe;

/**
 * 上传管理: 正在上传和已上传的文件, 可暂停、继续和删除
 */
public class MyUploadActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, SelectedStateChanged {

    /** 删除任务后刷新列表 (MyUpLoadListAdapter 发出) */
    public static final int DEL_UPLOAD = 1;

    /** 页面打开时上传任务可弹出身份验证提示 (FileUploadJob、LoginUtils) */
    public static MyUploadActivity instance;

    public boolean isSelect;
    private int selecedCount;
    private ListView mListView;
    private MyUpLoadListAdapter mAdapter;
    private View menumorecheck;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_upload);
        initView();
        instance = this;
        mAdapter = new MyUpLoadListAdapter(savedInstanceState, this, UpDownloadDatabaseUtils.initUploadData(
                DiskApplication.getInstance().getUpDownloadFileDao()), mHandler);
        mListView.setAdapter(mAdapter);
        mAdapter.setAdapterView(mListView);
        mAdapter.setOnItemClickListener(this);
        mAdapter.setSelectedStateChanged(this);
        updateUI();
        UpDownloadDatabaseUtils.hintUpLoad();
    }

    private void initView() {
        initTitleView();
        menumorecheck = findViewById(R.id.lecloud_bottom_disk);
        mListView = (ListView) findViewById(R.id.up_load_list);
        findViewById(R.id.moreDeleteButton).setOnClickListener(this);
    }

    @Override
    public void initTitleView() {
        super.initTitleView();
        titleNameText.setText(R.string.up_load_manager_title);
        checkBtn.setVisibility(View.VISIBLE);
        checkBtn.setOnClickListener(this);
        selectAllBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case DEL_UPLOAD:
                    cancelOrBackButton();
                    reloadData();
                    break;
                default:
                    break;
            }
        }
    };

    private void reloadData() {
        mAdapter.updateAdapter(UpDownloadDatabaseUtils.initUploadData(
                DiskApplication.getInstance().getUpDownloadFileDao()));
        updateUI();
    }

    private void updateUI() {
        mAdapter.notifyDataSetChanged();
        showEmptyView(mAdapter.getCount() == 0);
        if (!isSelect) {
            checkBtn.setVisibility(mAdapter.getCount() > 0 ? View.VISIBLE : View.GONE);
        }
    }

    private void showEmptyView(boolean flag) {
        View emptyView = findViewById(R.id.empty_view);
        if (emptyView != null) {
            emptyView.setVisibility(flag ? View.VISIBLE : View.GONE);
            TextView noFileText = (TextView) emptyView.findViewById(R.id.no_file_txt);
            noFileText.setText(R.string.up_load_empty);
        }
    }

    /**
     * 上传任务的进度、速度和完成 (FileUploadJob 通过 Bus 发出)
     */
    @Subscribe
    public void getPostString(String postString) {
        if (postString.startsWith("uploadFileProgress:")) {
            String progress = postString.substring("uploadFileProgress:".length(), postString.indexOf(","));
            try {
                mAdapter.setPro(Integer.parseInt(progress));
            } catch (NumberFormatException e) {
                return;
            }
            refreshInMainThread(false);
        } else if (postString.startsWith("uploadFileSpeed:")) {
            mAdapter.setSpeed(postString.substring("uploadFileSpeed:".length(), postString.indexOf(",")));
            refreshInMainThread(false);
        } else if (postString.equals("uploadFileJobOK")) {
            refreshInMainThread(true);
        }
    }

    private void refreshInMainThread(final boolean reload) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                if (reload) {
                    reloadData();
                } else {
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (isSelect || position >= mAdapter.getCount()) {
            return;
        }
        UpDownloadFileItem item = (UpDownloadFileItem) mAdapter.getItem(position);
        int status = item.getStatus();
        if (status == 2 || status == 1) {
            // 上传中或等待中: 暂停
            DiskApplication.getInstance().getUpdownloadFileManager().pauseUploadJob(item);
        } else if (status == 5 || status == 6) {
            // 已暂停或失败: 继续上传
            if (NetWorkTypeUtils.canUpAndDownload(this)) {
                item.setStatus(1);
                UpDownloadDatabaseUtils.updateItem(DiskApplication.getInstance().getUpDownloadFileDao(), item);
                DiskApplication.getInstance().getUpdownloadFileManager().addUploadJobQueue(this, item);
                mAdapter.notifyDataSetChanged();
            }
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
                if (mAdapter.getCheckedItemCount() == 0) {
                    ToastUtils.showShort("至少选中一项");
                } else {
                    showDeleteDialog();
                }
                break;
            default:
                break;
        }
    }

    private void showDeleteDialog() {
        new AlertDialog.Builder(this).setTitle(getString(R.string.dialog_delete_title))
                .setMessage(R.string.up_load_delete_msg)
                .setNegativeButton(getString(R.string.cancel_btn_text), null)
                .setPositiveButton(getString(R.string.confirm_btn_text), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mAdapter.delMyUpLoadListItem();
                    }
                }).show();
    }

    private void checkAction() {
        if (mAdapter.getCount() == 0) {
            ToastUtils.showShort("至少选中一项");
            return;
        }
        isSelect = true;
        titleNameText.setText(R.string.lecloud_check_pro);
        backBtn.setVisibility(View.GONE);
        checkBtn.setVisibility(View.GONE);
        cancelBtn.setVisibility(View.VISIBLE);
        cancelBtn.setText(R.string.cancel_btn_text);
        selectAllBtn.setVisibility(View.VISIBLE);
        selectAllBtn.setText("全选");
        menumorecheck.setVisibility(View.VISIBLE);
        mAdapter.allItemCheckable(-1L, true);
    }

    public void cancelOrBackButton() {
        isSelect = false;
        titleNameText.setText(R.string.up_load_manager_title);
        backBtn.setVisibility(View.VISIBLE);
        checkBtn.setVisibility(mAdapter.getCount() > 0 ? View.VISIBLE : View.GONE);
        cancelBtn.setVisibility(View.GONE);
        selectAllBtn.setVisibility(View.GONE);
        menumorecheck.setVisibility(View.GONE);
        mAdapter.onCancelCheck();
    }

    private void selectAll() {
        if (mAdapter.getCheckedItemCount() == mAdapter.getCount()) {
            mAdapter.disSelectAll();
        } else {
            mAdapter.selectAll();
        }
    }

    @Override
    public void notifySelectedStateChanged(int mCount) {
        selecedCount = mCount;
        if (!isSelect) {
            return;
        }
        if (selecedCount == 0) {
            titleNameText.setText(R.string.lecloud_check_pro);
        } else if (selecedCount < 999) {
            titleNameText.setText("已选择" + selecedCount + "个文件");
        } else {
            titleNameText.setText("已选择999+个文件");
        }
        selectAllBtn.setText(selecedCount == mAdapter.getCount() ? "取消全选" : "全选");
    }

    @Override
    public void onBackPressed() {
        if (isSelect) {
            cancelOrBackButton();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsUtils.getInstance().onPageStart("MyUploadActivity");
        AnalyticsUtils.getInstance().onResume(this);
        openLockPattern();
        DiskApplication.getInstance().getBus().register(this);
        reloadData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsUtils.getInstance().onPageEnd("MyUploadActivity");
        AnalyticsUtils.getInstance().onPause(this);
        DiskApplication.getInstance().getBus().unregister(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
    }
}
