/*
 * Holds backup jobs in three in-memory queues (active, waiting and completed), matched by each
 * item's job key and mirrored into FileBackTable. The two queue methods refuse keys already
 * present, backUpStarted and backUpEnded write status changes, and startNextJob chooses the next
 * waiting item for the manager. After every end, the live queues and their sizes go out on the
 * application bus and into shared preferences before the manager's observers are notified. Every
 * public method is synchronized on the instance.
 */
package com.letv.cloud.disk.upload.back;

import android.content.Context;
import android.text.TextUtils;

import com.letv.cloud.commonlibs.backupUtils.BackupPhotoUtils;
import com.letv.cloud.disk.DiskApplication;
import com.letv.cloud.disk.database.FileBackTable;
import com.letv.cloud.disk.database.FileJobItem;
import com.letv.cloud.disk.uitls.LoginUtils;
import com.letv.cloud.disk.uitls.MLog;
import com.letv.cloud.disk.uitls.SharedPreferencesHelper;

import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public class BackUpProviderImpl implements BackUpProvider {

    /**
     * Static success counter shared by all instances: BackUpTask increments it on each "ok" result
     * and init resets it to zero.
     */
    public static int count = 0;
    private static final String TAG = "BackUpProviderImpl";
    private ConcurrentLinkedQueue<BackUPJob> mQueuedJobs;
    private ConcurrentLinkedQueue<BackUPJob> mCompletedJobs;
    private ConcurrentLinkedQueue<BackUPJob> mWaitJobs;
    private IBackUpManager mBackUpManager;
    private Context mContext;
    private Object mObject = new Object();
    private BackupPhotoUtils backupPhotoUtils;

    public BackUpProviderImpl(Context context, IBackUpManager backUpManager) {
        mContext = context;
        mBackUpManager = backUpManager;
        mQueuedJobs = new ConcurrentLinkedQueue<BackUPJob>();
        mCompletedJobs = new ConcurrentLinkedQueue<BackUPJob>();
        mWaitJobs = new ConcurrentLinkedQueue<BackUPJob>();

        if (backupPhotoUtils == null) {
            backupPhotoUtils = BackupPhotoUtils.getInstance();
        }
    }

    /**
     * 获取未上传完成的数据至缓存
     */
    private synchronized void loadOldWaitUploads() {
        // Restored jobs are appended to the wait queue without any duplicate-key check on this
        // path.
        ConcurrentLinkedQueue<BackUPJob> oldWaitUploads = FileBackTable.loadWaitBackUps(mContext);
        if (oldWaitUploads == null || oldWaitUploads.isEmpty()) {
            return;
        }
        for (BackUPJob oldWaitUpload : oldWaitUploads) {
            mWaitJobs.add(oldWaitUpload);
        }

        // Resubmission happens only when nothing is active. Example: with three restored items of
        // status 1, the first goes through backup into the active queue and starts. For the other
        // two the active queue then holds one job, so backup tries the wait queue, finds their
        // keys already present and adds nothing.
        if (mQueuedJobs != null && mQueuedJobs.size() == 0) {
            if (mWaitJobs != null && mWaitJobs.size() > 0) {
                for (BackUPJob mUploadJob : mWaitJobs) {
                    if ((mUploadJob.getFileJobItem().getStatus() == 1)
                            || (mUploadJob.getFileJobItem().getStatus() == 2)) {
                        mBackUpManager.backup(mUploadJob.getFileJobItem());
                    }
                }

            }

        }
    }

    @Override
    public synchronized boolean queueWaitBackUp(BackUPJob uploadJob) {
        // Returns false for a missing item, an empty key or a key already waiting. True only means
        // the key was new: the job joins the wait queue only if the database insert does not
        // return -1.
        if (uploadJob == null || uploadJob.getFileJobItem() == null
                || TextUtils.isEmpty(uploadJob.getFileJobItem().getJobKey())) {
            return false;
        }
        FileJobItem fileJobItem = uploadJob.getFileJobItem();

        // 内存中队列是否存在
        boolean canAddToWaitQueue = true;

        for (BackUPJob job : mWaitJobs) {
            if (uploadJob.getFileJobItem().getJobKey()
                    .equals(job.getFileJobItem().getJobKey())) {
                canAddToWaitQueue = false;
                break;
            }
        }

        //添加至队列
        if (canAddToWaitQueue) {
            if (FileBackTable.insert(mContext, fileJobItem) != -1) {
                mWaitJobs.add(uploadJob);
            }

        }
        return canAddToWaitQueue;
    }

    @Override
    public synchronized boolean queueBackUp(BackUPJob uploadJob) {
        if (uploadJob == null) {
            return false;
        }

        FileJobItem fileJobItem = uploadJob.getFileJobItem();
        if (fileJobItem == null || TextUtils.isEmpty(fileJobItem.getJobKey())) {
            return false;
        }

        // 内存中队列是否已经完成
        boolean canAddToQueue = true;

        // Keys are checked against completed jobs first, then active ones; a key found in either
        // makes the result false. A passing job is taken out of the wait queue and joins the
        // active queue only if the database insert does not return -1, though true is returned
        // either way.
        for (BackUPJob job : mCompletedJobs) {
            if (fileJobItem.getJobKey().equals(job.getFileJobItem().getJobKey())) {
                canAddToQueue = false;
                break;
            }
        }

        // 内存中队列是否已经存在
        if (canAddToQueue) {
            for (BackUPJob job : mQueuedJobs) {
                if (fileJobItem.getJobKey().equals(job.getFileJobItem().getJobKey())) {
                    canAddToQueue = false;
                    break;
                }
            }
        }

        // 待上传队列
        if (canAddToQueue) {
            BackUPJob job = getWaitJobByID(fileJobItem.getJobKey());
            if (job != null && job.getFileJobItem() != null) {
                mWaitJobs.remove(job);
            }
            if (FileBackTable.insert(mContext, fileJobItem) != -1) {
                mQueuedJobs.add(uploadJob);
            }
        }
        return canAddToQueue;
    }

    @Override
    public synchronized void backUpStarted(BackUPJob uploadTask) {
        FileJobItem fileJobItem = uploadTask.getFileJobItem();
        // Records the start by storing status 2 in the item's database row.
        fileJobItem.setStatus(2);
        FileBackTable.update(mContext, fileJobItem);
    }

    @Override
    public synchronized ConcurrentLinkedQueue<BackUPJob> getQueuedBackUps() {
        return mQueuedJobs;
    }

    @Override
    public synchronized void backUpEnded(BackUPJob completeJob) {

        FileJobItem fileJobItem = completeJob.getFileJobItem();
        // Only statuses 3 and 6, which BackUpTask sets for success and failure, take the job out
        // of the active queue. Any other status leaves the queues as they are but still
        // republishes them.
        if (completeJob.getFileJobItem().getStatus() == 3) {
            MLog.d("Fulq++", "Fulq mCompletedJobs.add(job)");
            mQueuedJobs.remove(completeJob);
            // On success the job moves to the completed queue, so queueBackUp refuses its key
            // until init clears the queues. A success record is written and the item is inserted
            // into FileBackTable again.
            mCompletedJobs.add(completeJob);

            //上传成功
            insertLastSuccessStatus(fileJobItem);
            FileBackTable.insert(mContext, fileJobItem);
        } else if (completeJob.getFileJobItem().getStatus() == 6) {

            mQueuedJobs.remove(completeJob);

            //上传失败
            fileJobItem.setStatus(1);
            // On failure the job is dropped with its status reset to 1, its row deleted and a
            // failure record written; it is not put back in the wait queue.
            FileBackTable.delete(mContext, fileJobItem);
            insertFailureStatus(fileJobItem);

        }
        // With nothing waiting or active, the backup type becomes "BACKUP_TYPE_NO_BACKUP", which
        // stops the manager from pulling further jobs. The zero sizes put here are overwritten by
        // the puts below before the single commit.
        if (mWaitJobs.size() == 0 && mQueuedJobs.size() == 0) {
            backupPhotoUtils.setBackupType("BACKUP_TYPE_NO_BACKUP");
            SharedPreferencesHelper.getEditor().putInt("mQueuedJobssize", 0);
            SharedPreferencesHelper.getEditor().putInt("mCompletedJobssize", 0);
            SharedPreferencesHelper.getEditor().putInt("mWaitJobssize", 0);
        }

        //备份队列
        HashMap<String, ConcurrentLinkedQueue<BackUPJob>> backQueueHashMap = new HashMap<>();
        backQueueHashMap.put("mQueuedJobs", mQueuedJobs);
        backQueueHashMap.put("mCompletedJobs", mCompletedJobs);
        backQueueHashMap.put("mWaitJobs", mWaitJobs);

        SharedPreferencesHelper.getEditor().putInt("mQueuedJobssize", mQueuedJobs.size());
        SharedPreferencesHelper.getEditor().putInt("mCompletedJobssize", mCompletedJobs.size());
        SharedPreferencesHelper.getEditor().putInt("mWaitJobssize", mWaitJobs.size());
        SharedPreferencesHelper.getEditor().commit();
        DiskApplication.getInstance().getBus().post(backQueueHashMap);
        mBackUpManager.notifyObservers();
    }

    private void insertFailureStatus(FileJobItem fileJobItem) {
        // The failure record carries the user id, file id, item timestamp as a Date, database id,
        // name, path and size; the success record below omits file id and size.
        HashMap<String, Object> dataMap = new HashMap<>();
        dataMap.put("user_id", LoginUtils.getInstance().getUID());
        dataMap.put("file_id", fileJobItem.getId());
        dataMap.put("image_date_mod", new Date(fileJobItem.getTimestamp()));
        dataMap.put("db_id", fileJobItem.getDbId());
        dataMap.put("image_name", fileJobItem.getName());
        dataMap.put("image_path", fileJobItem.getPath());
        dataMap.put("image_size", fileJobItem.getSize());

        backupPhotoUtils.insertFailureStatus(DiskApplication.getInstance().getBackupPhotoFailureStatusDao(), dataMap);
    }

    private void insertLastSuccessStatus(FileJobItem fileJobItem) {
        HashMap<String, Object> dataMap = new HashMap<>();
        dataMap.put("user_id", LoginUtils.getInstance().getUID());
        dataMap.put("image_date_mod", new Date(fileJobItem.getTimestamp()));
        dataMap.put("db_id", fileJobItem.getDbId());
        dataMap.put("image_name", fileJobItem.getName());
        dataMap.put("image_path", fileJobItem.getPath());

        backupPhotoUtils.insertLastSuccessStatus(DiskApplication.getInstance().getBackupPhotoStatusDao(), dataMap);
    }

    @Override
    public synchronized BackUPJob startNextJob() {
        // Returns the first waiting job with status 1 in queue order, or null if there is none;
        // the job is not removed here.
        BackUPJob nextJob = null;
        for (BackUPJob job : mWaitJobs) {
            if (job.getFileJobItem().getStatus() == 1) {
                nextJob = job;
                break;
            }
        }
        return nextJob;
    }

    /**
     * 根据ID获取等待上传信息
     */
    public synchronized BackUPJob getWaitJobByID(String mQueueDataID) {
        // Null and empty ids both return null; otherwise the first waiting job with an equal key
        // is returned.
        if (mQueueDataID == null) {
            return null;
        }
        if (!TextUtils.isEmpty(mQueueDataID)) {
            for (BackUPJob mUploadJob : mWaitJobs) {
                if (mUploadJob.getFileJobItem().getJobKey().equals(mQueueDataID)) {
                    return mUploadJob;
                }
            }
        }
        return null;
    }

    /**
     * 删除所有上传的以完成任务数据至空
     */
    public synchronized void deleteJob() {
        mWaitJobs.clear();
        mQueuedJobs.clear();
        mCompletedJobs.clear();

    }

    @Override
    public synchronized void init() {
        // Each active job's task is cancelled before the queues are cleared; the database rows are
        // left as they are.
        for (BackUPJob job : mQueuedJobs) {
            job.cancel();
        }
        deleteJob();
        count = 0;
    }
}
