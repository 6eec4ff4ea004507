package com.letv.cloud.disk.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.letv.cloud.commonlibs.umeng.AnalyticsUtils;
import com.letv.cloud.commonlibs.utils.ToastUtils;
import com.letv.cloud.disk.DiskApplication;
import com.letv.cloud.disk.R;
import com.letv.cloud.disk.activity.OrangeFileMainActivity;
import com.letv.cloud.disk.adapter.DownLoadListAdapter;
import com.letv.cloud.disk.updownloadfile.UpDownloadDatabaseUtils;
import com.letv.cloud.disk.updownloadfile.dao.UpDownloadFileItem;
import com.letv.cloud.disk.uitls.NetWorkTypeUtils;
import com.letv.cloud.disk.view.mclistview.SelectedStateChanged;
import com.squareup.otto.Subscribe;

/**
 * 文件主界面的下载管理标签: 正在下载和已下载的文件, 可暂停、继续和删除
 */
public class DownloadManagerFragment extends BaseFragment implements OrangeFileMainActivity.IBackPressedListener,
        View.OnClickListener, AdapterView.OnItemClickListener, SelectedStateChanged {

    /** 删除任务后刷新列表 (DownLoadListAdapter 发出) */
    public static final int DEL_DOWNLOAD = 1;

    public boolean isSelect;
    private OrangeFileMainActivity mMainActivity;
    private View mRootView;
    private ListView mListView;
    private DownLoadListAdapter mAdapter;
    private View menumorecheck;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_manager_list, container, false);
        menumorecheck = mRootView.findViewById(R.id.lecloud_bottom_disk);
        mListView = (ListView) mRootView.findViewById(R.id.manager_list);
        mRootView.findViewById(R.id.moreDeleteButton).setOnClickListener(this);
        mAdapter = new DownLoadListAdapter(savedInstanceState, getActivity(), mHandler);
        mAdapter.setFileJobList(UpDownloadDatabaseUtils.initDownloadData(
                DiskApplication.getInstance().getUpDownloadFileDao()));
        mListView.setAdapter(mAdapter);
        mAdapter.setAdapterView(mListView);
        mAdapter.setOnItemClickListener(this);
        mAdapter.setSelectedStateChanged(this);
        isSelect = false;
        updateUI();
        UpDownloadDatabaseUtils.hintDownLoad();
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mMainActivity = (OrangeFileMainActivity) getActivity();
        mMainActivity.setBackPressedListener(this);
        mMainActivity.setDownloadManagerFragment(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isSelect = false;
        if (mMainActivity != null) {
            mMainActivity.setDownloadManagerFragment(null);
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case DEL_DOWNLOAD:
                    cancelOrBackButton();
                    reloadData();
                    break;
                default:
                    break;
            }
        }
    };

    private void reloadData() {
        mAdapter.setFileJobList(UpDownloadDatabaseUtils.initDownloadData(
                DiskApplication.getInstance().getUpDownloadFileDao()));
        updateUI();
    }

    private void updateUI() {
        mAdapter.notifyDataSetChanged();
        View emptyView = mRootView.findViewById(R.id.empty_view);
        emptyView.setVisibility(mAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
        TextView noFileText = (TextView) emptyView.findViewById(R.id.no_file_txt);
        noFileText.setText(R.string.down_load_empty);
    }

    /**
     * 标题栏的点击 (OrangeFileMainActivity 发出), 下载任务的进度、速度和完成 (FileDownloadJob 发出)
     */
    @Subscribe
    public void getPostString(String postString) {
        if (postString.equals(OrangeFileMainActivity.LEFT_IMG)) {
            onBack(this);
        } else if (postString.equals(OrangeFileMainActivity.RIGHT_IMG)) {
            checkAction();
        } else if (postString.equals(OrangeFileMainActivity.LEFT_TXT)) {
            selectAll();
        } else if (postString.equals(OrangeFileMainActivity.RIGHT_TXT)) {
            cancelOrBackButton();
        } else if (postString.startsWith("downloadFileProgress:")) {
            String progress = postString.substring("downloadFileProgress:".length(), postString.indexOf(","));
            try {
                mAdapter.setPro(Integer.parseInt(progress));
            } catch (NumberFormatException e) {
                return;
            }
            refreshInMainThread(false);
        } else if (postString.startsWith("downloadFileSpeed:")) {
            mAdapter.setSpeed(postString.substring("downloadFileSpeed:".length(), postString.indexOf(",")));
            refreshInMainThread(false);
        } else if (postString.equals("downloadFileJobOK")) {
            refreshInMainThread(true);
        }
    }

    private void refreshInMainThread(final boolean reload) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!isAdded() || mRootView == null) {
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
            // 下载中或等待中: 暂停
            DiskApplication.getInstance().getUpdownloadFileManager().pauseDownloadJob(item);
        } else if (status == 5 || status == 6) {
            // 已暂停或失败: 继续下载
            if (NetWorkTypeUtils.canUpAndDownload(getActivity())) {
                item.setStatus(1);
                UpDownloadDatabaseUtils.updateItem(DiskApplication.getInstance().getUpDownloadFileDao(), item);
                DiskApplication.getInstance().getUpdownloadFileManager().addDownloadJobQueue(getActivity(), item);
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.moreDeleteButton) {
            if (mAdapter.getCheckedItemCount() == 0) {
                ToastUtils.showShort("至少选中一项");
            } else {
                showDeleteDialog();
            }
        }
    }

    private void showDeleteDialog() {
        new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.dialog_delete_title))
                .setMessage(R.string.down_load_delete_msg)
                .setNegativeButton(getString(R.string.cancel_btn_text), null)
                .setPositiveButton(getString(R.string.confirm_btn_text), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mAdapter.delDownLoadItem();
                    }
                }).show();
    }

    /**
     * 进入多选状态: 标题栏显示全选、取消
     */
    private void checkAction() {
        if (mAdapter.getCount() == 0) {
            ToastUtils.showShort("至少选中一项");
            return;
        }
        isSelect = true;
        menumorecheck.setVisibility(View.VISIBLE);
        mAdapter.allItemCheckable(-1L, true);
        DiskApplication.getInstance().getBus().post("initTitle4DownSelect:1");
        formatTitle(0);
    }

    /**
     * 退出多选状态, 标题栏复原
     */
    public void cancelOrBackButton() {
        isSelect = false;
        menumorecheck.setVisibility(View.GONE);
        mAdapter.onCancelCheck();
        DiskApplication.getInstance().getBus().post("initTitle4DownDisSelect");
        DiskApplication.getInstance().getBus().post("resetTitleName:" + getString(R.string.down_load_manager_title));
    }

    private void selectAll() {
        if (!isSelect) {
            return;
        }
        if (mAdapter.getCheckedItemCount() == mAdapter.getCount()) {
            mAdapter.disSelectAll();
        } else {
            mAdapter.selectAll();
        }
    }

    private void formatTitle(int selecedCount) {
        DiskApplication.getInstance().getBus()
                .post("formatShareSelectCount," + selecedCount + "," + mAdapter.getCount());
    }

    @Override
    public void notifySelectedStateChanged(int mCount) {
        if (isSelect) {
            formatTitle(mCount);
        }
    }

    /**
     * 返回键和标题栏返回: 多选时退出多选, 否则关闭文件主界面
     */
    @Override
    public boolean onBack(BaseFragment fragment) {
        if (!(fragment instanceof DownloadManagerFragment)) {
            return false;
        }
        if (isSelect) {
            cancelOrBackButton();
            return true;
        }
        if (getActivity() != null) {
            getActivity().finish();
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsUtils.getInstance().onPageStart("DownloadManagerFragment");
        DiskApplication.getInstance().getBus().register(this);
        reloadData();
    }

    @Override
    public void onPause() {
        super.onPause();
        AnalyticsUtils.getInstance().onPageEnd("DownloadManagerFragment");
        DiskApplication.getInstance().getBus().unregister(this);
    }
}
