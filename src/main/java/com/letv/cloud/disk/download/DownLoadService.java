/*
 * Handles intents with ACTION_ADD_TO_DOWNLOAD and an item id. It finds the matching job in the
 * manager's downloading queue, attaches its own job listener and starts the job. That listener
 * forwards start and end events to the manager's provider and observers. The next-job listener set
 * in onCreate lets the manager ask the service to move on. After every command, every ended job
 * and every next-job request, the service stops itself once the downloading queue is empty.
 */
package com.letv.cloud.disk.download;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.letv.cloud.disk.DiskApplication;
import com.letv.cloud.disk.download.inf.IDownLoadJobListener;
import com.letv.cloud.disk.download.inf.IDownLoadManager;
import com.letv.cloud.disk.download.inf.IDownLoadNextJobListener;
import com.letv.cloud.disk.uitls.MLog;

/**
 * 下载服务: 启动 DownLoadManager 放入下载队列的任务, 一个完成后接着下载下一个
 */
public class DownLoadService extends Service {

    private static final String TAG = "DownLoadService";

    public static final String ACTION_ADD_TO_DOWNLOAD = "add_to_download";
    public static final String EXTRA_ITEM_ID = "download_item_db_id";

    private IDownLoadManager mDownLoadManager;

    private IDownLoadJobListener mJobListener = new IDownLoadJobListener() {

        @Override
        public void downLoadStarted(DownLoadJob job) {
            mDownLoadManager.getProvider().downLoadStarted(job);
            mDownLoadManager.notifyObservers(job);
        }

        @Override
        public void downLoadEnded(DownLoadJob job) {
            mDownLoadManager.completeDownLoadJob(job);
            mDownLoadManager.notifyObservers(job);
            stopIfIdle();
        }
    };

    private IDownLoadNextJobListener mNextJobListener = new IDownLoadNextJobListener() {

        @Override
        public void getDownLoadNextJob() {
            mDownLoadManager.startDownLoadNextJob();
            stopIfIdle();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Fetched once here; every listener below uses it, so it must be set before any callback
        // arrives.
        mDownLoadManager = DiskApplication.getInstance().getDownLoaddManager();
        mDownLoadManager.setDownLoadNextJob(mNextJobListener);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_ADD_TO_DOWNLOAD.equals(intent.getAction())) {
            startJob(intent.getStringExtra(EXTRA_ITEM_ID));
        }
        // Runs even when nothing was started, so an unknown id or an empty queue stops the service
        // at once.
        stopIfIdle();
        // With START_NOT_STICKY the system does not restart the service after it is killed unless
        // new intents are pending.
        return START_NOT_STICKY;
    }

    /**
     * 启动下载队列中指定文件的任务
     */
    private void startJob(String id) {
        if (TextUtils.isEmpty(id)) {
            return;
        }
        for (DownLoadJob job : mDownLoadManager.getProvider().getDowningQueueJobs()) {
            // Ids are compared with equals, and the first matching job is started; any later job
            // with the same id is ignored.
            if (job.getFileJobItem() != null && id.equals(job.getFileJobItem().getId())) {
                MLog.i(TAG, "start download: " + job.getFileJobItem().getName());
                job.setListener(mJobListener);
                job.start();
                return;
            }
        }
        MLog.e(TAG, "no queued download for " + id);
    }

    private void stopIfIdle() {
        if (mDownLoadManager.getProvider().getDowningQueueJobs().isEmpty()) {
            stopSelf();
        }
    }

    @Override
    public void onDestroy() {
        // Cleared so the manager keeps no listener pointing at a destroyed service.
        mDownLoadManager.setDownLoadNextJob(null);
        super.onDestroy();
    }
}
