/*
 * Keeps every download task in insertion order, starts no more than the configured number at a
 * time, saves task records and reports state as broadcasts. addDownload reuses an in-memory or
 * stored record, marks it TOSTART and posts startWaiting to the main thread, which launches one
 * FileDownloader per task until the running limit is reached. Each task reports back through a
 * StateListener; its end callbacks remove the task from the running map, save its record and may
 * schedule the next waiting task. The downloads and running maps are shared across threads and are
 * only touched while holding this object's lock.
 */
package com.letv.android.client.upgrade.core.service;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.letv.android.client.upgrade.bean.DownloadInfo;
import com.letv.android.client.upgrade.bean.PartInfo;
import com.letv.android.client.upgrade.core.AppDownloadConfiguration;
import com.letv.android.client.upgrade.core.db.DownloadDBUtil;
import com.letv.android.client.upgrade.core.db.UpgradeDbInitialUtil;
import com.letv.android.client.upgrade.core.service.task.FileDownloader;
import com.letv.android.client.upgrade.utils.LetvUtil;
import com.letv.component.utils.DebugLog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 管理下载任务: 排队, 限制同时下载数, 保存下载记录, 发出下载状态
 */
public class DownloadManager {

    private static final String TAG = "DownloadManager";

    /** 广播中下载状态的类型 **/
    private static final int TYPE_PROGRESS = 0;
    /**
     * Value of the "type" extra in each broadcast; receivers tell progress, finish, start, stop
     * and waiting apart by it.
     */
    private static final int TYPE_FINISH = 1;
    private static final int TYPE_START = 2;
    private static final int TYPE_STOP = 3;
    private static final int TYPE_WAITING = 6;

    private static DownloadManager instance;

    private final Context mContext;

    private final DownloadDBUtil dbUtil;

    /**
     * Scheduling is posted to the main looper so that tasks are started from the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Set by setConfiguration or defaulted by getConfiguration; it is read again on every
     * scheduling pass, so a change affects later starts.
     */
    private AppDownloadConfiguration config;

    /** 所有任务, 按加入顺序 **/
    private final LinkedHashMap<String, DownloadInfo> downloads = new LinkedHashMap<String, DownloadInfo>();

    /** 正在下载的任务 **/
    private final HashMap<String, FileDownloader> running = new HashMap<String, FileDownloader>();

    /**
     * Prefers the application context so the singleton does not hold an activity; the database is
     * initialised before the DAO is created.
     */
    private DownloadManager(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        new UpgradeDbInitialUtil().initDB(mContext);
        dbUtil = new DownloadDBUtil(mContext);
    }

