/*
 * Coordinates upload jobs for the app. Requests that run in the background (add, wait, pause,
 * resume, resume-all, click-to-stop, click-to-resume) are packed into an Intent carrying a
 * FileJobItem under "upload_item" and sent to UploadService. The job lists live in the
 * UploadProviderImpl created here, which is shared through getProvider. Jobs started here get
 * mIUploadJobListener: when a job ends, the provider files it, and then either the next waiting
 * job is submitted or status is reported through the IDownOrUpLoadListener. Pausing or resuming a
 * single job moves it between the provider's running and wait lists before the service is told.
 */
package com.letv.cloud.disk.upload.impl;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.letv.cloud.disk.database.FileJobItem;
import com.letv.cloud.disk.download.inf.IDownOrUpLoadListener;
import com.letv.cloud.disk.uitls.MLog;
import com.letv.cloud.disk.upload.UploadJob;
import com.letv.cloud.disk.upload.UploadService;
import com.letv.cloud.disk.upload.inf.IUpLoadProvider;
import com.letv.cloud.disk.upload.inf.IUploadJobListener;
import com.letv.cloud.disk.upload.inf.IUploadManager;
import com.letv.cloud.disk.upload.inf.IUploadObserver;

import java.util.ArrayList;
import java.util.Iterator;

public class UploadManager implements IUploadManager {
    private Context mContext;
    private IUpLoadProvider mProvider;
    private ArrayList<IUploadObserver> mObservers;
    /**
     * Optional single end callback; while null, notifyUpLoadEnd does nothing.
     */
    private NotifyUpLoadEnd mNotifyUpLoadEnd;
    /**
     * May stay null; uploadStatus checks for that before calling it.
     */
    private IDownOrUpLoadListener downOrUpListener;

    public UploadManager(Context context) {
        mContext = context;
        // The provider gets a back-reference to this manager so it can call upload,
        // notifyObservers and notifyUpLoadEnd.
        mProvider = new UploadProviderImpl(context, this);
        mObservers = new ArrayList<IUploadObserver>();
    }

    @Override
    public void setDownOrUpStatus(IDownOrUpLoadListener downOrUpListener) {
        this.downOrUpListener = downOrUpListener;
    }

    @Override
    public void waitUpload(FileJobItem mFileJobItem) {
        Intent intent = new Intent(mContext,
                UploadService.class);
        intent.setAction("wait_upload");
        intent.putExtra("upload_item", mFileJobItem);
        mContext.startService(intent);
    }

    @Override
    public ArrayList<UploadJob> getQueuedUploads() {
        return mProvider.getQueuedUploads();
    }

    @Override
    public IUpLoadProvider getProvider() {
        return mProvider;
    }

    @Override
    public void upload(FileJobItem mFileJobItem) {
        Intent intent = new Intent(mContext,
                UploadService.class);
        intent.setAction("add_to_upload");
        intent.putExtra("upload_item", mFileJobItem);
        mContext.startService(intent);
    }

    @Override
    public void uploadCompleted() {

    }

    @Override
    public void remove(String taskID) {
        // Each matching running job goes through removeUpload, which cancels it, drops it from all
        // three lists and deletes its row. Then the wait job with the same key is removed;
        // getWaitJobByID gives null when there is none, and removeWaitUpload ignores null.
        ArrayList<UploadJob> uploadJobList = getQueuedUploads();
        for (int i = 0; i < uploadJobList.size(); i++) {
            if (taskID.equals(uploadJobList.get(i).getFileJobItem().getJobKey())) {
                mProvider.removeUpload(uploadJobList.get(i));
            }
        }
        UploadJob waitUploadJob = mProvider.getWaitJobByID(taskID);
        mProvider.removeWaitUpload(waitUploadJob);
    }

    @Override
    public void registerUploadObserver(IUploadObserver observer) {
        // ArrayList accepts duplicates, so registering the same observer twice makes it receive
        // each change twice; deregister removes one occurrence.
        mObservers.add(observer);
    }

    @Override
    public void deregisterUploadObserver(IUploadObserver observer) {
        mObservers.remove(observer);
    }

