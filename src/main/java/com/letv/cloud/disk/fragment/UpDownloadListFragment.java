/*
 * Shows the upload or download transfer list, chosen once by the flag a subclass passes to the
 * constructor. That flag picks the adapter class, the database query, the delete call, the text
 * resources and the prefix that job messages must carry. Tasks are read from the DAO on every
 * onResume. Job messages reach getPostString: speed and progress values go into the adapter and
 * only trigger a redraw, while a finished-job message reloads everything from the database. A tap
 * pauses a running or waiting task, or requeues a paused or failed one.
 */
package com.letv.cloud.disk.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.letv.cloud.disk.DiskApplication;
import com.letv.cloud.disk.R;
import com.letv.cloud.disk.adapter.DownLoadListAdapter;
import com.letv.cloud.disk.adapter.MyUpLoadListAdapter;
import com.letv.cloud.disk.updownloadfile.UpDownloadDatabaseUtils;
import com.letv.cloud.disk.updownloadfile.UpdownloadFileManager;
import com.letv.cloud.disk.updownloadfile.dao.UpDownloadFileDao;
import com.letv.cloud.disk.updownloadfile.dao.UpDownloadFileItem;
import com.letv.cloud.disk.uitls.NetWorkTypeUtils;
import com.letv.cloud.disk.view.mclistview.MultiChoiceBaseAdapter;

import java.util.ArrayList;

/**
 * 上传管理、下载管理的列表: 正在传输和已完成的任务, 点击暂停或继续, 可多选删除
 */
public abstract class UpDownloadListFragment extends ManagerListFragment implements AdapterView.OnItemClickListener {

    /**
     * Fixed at construction. Every adapter cast below depends on it, so createAdapter must build
     * the matching adapter class.
     */
    private final boolean mUpload;
    /** 任务进度、速度和完成消息的前缀 (FileUploadJob、FileDownloadJob 通过 Bus 发出) */
    private final String mJobPost;

    /**
     * Passes the empty-list text and delete-dialog title to the parent. mJobPost becomes
     * "uploadFile" or "downloadFile", which sets the message prefixes checked in getPostString.
     */
    protected UpDownloadListFragment(boolean upload) {
        super(upload ? R.string.up_load_empty : R.string.down_load_empty, R.string.dialog_delete_title);
        mUpload = upload;
        mJobPost = upload ? "uploadFile" : "downloadFile";
    }

    /** 标题: 上传管理或下载管理 */
    public int getTitleRes() {
        return mUpload ? R.string.up_load_manager_title : R.string.down_load_manager_title;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mAdapter is used immediately after this call, so it must already exist when
        // super.onCreateView returns.
        super.onCreateView(inflater, container, savedInstanceState);
        mAdapter.setOnItemClickListener(this);
        if (mUpload) {
            UpDownloadDatabaseUtils.hintUpLoad();
        } else {
            UpDownloadDatabaseUtils.hintDownLoad();
        }
        return mRootView;
    }

    /** 任务在 onResume 时读入 */
    @Override
    protected MultiChoiceBaseAdapter createAdapter(Bundle savedInstanceState) {
        // The upload adapter starts with an empty list and the download adapter with none; real
        // rows arrive from reloadData in onResume.
        if (mUpload) {
            return new MyUpLoadListAdapter(savedInstanceState, getActivity(), new ArrayList<UpDownloadFileItem>(), mHandler);
        }
        return new DownLoadListAdapter(savedInstanceState, getActivity(), mHandler);
    }

    @Override
    protected void reloadData() {
        // Replaces the adapter's whole list with a fresh database read, then calls showList. The
        // cast must match the adapter chosen in createAdapter.
        UpDownloadFileDao dao = DiskApplication.getInstance().getUpDownloadFileDao();
        if (mUpload) {
            ((MyUpLoadListAdapter) mAdapter).updateAdapter(UpDownloadDatabaseUtils.initUploadData(dao));
        } else {
            ((DownLoadListAdapter) mAdapter).setFileJobList(UpDownloadDatabaseUtils.initDownloadData(dao));
        }
        showList();
    }