    public static synchronized DownloadManager getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadManager(context);
        }
        return instance;
    }

    void setConfiguration(AppDownloadConfiguration config) {
        this.config = config;
    }

    AppDownloadConfiguration getConfiguration() {
        // Without an earlier setConfiguration, a default configuration is built once and then
        // kept.
        if (config == null) {
            config = new AppDownloadConfiguration.ConfigurationBuild(mContext).build();
        }
        return config;
    }

    /**
     * 加入下载任务, 下载记录已存在时从记录继续下载
     */
    void addDownload(String url, String fileName, int installType) {
        AppDownloadConfiguration conf = getConfiguration();
        DownloadInfo info;
        synchronized (this) {
            // Looks in memory first and then in the database, so a url added again resumes from
            // its stored record.
            info = downloads.get(url);
            if (info == null) {
                info = dbUtil.getDownloadInfo(url);
            }
            // A finished record counts only if the file still exists with exactly the recorded
            // total; then the finish is reported again and nothing downloads. For example, a total
            // of 1000 with an 800-byte file fails this check, so the stale record is removed and a
            // fresh one is made.
            if (info != null && info.state == DownloadInfo.DownloadState.FINISHED) {
                File file = new File(getSavePath(info), info.fileName);
                if (file.exists() && file.length() == info.total) {
                    downloads.put(url, info);
                    info.listener = newListener();
                    info.listener.finishDownload(info);
                    return;
                }
                // removeDownload re-enters this lock, which Java monitors allow, and drops the
                // record from memory and from the database.
                removeDownload(url);
                info = null;
            }
            if (info == null) {
                // The url serves as both task id and address; the directory and thread count are
                // fixed here from the current configuration.
                info = new DownloadInfo(url, url, fileName, conf.getPathDownload(), conf.getDownloadTaskThreadNum(),
                        installType);
                if (conf.getDbSaveManage() == AppDownloadConfiguration.DBSaveManage.START_ADD_TO_DB) {
                    dbUtil.insertDownload(info);
                }
            }
            // A task already downloading is left alone, so adding the same url twice never starts
            // a second downloader.
            if (running.containsKey(url)) {
                return;
            }
            // An existing stopped or failed record is queued again as TOSTART, with a fresh
            // listener.
            info.state = DownloadInfo.DownloadState.TOSTART;
            info.listener = newListener();
            downloads.put(url, info);
        }
        // Scheduling happens outside the lock, after the task is already visible in downloads.
        scheduleNext();
    }

    /**
     * 暂停全部任务
     *
     * @param isStartPending 暂停后是否允许等待中的任务开始
     * @param isNotify 是否发出停止状态
     */
    void pauseAll(boolean isStartPending, boolean isNotify) {
        List<FileDownloader> tasks;
        // Running tasks are copied and the map cleared under the lock, then cancelled outside it,
        // so cancellation runs without holding this lock. Queued TOSTART tasks become STOPPED so
        // later scheduling passes skip them.
        synchronized (this) {
            tasks = new ArrayList<FileDownloader>(running.values());
            running.clear();
            for (DownloadInfo info : downloads.values()) {
                if (info.state == DownloadInfo.DownloadState.TOSTART) {
                    info.state = DownloadInfo.DownloadState.STOPPED;
                }
            }
        }
        for (FileDownloader task : tasks) {
            task.doCancelled(isStartPending);
        }
        // Every task now in STOPPED, including those marked above, has its record saved and, if
        // asked, a stop broadcast sent.
        synchronized (this) {
            for (DownloadInfo info : downloads.values()) {
                if (info.state == DownloadInfo.DownloadState.STOPPED) {
                    saveDownloadInfo(info);
                    if (isNotify) {
                        sendState(info, TYPE_STOP);
                    }
                }
            }
        }
    }

    /**
     * 保存下载记录
     */
    public synchronized void saveDownloadInfo(DownloadInfo info) {
        // A null record is ignored.
        if (info != null) {
            dbUtil.updateDownloadAll(info);
        }
    }

    /**
     * 移除下载任务及其记录
     */
    public synchronized void removeDownload(String id) {
        // A running task is cancelled before its record is dropped from memory and from the
        // database.
        FileDownloader task = running.remove(id);
        if (task != null) {
            task.doCancelled(false);
        }
        downloads.remove(id);
        dbUtil.deleteDownloadById(id);
    }

    /**
     * 新的下载状态回调
     */
    public DownloadListener newListener() {
        return new StateListener();
    }

    /**
     * 新建一个分段并写入数据库
     */
    public PartInfo newDownloadPart(DownloadInfo info, long firstByte, long lastByte) {
        // The part starts with id 0 and no progress. If the task has no database row yet (rowId 0
        // or less, as when records were not stored at add time), the task is inserted first so the
        // part has a task to belong to.
        PartInfo part = new PartInfo(0, info.rowId, firstByte, lastByte, 0, false);
        part.info = info;
        synchronized (this) {
            if (info.rowId <= 0) {
                dbUtil.insertDownload(info);
            }
            dbUtil.insertPart(info, part);
        }
        return part;
    }

    /**
     * 安装包实际保存的目录, 与 FileDownloader 的选择一致
     */
    String getSavePath(DownloadInfo info) {
        // Mount state is checked on every call, so a file saved while the sdcard was mounted is
        // looked for in the private directory once it is unmounted.
        if (LetvUtil.isSdcardAvailable()) {
            return info.fileDir;
        }
        return mContext.getDir("updata", Context.MODE_PRIVATE).getPath();
    }

    private void scheduleNext() {
        // Posting instead of calling directly means startWaiting runs later on the main thread and
        // never inside the caller's lock.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                startWaiting();
            }
        });
    }

    /**
     * 在主线程启动等待中的任务, 同时下载数不超过配置
     */
    private synchronized void startWaiting() {
        AppDownloadConfiguration conf = getConfiguration();
        for (DownloadInfo info : downloads.values()) {
            // Skips tasks that are not queued or are already running.
            if (info.state != DownloadInfo.DownloadState.TOSTART || running.containsKey(info.id)) {
                continue;
            }
            // At the limit the task stays TOSTART and only a waiting broadcast goes out; a later
            // pass picks it up after some task ends. With a limit of 1 and three tasks queued, the
            // first starts and the other two get waiting broadcasts.
            if (running.size() >= conf.getDownloadTaskNum()) {
                sendState(info, TYPE_WAITING);
                continue;
            }
            // Space is checked only with a mounted sdcard and a positive floor. Below the floor
            // the task is marked ERROR, saved and reported as stopped, and it is not retried until
            // it is added again.
            if (LetvUtil.isSdcardAvailable() && conf.getLimitSdcardSize() > 0
                    && LetvUtil.getSdcardAvailableSpace(mContext) < conf.getLimitSdcardSize()) {
                DebugLog.log(TAG, "sdcard space is lower than limit, " + info.fileName + " not started");
                info.state = DownloadInfo.DownloadState.ERROR;
                saveDownloadInfo(info);
                sendState(info, TYPE_STOP);
                continue;
            }
            FileDownloader task = new FileDownloader(info, mContext);
            // The task enters running before it executes, so a later pass or addDownload sees it
            // as running.
            running.put(info.id, task);
            info.state = DownloadInfo.DownloadState.STARTED;
            sendState(info, TYPE_START);
            // Runs on the shared thread pool, so several tasks can download in parallel up to the
            // configured limit.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * 任务结束(完成, 停止或出错)后保存记录, 并按需启动等待中的任务
     */
    private void onTaskEnd(DownloadInfo info, boolean canCheckWait) {
        synchronized (this) {
            running.remove(info.id);
            // Only tasks still present in downloads are saved, so a task taken out through
            // removeDownload does not get its record written back.
            if (downloads.containsKey(info.id)) {
                saveDownloadInfo(info);
            }
        }
        // When canCheckWait is false the queue is not advanced here, and waiting tasks stay queued
        // until another scheduling pass.
        if (canCheckWait) {
            scheduleNext();
        }
    }

    private void sendState(DownloadInfo info, int type) {
        AppDownloadConfiguration conf = getConfiguration();
        // Nothing is sent without an action. The broadcast is limited to this app's package and
        // carries the type code and the task itself.
        if (conf.getCallbackCategory() == AppDownloadConfiguration.DataCallbackCategory.BROADCAST
                && conf.getNotifyIntentAction() != null) {
            Intent intent = new Intent(conf.getNotifyIntentAction());
            intent.setPackage(mContext.getPackageName());
            intent.putExtra("type", type);
            intent.putExtra("info", info);
            mContext.sendBroadcast(intent);
        }
    }

    /**
     * 把 FileDownloader 的状态转为广播
     */
    private class StateListener implements DownloadListener {

        @Override
        public void startDownload(DownloadInfo info) {
            sendState(info, TYPE_START);
        }

        @Override
        public void updateProgress(DownloadInfo info) {
            sendState(info, TYPE_PROGRESS);
        }

        /**
         * Ends the task first, so its record is saved and the next waiting task scheduled before
         * the finish broadcast goes out.
         */
        @Override
        public void finishDownload(DownloadInfo info) {
            onTaskEnd(info, true);
            sendState(info, TYPE_FINISH);
        }

        /**
         * Stop and error both end the task and both broadcast the stop type; receivers can tell
         * them apart only by the task's state.
         */
        @Override
        public void stopDownload(DownloadInfo info, boolean canCheckWait) {
            onTaskEnd(info, canCheckWait);
            sendState(info, TYPE_STOP);
        }

        @Override
        public void errorDownload(DownloadInfo info, boolean canCheckWait) {
            onTaskEnd(info, canCheckWait);
            sendState(info, TYPE_STOP);
        }

        @Override
        public void waitingDownload(DownloadInfo info) {
            sendState(info, TYPE_WAITING);
        }
    }
}
