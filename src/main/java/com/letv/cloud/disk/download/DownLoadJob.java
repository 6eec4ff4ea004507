/*
 * Pairs one FileJobItem with the DownLoadTask that transfers it. start builds and executes a fresh
 * task and tells the listener. The task reports back through setDownLoadedSize, which saves the
 * item to FileJobTable and notifies the manager's observers. When the item fails or its progress
 * reaches its size, that method drops the task and hands the job to the listener or the manager.
 * stop tells the running task to stop and forgets it, so a later start begins a new task.
 */
package com.letv.cloud.disk.download;

import android.os.AsyncTask;

import com.letv.cloud.disk.DiskApplication;
import com.letv.cloud.disk.database.FileJobItem;
import com.letv.cloud.disk.database.FileJobTable;
import com.letv.cloud.disk.download.inf.IDownLoadJobListener;
import com.letv.cloud.disk.download.inf.IDownLoadManager;
import com.letv.cloud.disk.uitls.MLog;

/**
 * 一个下载任务: 文件信息和执行下载的 DownLoadTask
 */
public class DownLoadJob {

    private static final String TAG = "DownLoadJob";

    private FileJobItem mFileJobItem;
    /** 是否是从数据库恢复的任务 (上次运行时留下的) */
    private boolean mFromDB;

    private DownLoadTask mDownLoadTask;
    private IDownLoadJobListener mListener;

    public DownLoadJob(FileJobItem fileJobItem, boolean fromDB) {
        mFileJobItem = fileJobItem;
        mFromDB = fromDB;
    }

    public FileJobItem getFileJobItem() {
        return mFileJobItem;
    }

    public void setListener(IDownLoadJobListener listener) {
        mListener = listener;
    }

    /**
     * 开始(或从已下载的位置继续)下载
     */
    public void start() {
        // A task that is pending or running and not cancelled means the job is already
        // downloading, so a second start does nothing; a finished or cancelled task is replaced.
        if (mDownLoadTask != null && mDownLoadTask.getStatus() != AsyncTask.Status.FINISHED
                && !mDownLoadTask.isCancelled()) {
            return;
        }
        MLog.i(TAG, (mFromDB ? "resume " : "start ") + mFileJobItem.getName() + " from " + mFileJobItem.getProgresize());
        // An AsyncTask can be executed only once, so every start needs a new DownLoadTask.
        mDownLoadTask = new DownLoadTask(this);
        mDownLoadTask.execute();
        if (mListener != null) {
            mListener.downLoadStarted(this);
        }
    }

    /**
     * 停止下载, 已下载的部分保留在临时文件中
     */
    public void stop() {
        if (mDownLoadTask != null) {
            mDownLoadTask.stopTask();
            mDownLoadTask = null;
        }
    }

    /**
     * 下载进度有变化 (由 DownLoadTask 调用): 保存进度, 通知界面, 完成或失败时交给管理器
     */
    public void setDownLoadedSize() {
        // The item is saved first, so progress is kept even when the manager is not available and
        // the method returns early.
        FileJobTable.updateFileJob(DiskApplication.getInstance().getApplicationContext(), mFileJobItem);
        IDownLoadManager manager = DiskApplication.getInstance().getDownLoaddManager();
        if (manager == null) {
            return;
        }
        manager.notifyObservers(this);
        if (mFileJobItem.getStatus() == 6) {
            MLog.i(TAG, "download failed: " + mFileJobItem.getName());
            mDownLoadTask = null;
            manager.downLoadErrorDone(this);
        } else if (mFileJobItem.getProgresize() >= mFileJobItem.getSize()) {
            MLog.i(TAG, "download complete: " + mFileJobItem.getName());
            mDownLoadTask = null;
            // A job started by DownLoadService has that service's listener and completes through
            // it; without a listener the manager is told directly.
            if (mListener != null) {
                mListener.downLoadEnded(this);
            } else {
                manager.completeDownLoadJob(this);
            }
        }
    }
}