    @Override
    public void notifyObservers(UploadJob uploadJob) {
        // Observers are called in registration order on the caller's thread.
        for (IUploadObserver observer : mObservers) {
            observer.onUploadChanged(this, uploadJob);
        }
    }

    @Override
    public void pauseUpload(FileJobItem mFileJobItem) {
        Intent intent = new Intent(mContext,
                UploadService.class);
        intent.setAction("pause_upload");
        intent.putExtra("upload_item", mFileJobItem);
        mContext.startService(intent);
    }

    @Override
    public void pauseUploadSingle(FileJobItem mFileJobItem) {
        // An empty job key does nothing at all. The service intent is sent only when the running
        // list was non-empty.
        if (!TextUtils.isEmpty(mFileJobItem.getJobKey())) {
            ArrayList<UploadJob> queuedJobs = mProvider.getQueuedUploads();
            if (queuedJobs != null && !queuedJobs.isEmpty()) {
                for (UploadJob mUploadJob : queuedJobs) {
                    if (mFileJobItem.getJobKey().equals(mUploadJob.getFileJobItem().getJobKey())) {
                        mUploadJob.pause();
                        // Status and progress are set before queueWaitUpload because that method
                        // writes the job's status and progress into the database row.
                        mUploadJob.setStatus(5);
                        mUploadJob.setmProgress(mUploadJob.getmProgress());
                        mProvider.queueWaitUpload(mUploadJob);
                        // This clears the whole running list, not only the matching job.
                        mProvider.getQueuedUploads().clear();
                        // the queue was just cleared, so iteration cannot go on
                        break;
                    }
                }
                Intent intent = new Intent(mContext,
                        UploadService.class);
                intent.setAction("clicktostop");
                intent.putExtra("upload_item", mFileJobItem);
                mContext.startService(intent);

            }
        }
    }

    /**
     * On start, observers are notified before the provider marks the job status 2 and persists it.
     * On end, the provider first moves the job to completed or wait, then startNextJob picks the
     * oldest status-1 wait job, which is resubmitted as "add_to_upload"; when there is none,
     * uploadStatus is reported instead.
     */
    private final IUploadJobListener mIUploadJobListener = new IUploadJobListener() {
        @Override
        public void uploadStarted(UploadJob job) {
            notifyObservers(job);
            mProvider.uploadStarted(job);
        }

        @Override
        public void uploadEnded(UploadJob job) {
            mProvider.uploadEnded(job);
            UploadJob nextJob = mProvider.startNextJob();
            if (nextJob != null) {
                upload(nextJob.getFileJobItem());
            } else {
                uploadStatus();
            }
        }
    };

    public void startNextJobFromWait() {
        // Uses the same selection as uploadEnded, but starts the job directly rather than through
        // the service. The listener is attached and start called only if queueUpload accepted the
        // job, so a rejected job never runs.
        UploadJob uploadJob = mProvider.startNextJob();
        if (uploadJob == null) {
            MLog.e("==uploadfromwait==", "等待队列中没有");
        } else {
            uploadJob.setStatus(2);
            boolean queued = mProvider.queueUpload(uploadJob);
            if (queued) {
                uploadJob.setListener(mIUploadJobListener);
                uploadJob.start();
            }
        }
    }

    @Override
    public void pauseAllUploadJob() {
        // Only runs when something is running. Each running job is paused, marked status 5 and
        // copied into the wait list and database; the running list is then cleared. Finally every
        // wait-list item, including ones already waiting, is written to the database with status
        // 5.
        ArrayList<UploadJob> queuedJobs = getQueuedUploads();
        if (queuedJobs != null && !queuedJobs.isEmpty()) {
            for (UploadJob mUploadJob : queuedJobs) {
                mUploadJob.pause();
                mUploadJob.setStatus(5);
                mUploadJob.setmProgress(mUploadJob.getmProgress());
                mProvider.queueWaitUpload(mUploadJob);
            }
            mProvider.getQueuedUploads().clear();
            ArrayList<UploadJob> waitQueue = mProvider
                    .getQueueWaitUploads();
            Iterator<UploadJob> iter = waitQueue.iterator();
            while (iter.hasNext()) {
                UploadJob uploadJob = iter.next();
                FileJobItem fileJobItem = uploadJob.getFileJobItem();
                fileJobItem.setStatus(5);
                uploadJob.setmProgress(uploadJob.getmProgress());
                mProvider.changeStatus(fileJobItem);
            }
        }
    }

