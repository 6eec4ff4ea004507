/*
 * An Android service that drives file uploads through a provider holding two lists: an active list
 * of running jobs and a wait list. A job runs only after the provider's queueUpload accepts it; it
 * then gets the shared listener and is started. When a job ends, the listener checks whether the
 * service can stop, reports the end to the provider, and asks the provider for the next job.
 * Pausing a job, or moving it back to waiting, puts it on the wait list and clears the whole
 * active list. The manager and provider are fetched in onCreate, so every other method depends on
 * onCreate having run first.
 */
package com.letv.cloud.disk.upload;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.letv.cloud.disk.DiskApplication;
import com.letv.cloud.disk.database.FileJobItem;
import com.letv.cloud.disk.uitls.MLog;
import com.letv.cloud.disk.upload.inf.IUpLoadProvider;
import com.letv.cloud.disk.upload.inf.IUploadJobListener;
import com.letv.cloud.disk.upload.inf.IUploadManager;

import java.util.ArrayList;

public class UploadService extends Service {
    private static final String TAG = "UploadService";

    private IUploadManager mIUploadManager;

    private IUpLoadProvider mIUpLoadProvider;

    /**
     * One listener is shared by every started job. On end, the emptiness check runs before the
     * provider records the end, and only then is the next job requested.
     */
    private IUploadJobListener mIUploadJobListener = new IUploadJobListener() {

        @Override
        public void uploadStarted(UploadJob uploadJob) {
            mIUploadManager.notifyObservers(uploadJob);
            mIUpLoadProvider.uploadStarted(uploadJob);
        }

        @Override
        public void uploadEnded(UploadJob uploadJob) {
            notifyScanCompleted();
            mIUpLoadProvider.uploadEnded(uploadJob);
            startUploadNextJob();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Both fields stay null until this runs, so any call into the service before onCreate
        // would throw a NullPointerException.
        mIUploadManager = DiskApplication.getInstance().getUploadManager();
        mIUpLoadProvider = mIUploadManager.getProvider();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    // 全部重试
    public void resumeAllUploadJob() {

        // Only the first stopped or failed job is restarted, because of the break below. If the
        // provider refuses it, the method returns at once and the other jobs keep their old
        // status.
        ArrayList<UploadJob> waitJobQueue = mIUpLoadProvider.getQueueWaitUploads();

        if (waitJobQueue != null && waitJobQueue.size() > 0) {
            for (UploadJob uploadJob : waitJobQueue) {
                FileJobItem fileJobItem = uploadJob.getFileJobItem();
                if (null != fileJobItem && (fileJobItem.getStatus() == ITaskStatus.STATUS_STOP || fileJobItem.getStatus() == ITaskStatus.STATUS_FAILURE)) {
                    fileJobItem.setStatus(ITaskStatus.STATUS_UPLOADING);
                    uploadJob.setStatus(ITaskStatus.STATUS_DOWNLOADING);
                    uploadJob.setmProgress((int) fileJobItem.getProgresize());

                    if (mIUpLoadProvider.queueUpload(uploadJob)) {
                        mIUpLoadProvider.getQueueWaitUploads().remove(uploadJob);
                        uploadJob.setListener(mIUploadJobListener);
                        uploadJob.start();
                    } else {
                        System.out.println(":::" + "没有存进去");
                        return;
                    }
                    break;
                }
            }
            // 将其他的卡住的全部改为等待状态

            for (UploadJob uploadJob : waitJobQueue) {
                FileJobItem fileJobItem = uploadJob.getFileJobItem();
                if ((null != fileJobItem && fileJobItem.getStatus() == ITaskStatus.STATUS_STOP) ||
                        (fileJobItem.getStatus() == ITaskStatus.STATUS_FAILURE)) {
                    fileJobItem.setStatus(ITaskStatus.STATUS_WAITING);
                    uploadJob.setStatus(ITaskStatus.STATUS_WAITING);

                    uploadJob.setmProgress((int) fileJobItem.getProgresize());
                    mIUpLoadProvider.changeStatus(fileJobItem);
                }
            }
        }
    }

    /**
     * The job starts only if the provider accepts it. A refused job is dropped here; it is not put
     * on the wait list.
     */
    public void addToUploadQueue(final FileJobItem fileJobItem, int startId) {
        final UploadJob uploadJob = new UploadJob(fileJobItem);
        uploadJob.setStatus(ITaskStatus.STATUS_UPLOADING);
        uploadJob.setmProgress((int) fileJobItem.getProgresize());
        if (mIUpLoadProvider.queueUpload(uploadJob)) {
            uploadJob.setListener(mIUploadJobListener);
            uploadJob.start();
        }
    }

    private void startUploadNextJob() {
        // A next job is not started here. Its item is handed back to the manager's upload instead.
        // With no next job, the manager is told the status and the service may stop.
        UploadJob uploadJob = mIUpLoadProvider.startNextJob();
        if (null != uploadJob) {
            mIUploadManager.upload(uploadJob.getFileJobItem());
        } else {
            mIUploadManager.uploadStatus();
            notifyScanCompleted();
        }
    }

    public void addToWaitUploadQueue(FileJobItem fileJobItem, int startId) {
        // The job is only queued, never started. Its progress is copied from the item so that a
        // later start resumes from the saved amount.
        UploadJob uploadJob = new UploadJob(fileJobItem);
        uploadJob.setStatus(ITaskStatus.STATUS_WAITING);
        uploadJob.setmProgress((int) fileJobItem.getProgresize());
        mIUpLoadProvider.queueWaitUpload(uploadJob);
    }


    public ArrayList<UploadJob> getQueuedUploads() {
        return mIUpLoadProvider.getQueuedUploads();
    }

    public void notifyScanCompleted() {
        // The service stops once no active jobs remain. getQueuedUploads must not return null at
        // this point.
        if (0 == mIUpLoadProvider.getQueuedUploads().size()) {
            stopSelf();
        }
    }


    /**
     * 暂停某个上传任务
     */
    public void pauseUploadJob(FileJobItem fileJobItem) {
        // An empty job key makes this a no-op. The matched job is paused, marked stopped and put
        // on the wait list. After that the whole active list is cleared, not only the matched job,
        // and the break ends the loop.
        if (!TextUtils.isEmpty(fileJobItem.getJobKey())) {
            final ArrayList<UploadJob> jobs = mIUpLoadProvider.getQueuedUploads();
            if (null != jobs && !jobs.isEmpty()) {
                for (final UploadJob job : jobs) {
                    if (fileJobItem.getJobKey().equals(job.getFileJobItem().getJobKey())) {
                        job.pause();
                        job.setStatus(ITaskStatus.STATUS_STOP);
                        job.setmProgress(job.getmProgress());
                        mIUpLoadProvider.queueWaitUpload(job);

                        mIUpLoadProvider.getQueuedUploads().clear();
                        break;
                    }
                }

            }
        }
    }
    /**
     * 重试某个上传任务
     */
    public void resumeUploadJob(FileJobItem fileJobItem) {
        if (!TextUtils.isEmpty(fileJobItem.getJobKey())) {

            ArrayList<UploadJob> queuedJobs = mIUpLoadProvider.getQueuedUploads();
            // If exactly one job is active, it is first moved to waiting so the resumed job can
            // take its place. With zero or several active jobs, nothing is moved.
            if (queuedJobs.size() == 1) {
                uploadToWait(queuedJobs.get(0).getFileJobItem());
            }

            // The job is looked up on the wait list by key. If it is not found, nothing is
            // resumed.
            UploadJob uploadJob = mIUpLoadProvider.getWaitJobByID(fileJobItem.getJobKey());

            if (null != uploadJob) {
                uploadJob.setStatus(ITaskStatus.STATUS_UPLOADING);
                uploadJob.setmProgress((int) fileJobItem.getProgresize());

                if (mIUpLoadProvider.queueUpload(uploadJob)) {
                    mIUpLoadProvider.getQueueWaitUploads().remove(uploadJob);
                    uploadJob.setListener(mIUploadJobListener);
                    uploadJob.start();
                } else {
                    System.out.println(":::" + "没有存进去");
                }

            }

        }
    }


    // 从等待队列中获取数据，并执行上传
    public void startNextJobFromWait() {
        // When the provider has no next job, this only logs. Otherwise the job is started if
        // queueUpload accepts it.
        UploadJob uploadJob = mIUpLoadProvider.startNextJob();
        if (null == uploadJob) {
            MLog.e("==uploadfromwait==", "等待队列中没有");
        } else {
            uploadJob.setStatus(ITaskStatus.STATUS_UPLOADING);
            if (mIUpLoadProvider.queueUpload(uploadJob)) {
                uploadJob.setListener(mIUploadJobListener);
                uploadJob.start();
            }
        }

    }


    /**
     * 从上传状态暂停到等待队列
     */
    public void uploadToWait(FileJobItem fileJobItem) {
        // This works like pauseUploadJob, except that the job is marked waiting rather than
        // stopped.
        if (!TextUtils.isEmpty(fileJobItem.getJobKey())) {
            final ArrayList<UploadJob> jobs = mIUpLoadProvider.getQueuedUploads();
            if (null != jobs && !jobs.isEmpty()) {
                for (final UploadJob job : jobs) {
                    if (fileJobItem.getJobKey().equals(job.getFileJobItem().getJobKey())) {
                        job.pause();
                        job.setStatus(ITaskStatus.STATUS_WAITING);
                        job.setmProgress(job.getmProgress());
                        mIUpLoadProvider.queueWaitUpload(job);  //暂停上传的job在等待列表＋
                        mIUpLoadProvider.getQueuedUploads().clear();
                        break;
                    }
                }

            }
        }
    }
}
