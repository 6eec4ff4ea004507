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
import com.letv.cloud.disk.adapter.MyUpLoadListAdapter;
import com.letv.cloud.disk.updownloadfile.UpDownloadDatabaseUtils;
import com.letv.cloud.disk.updownloadfile.dao.UpDownloadFileItem;
import com.letv.cloud.disk.uitls.NetWorkTypeUtils;
import com.letv.cloud.disk.view.mclistview.SelectedStateChanged;
import com.squareup.otto.Subscribe;

/**
 * 文件主界面的上传管理标签: 正在上传和已上传的文件, 可暂停、继续和删除
 */
public class UploadManagerFragment extends BaseFragment implements OrangeFileMainActivity.IBackPressedListener,
        View.OnClickListener, AdapterView.OnItemClickListener, SelectedStateChanged {

    /** 删除任务后刷新列表 (MyUpLoadListAdapter 发出) */
    public static final int DEL_UPLOAD = 1;

    public boolean isSelect;
    private OrangeFileMainActivity mMainActivity;
    private View mRootView;
    private ListView mListView;
    private MyUpLoadListAdapter mAdapter;
    private View menumorecheck;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_manager_list, container, false);
        menumorecheck = mRootView.findViewById(R.id.lecloud_bottom_disk);
        mListView = (ListView) mRootView.findViewById(R.id.manager_list);
        mRootView.findViewById(R.id.moreDeleteButton).setOnClickListener(this);
        mAdapter = new MyUpLoadListAdapter(savedInstanceState, getActivity(), UpDownloadDatabaseUtils.initUploadData(
                DiskApplication.getInstance().getUpDownloadFileDao()), mHandler);
        mListView.setAdapter(mAdapter);
        mAdapter.setAdapterView(mListView);
        mAdapter.setOnItemClickListener(this);
        mAdapter.setSelectedStateChanged(this);
        isSelect = false;
        updateUI();
        UpDownloadDatabaseUtils.hintUpLoad();
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mMainActivity = (OrangeFileMainActivity) getActivity();
        mMainActivity.setBackPressedListener(this);
        mMainActivity.setUploadManagerFragment(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isSelect = false;
        if (mMainActivity != null) {
            mMainActivity.setUploadManagerFragment(null);
        }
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
        View emptyView = mRootView.findViewById(R.id.empty_view);
        emptyView.setVisibility(mAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
        TextView noFileText = (TextView) emptyView.findViewById(R.id.no_file_txt);
        noFileText.setText(R.string.up_load_empty);
    }

    /**
     * 标题栏的点击 (OrangeFileMainActivity 发出), 上传任务的进度、速度和完成 (FileUploadJob 发出)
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
        } else if (postString.startsWith("uploadFileProgress:")) {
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
            // 上传中或等待中: 暂停
            DiskApplication.getInstance().getUpdownloadFileManager().pauseUploadJob(item);
        } else if (status == 5 || status == 6) {
            // 已暂停或失败: 继续上传
            if (NetWorkTypeUtils.canUpAndDownload(getActivity())) {
                item.setStatus(1);
                UpDownloadDatabaseUtils.updateItem(DiskApplication.getInstance().getUpDownloadFileDao(), item);
                DiskApplication.getInstance().getUpdownloadFileManager().addUploadJobQueue(getActivity(), item);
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
                .setMessage(R.string.up_load_delete_msg)
                .setNegativeButton(getString(R.string.cancel_btn_text), null)
                .setPositiveButton(getString(R.string.confirm_btn_text), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mAdapter.delMyUpLoadListItem();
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
        DiskApplication.getInstance().getBus().post("initTitle4UpSelect:1");
        formatTitle(0);
    }

    /**
     * 退出多选状态, 标题栏复原
     */
    public void cancelOrBackButton() {
        isSelect = false;
        menumorecheck.setVisibility(View.GONE);
        mAdapter.onCancelCheck();
        DiskApplication.getInstance().getBus().post("initTitle4UpDisSelect");
        DiskApplication.getInstance().getBus().post("resetTitleName:" + getString(R.string.up_load_manager_title));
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
        if (!(fragment instanceof UploadManagerFragment)) {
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
        AnalyticsUtils.getInstance().onPageStart("UploadManagerFragment");
        DiskApplication.getInstance().getBus().register(this);
        reloadData();
    }

    @Override
    public void onPause() {
        super.onPause();
        AnalyticsUtils.getInstance().onPageEnd("UploadManagerFragment");
        DiskApplication.getInstance().getBus().unregister(this);
    }
}
