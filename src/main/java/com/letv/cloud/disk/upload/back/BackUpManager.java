/*
 * Routes file items into backup. backup starts a job at once when the provider's active queue is
 * empty; otherwise it parks the item in the wait queue. One shared listener handles every job's
 * events, and on each end it lets the provider file the job and then pulls the next waiting item.
 * While the backup type is "BACKUP_TYPE_NO_BACKUP", start events are ignored and no next item is
 * pulled.
 */
package com.letv.cloud.disk.upload.back;

import android.content.Context;
import android.text.TextUtils;

import com.letv.cloud.commonlibs.backupUtils.BackupPhotoUtils;
import com.letv.cloud.disk.DiskApplication;
import com.letv.cloud.disk.database.FileJobItem;
import com.letv.cloud.disk.uitls.SharedPreferencesHelper;

import java.util.ArrayList;

public class BackUpManager implements IBackUpManager {
    private BackUpProvider mProvider;
    private Context mContext;
    private ArrayList<BackUpObserver> mObservers;
    private BackUpJobListener mIUploadJobListener = new BackUpJobListener() {
        @Override
        public void backUpStarted(BackUPJob uploadTask) {
            // With backup switched off, the start reaches neither the observers, the bus, the
            // saved path nor the provider's database update.
            if ("BACKUP_TYPE_NO_BACKUP".equals(BackupPhotoUtils.getInstance().getCurrentBackupType())) {
                return;
            }
            notifyObservers();

            String photoPath = uploadTask.getFileJobItem().getPath();
            if (!TextUtils.isEmpty(photoPath)) {
                BackupJobInfo info = new BackupJobInfo();
                info.photoPath = photoPath;
                DiskApplication.getInstance().getBus().post(info);

                SharedPreferencesHelper.getEditor().putString("CURRENT_UPLOAD_PHOTO_PATH", photoPath);
                SharedPreferencesHelper.getEditor().commit();
            }

            mProvider.backUpStarted(uploadTask);
        }

        @Override
        public void backUpEnded(BackUPJob uploadTask) {
            // The provider must run first. It removes a successful or failed job from the active
            // queue, which lets the following backup call start the next item instead of parking
            // it again.
            mProvider.backUpEnded(uploadTask);
            startUploadNextJob();

        }
    };
    int count = 0;

    public BackUpManager(Context context) {
        mContext = context;
        mProvider = new BackUpProviderImpl(context, this);
        mObservers = new ArrayList<BackUpObserver>();
    }

    @Override
    public BackUpProvider getProvider() {
        return mProvider;
    }

    @Override
    public void backup(FileJobItem fileJobItem) {
        // Example: with one job running the size is 1, so the item goes to the wait queue with
        // status 1; with size 0 it gets status 2 and starts immediately.
        int upLoadCount = mProvider.getQueuedBackUps().size();
        if (upLoadCount > 0) {
            addToWaitBackUpQueue(fileJobItem);
        } else {
            addToBackUpQueue(fileJobItem);
        }
    }

    @Override
    public void registerBackUpObserver(BackUpObserver observer) {
        mObservers.add(observer);
    }

    @Override
    public void deregisterBackUpObserver(BackUpObserver observer) {
        mObservers.remove(observer);
    }

    @Override
    public void notifyObservers() {
        for (BackUpObserver observer : mObservers) {
            observer.onBackUpChanged(this);
        }
    }

    public void addToBackUpQueue(FileJobItem fileJobItem) {
        fileJobItem.setStatus(2);
        BackUPJob uploadJob = new BackUPJob(fileJobItem);
        // A false result (empty key, or key already active or completed) leaves the job unstarted
        // and without a listener.
        if (mProvider.queueBackUp(uploadJob)) {
            uploadJob.setListener(mIUploadJobListener);
            uploadJob.start();

        }
    }

    /**
     * 继续上传队列中第一个任务
     */
    private void startUploadNextJob() {
        if ("BACKUP_TYPE_NO_BACKUP".equals(BackupPhotoUtils.getInstance().getCurrentBackupType())) {
            return;
        }
        // The returned job stays in the wait queue. With the active queue empty, backup then moves
        // its item into the active queue, and queueBackUp removes the waiting entry with the same
        // key.
        BackUPJob job = mProvider.startNextJob();
        if (job != null) {
            backup(job.getFileJobItem());
            count++;
        }
    }

    public void addToWaitBackUpQueue(FileJobItem fileJobItem) {

        fileJobItem.setStatus(1);
        BackUPJob uploadJob = new BackUPJob(fileJobItem);
        mProvider.queueWaitBackUp(uploadJob);
    }

    public class BackupJobInfo {
        public String photoPath;
    }

}
