/*
 * Wraps one stored file item as an upload that runs on its own UploadTask and reports back. start
 * builds a fresh task, while pause and cancel both cancel it with interruption. Progress set
 * through setmProgress is written to the item, saved through FileJobTable and pushed to the upload
 * manager's observers. The listener hears when the upload starts and ends.
 */
package com.letv.cloud.disk.upload;

import android.content.Context;

import com.letv.cloud.disk.DiskApplication;
import com.letv.cloud.disk.database.FileJobItem;
import com.letv.cloud.disk.database.FileJobTable;
import com.letv.cloud.disk.uitls.MLog;
import com.letv.cloud.disk.upload.inf.IUploadJobListener;
import com.letv.cloud.disk.upload.inf.IUploadManager;

public class UploadJob {
    private static final String TAG = "UploadJob";
    private FileJobItem mFileJobItem;

    private IUploadJobListener mListener;

    private UploadTask mUploadTask;

    private long mTotalSize;
    private long mUploadedSize;

    private int mStatus;
    private int mProgress;

    private IUploadManager mIUploadManager;

    public UploadJob(FileJobItem fileJobItem) {
        mFileJobItem = fileJobItem;
        mIUploadManager = DiskApplication.getInstance().getUploadManager();
    }

    public void start() {
        // Each call makes a new task, as an AsyncTask can run only once; notifyUploadEnded relies
        // on this field being set first.
        mUploadTask = new UploadTask(this);
        mUploadTask.execute();
    }

    public void pause() {
        if (null != mUploadTask) {
            // true interrupts the worker thread, which the task handles by stopping the running
            // Upload; onPostExecute is then not called.
            mUploadTask.cancel(true);
        }
    }


    public void resume(Context context) {

    }

    public void cancel() {
        if (null != mUploadTask) {
            mUploadTask.cancel(true);
        }
    }

    public void notifyUploadStarted() {
        if (null != mListener) {
            mListener.uploadStarted(this);
        }
    }

    public void notifyUploadEnded() {
        // Stays silent once the task was cancelled, so a paused or cancelled job never triggers
        // the next upload through the listener.
        if (!mUploadTask.isCancelled() && null != mListener) {
            mListener.uploadEnded(this);
        }
    }

    public int getStatus() {
        return mStatus;
    }

    public void setStatus(int status) {
        mStatus = status;
    }

    public FileJobItem getFileJobItem() {
        return mFileJobItem;
    }

    public void setFileJobItem(FileJobItem fileJobItem) {
        mFileJobItem = fileJobItem;
    }

    public void setListener(IUploadJobListener listener) {
        this.mListener = listener;
    }

    public int getmProgress() {
        return mProgress;
    }

    public void setmProgress(int mProgress) {
        // Each progress change is saved to the database and broadcast, so calling it with the
        // current value just re-persists and re-notifies.
        this.mProgress = mProgress;
        mFileJobItem.setProgresize(mProgress);
        mIUploadManager = DiskApplication.getInstance().getUploadManager();
        Context context = DiskApplication.getInstance().getApplicationContext();
        FileJobTable.updateFileJob(context, mFileJobItem);
        MLog.i("tracer","setmProgress=="+mProgress);
        if (null != mIUploadManager) {
            mIUploadManager.notifyObservers(this);
        }
    }

    public long getmTotalSize() {
        return mTotalSize;
    }

    public void setmTotalSize(long mTotalSize) {
        this.mTotalSize = mTotalSize;
    }

    public long getmUploadedSize() {
        return mUploadedSize;
    }

    public void setmUploadedSize(long mUploadedSize) {
        this.mUploadedSize = mUploadedSize;
    }

    /**
     * Unlike setmUploadedSize, this also notifies observers.
     */
    public void setUploadedSize(long uploaded) {
        mUploadedSize = uploaded;
        if (null != mIUploadManager) {
            mIUploadManager.notifyObservers(this);
        }
    }
}