    @Override
    public void resumeUpload(FileJobItem mFileJobItem) {
        Intent intent = new Intent(mContext,
                UploadService.class);
        intent.setAction("resume_upload");
        intent.putExtra("upload_item", mFileJobItem);
        mContext.startService(intent);
    }

    @Override
    public void resumeUploadSigln(FileJobItem mFileJobItem) {
        if (!TextUtils.isEmpty(mFileJobItem.getJobKey())) {
            ArrayList<UploadJob> queuedJobs = mProvider.getQueuedUploads();
            // When exactly one job is running, it is first moved to the wait list with status 1 by
            // uploadToWait, which empties the running list for the resumed job.
            if (queuedJobs.size() == 1) {
                uploadToWait(queuedJobs.get(0).getFileJobItem());
            }
            UploadJob uploadJob = mProvider.getWaitJobByID(mFileJobItem.getJobKey());
            if (uploadJob != null) {
                uploadJob.setStatus(2);
                uploadJob.setmProgress((int) mFileJobItem.getProgresize());
                // On an existing row, queueUpload already removes the wait job itself. The removal
                // below also covers its insert path, which does not touch the wait list.
                boolean queued = mProvider.queueUpload(uploadJob);
                if (queued) {
                    mProvider.getQueueWaitUploads().remove(uploadJob);
                    uploadJob.setListener(mIUploadJobListener);
                    Intent intent = new Intent(mContext,
                            UploadService.class);
                    intent.setAction("clicktoresume");
                    intent.putExtra("upload_item", mFileJobItem);
                    mContext.startService(intent);
                } else {
                    System.out.println(":::没有存进去");
                }
            }


        }
    }

    /**
     * Works like pauseUploadSingle but uses status 1, which startNextJob can select again, and
     * sends no service intent.
     */
    public void uploadToWait(FileJobItem mFileJobItem) {
        if (!TextUtils.isEmpty(mFileJobItem.getJobKey())) {
            ArrayList<UploadJob> queuedJobs = mProvider.getQueuedUploads();
            if (queuedJobs != null && !queuedJobs.isEmpty()) {
                for (UploadJob mUploadJob : queuedJobs) {
                    if (mFileJobItem.getJobKey().equals(mUploadJob.getFileJobItem().getJobKey())) {
                        mUploadJob.pause();
                        mUploadJob.setStatus(1);
                        mUploadJob.setmProgress(mUploadJob.getmProgress());
                        mProvider.queueWaitUpload(mUploadJob);
                        mProvider.getQueuedUploads().clear();
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void resumeAllUploadJob() {
        Intent intent = new Intent(mContext,
                UploadService.class);
        intent.setAction("resume_all_upload");
        intent.putExtra("upload_item", "");
        mContext.startService(intent);
    }

    public interface NotifyUpLoadEnd {
        public void uploadEnd(UploadJob mJob);
    }

    @Override
    public void notifyUpLoadEnd(UploadJob uplaodJob) {
        // No-op when no end callback has been set.
        if (mNotifyUpLoadEnd != null)
            mNotifyUpLoadEnd.uploadEnd(uplaodJob);
    }

    @Override
    public void setNotifyUpLoadEnd(NotifyUpLoadEnd mNotifyUpLoadEnd) {
        this.mNotifyUpLoadEnd = mNotifyUpLoadEnd;
    }

    @Override
    public ArrayList<UploadJob> getComletedUploads() {
        return mProvider.getQueueComletedUploads();
    }

    @Override
    public ArrayList<UploadJob> getWaitUploads() {
        return mProvider.getQueueWaitUploads();
    }

    @Override
    public void uploadStatus() {
        if (downOrUpListener != null) {
            downOrUpListener.getDownOrUpStatus();
        }
    }
}