    @Override
    protected CharSequence getDeleteMessage() {
        return getText(mUpload ? R.string.up_load_delete_msg : R.string.down_load_delete_msg);
    }

    @Override
    protected void deleteChecked() {
        if (mUpload) {
            ((MyUpLoadListAdapter) mAdapter).delMyUpLoadListItem();
        } else {
            ((DownLoadListAdapter) mAdapter).delDownLoadItem();
        }
    }

    /**
     * 标题栏的点击, 和任务的进度、速度和完成 (任务线程发出)
     */
    @Override
    public void getPostString(String postString) {
        // The parent handles its own messages first. After that, only messages carrying this
        // list's prefix are acted on, so the upload list ignores download jobs and the reverse.
        super.getPostString(postString);
        // An exact match is required. For the download list that is "downloadFileJobOK", which
        // reloads the list so the finished task is shown from the database.
        if (postString.equals(mJobPost + "JobOK")) {
            refreshInMainThread(true);
        } else if (postString.startsWith(mJobPost + "Speed:")) {
            // The value is the text between the first ':' and the first ','. For example,
            // "uploadFileSpeed:120KB/s,x" yields "120KB/s".
            String speed = postString.substring(postString.indexOf(':') + 1, postString.indexOf(','));
            if (mUpload) {
                ((MyUpLoadListAdapter) mAdapter).setSpeed(speed);
            } else {
                ((DownLoadListAdapter) mAdapter).setSpeed(speed);
            }
            refreshInMainThread(false);
        } else if (postString.startsWith(mJobPost + "Progress:")) {
            int progress;
            try {
                // For example, "downloadFileProgress:45,x" gives 45. A non-numeric value returns
                // early, so the adapter and the view stay unchanged.
                progress = Integer.parseInt(postString.substring(postString.indexOf(':') + 1, postString.indexOf(',')));
            } catch (NumberFormatException e) {
                return;
            }
            if (mUpload) {
                ((MyUpLoadListAdapter) mAdapter).setPro(progress);
            } else {
                ((DownLoadListAdapter) mAdapter).setPro(progress);
            }
            refreshInMainThread(false);
        }
    }

    /**
     * reload true reads the database again; false only redraws the rows with the speed or progress
     * the adapter already holds.
     */
    private void refreshInMainThread(final boolean reload) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The posted task can run after the fragment is detached or its view is gone.
                // Reloading or notifying then is skipped.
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

    /**
     * 点击任务: 传输中或等待中的暂停, 已暂停或失败的继续
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps are ignored in multi-select mode and for positions at or past the adapter's count.
        if (isSelect || position >= mAdapter.getCount()) {
            return;
        }
        UpDownloadFileItem item = (UpDownloadFileItem) mAdapter.getItem(position);
        UpdownloadFileManager manager = DiskApplication.getInstance().getUpdownloadFileManager();
        int status = item.getStatus();
        // Statuses 1 and 2 are paused. Statuses 5 and 6 are resumed only when NetWorkTypeUtils
        // allows transfers. Any other status does nothing.
        if (status == 2 || status == 1) {
            if (mUpload) {
                manager.pauseUploadJob(item);
            } else {
                manager.pauseDownloadJob(item);
            }
        } else if ((status == 5 || status == 6) && NetWorkTypeUtils.canUpAndDownload(getActivity())) {
            // The new status is stored before queuing, so the redraw and any later reload show it.
            // Status 1 falls in the pause branch, so a second tap pauses the task again.
            item.setStatus(1);
            UpDownloadDatabaseUtils.updateItem(DiskApplication.getInstance().getUpDownloadFileDao(), item);
            if (mUpload) {
                manager.addUploadJobQueue(getActivity(), item);
            } else {
                manager.addDownloadJobQueue(getActivity(), item);
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, and this is where the list is first filled.
        reloadData();
    }
}
