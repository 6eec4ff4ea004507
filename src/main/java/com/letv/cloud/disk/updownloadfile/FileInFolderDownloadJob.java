/*
 * Downloads one file that belongs to a folder download, as a job-queue job that streams the item's
 * remote URL into its local path. Each stage writes a numeric status through the DAO and usually
 * posts "downloadFileJobOK" on the bus so listeners refresh: 1 after adding, 2 while running or
 * retrying, 3 on success, 5 on cancel or stop, and 6 on failure. Progress and speed go out as bus
 * strings tagged with the job key. The isCancled flag is shared by the job thread, the HTTP
 * callbacks and the handler; once it is set, every callback returns early. A GETMSG1/GETMSG2
 * handler loop samples the byte count to report speed, and toasts are also sent through the
 * handler.
 */
package com.letv.cloud.disk.updownloadfile;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.letv.cloud.commonlibs.utils.ToastUtils;
import com.letv.cloud.disk.DiskApplication;
import com.letv.cloud.disk.R;
import com.letv.cloud.disk.updownloadfile.dao.UpDownloadFileDao;
import com.letv.cloud.disk.updownloadfile.dao.UpDownloadFileItem;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.RangeFileAsyncHttpResponseHandler;
import com.loopj.android.http.ResponseHandlerInterface;
import com.loopj.android.http.SyncHttpClient;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;
import com.path.android.jobqueue.RetryConstraint;
import com.squareup.otto.Bus;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.client.methods.HttpUriRequest;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.protocol.HttpContext;

import java.io.File;
import java.net.SocketTimeoutException;
import java.util.List;

/**
 * 文件夹下载文件任务
 */
public class FileInFolderDownloadJob extends Job {
    /**
     * GETMSG1 and GETMSG2 alternate in the handler as a sampling loop: GETMSG1 takes a snapshot of
     * the bytes written, and GETMSG2, freshTime ms later, posts the difference.
     */
    private static final int GETMSG1 = 1;
    private static final int GETMSG2 = 2;
    private static final int COMPLETED = 3;
    /* 表示所有文件全部完成*/
    private static final int ALLCOMPLETED = 5;
    private static final int TOAST_MSG = 4;
    /**
     * Sampling intervals in milliseconds; onRun picks 1000 for files over 50 MB and 300 for the
     * rest.
     */
    public static final int FRESH_TIME_300 = 300;
    public static final int FRESH_TIME_1000 = 1000;
    private UpDownloadFileItem upDownloadFileItem;
    private Context context;
    private Bus bus;
    private int freshTime;
    /**
     * Set by add failure, cancel, stop, failure and onFinish; callbacks and handler cases check it
     * first, so no status or event is written once the job has ended.
     */
    private volatile boolean isCancled = false;
    private UpDownloadFileDao upDownloadFileDao;
    /**
     * Latest bytesWritten from onProgress, -1 until the first progress call; volatile because HTTP
     * callbacks write it and the handler reads it.
     */
    private volatile long bytesTemp1 = -1;
    /**
     * Byte count captured at the last GETMSG1, compared with bytesTemp1 in GETMSG2.
     */
    private long bytesTemp2 = -1;
    /**
     * progressBytes and progressTime hold the byte count and elapsedRealtime at the last
     * whole-percent step, for the speed computed in onProgress.
     */
    private long progressBytes = -1;
    private long progressTime = 0;
    /**
     * Last reported percentage; progress is written only when its integer part rises above this.
     */
    private double tempProgress;
    private SyncHttpClient client;
    /**
     * Captured in newAsyncHttpRequest so stop() can cancel the request that is running.
     */
    private volatile AsyncHttpRequest request;

    protected FileInFolderDownloadJob(Context context, UpDownloadFileItem upDownloadFileItem) {
        // Priority 1, and the queue holds the job until a network is available.
        super(new Params(1).requireNetwork());
        this.upDownloadFileItem = upDownloadFileItem;
        this.context = context;
        bus = DiskApplication.getInstance().getBus();
        upDownloadFileDao = DiskApplication.getInstance().getUpDownloadFileDao();
    }

    @Override
    public void onAdded() {
        // A positive result means the item was stored, so it is marked waiting (1) and listeners
        // are told.
        if (UpDownloadDatabaseUtils.insertOrReplaceItem(upDownloadFileDao, upDownloadFileItem) > 0) {// 成功添加任务
            upDownloadFileItem.setStatus(1);// 等待中
            UpDownloadDatabaseUtils.updateItem(upDownloadFileDao, upDownloadFileItem);
            bus.post("downloadFileJobOK");
        } else {// 添加失败,都谁给干掉
            // Setting the flag here makes onRun return at once, because the job is still queued
            // after its add fails.
            isCancled = true;
            DiskApplication.getInstance().getUpdownloadFileManager().removeDownloadJob(upDownloadFileItem);
            ToastUtils.showShort(context.getString(R.string.down_load_add_to_down_load_fail,
                    upDownloadFileItem.getName()));
            // 发送后级队列提醒.
            UpDownloadDatabaseUtils.hintDownLoad();
            handler.removeMessages(GETMSG1);
            handler.removeMessages(GETMSG2);
            isCancled = true;
        }
    }

    @Override
    public void onRun() throws Throwable {
        if (isCancled) {
            return;
        }
        // Example: 60 MB is 62,914,560 bytes, more than 52,428,800, so sampling runs every 1000
        // ms.
        if (upDownloadFileItem.getSize() > 50 * 1024 * 1024) {
            freshTime = FRESH_TIME_1000;
        } else {
            freshTime = FRESH_TIME_300;
        }
        // SyncHttpClient runs the request on the calling thread, so client.get blocks onRun until
        // the download ends or is cancelled.
        client = new SyncHttpClient() {
            @Override
            protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest uriRequest, String contentType, ResponseHandlerInterface responseHandler, Context context) {
                // SyncHttpClient 不登记同步请求，cancelAllRequests 取消不了，自己留住以便暂停
                return request = super.newAsyncHttpRequest(client, httpContext, uriRequest, contentType, responseHandler, context);
            }
        };
        // The range handler writes into the file at the item's path, so any partial content
        // already there is continued rather than restarted.
        client.get(context, upDownloadFileItem.getRemoteurl(),
                new RangeFileAsyncHttpResponseHandler(new File(upDownloadFileItem.getPath())) {
                    @Override
                    public void onStart() {
                        super.onStart();
                        if (isCancled) {
                            return;
                        }
                        // Marks the item downloading (2) and starts the speed sampling loop.
                        upDownloadFileItem.setStatus(2);
                        UpDownloadDatabaseUtils.updateItem(upDownloadFileDao, upDownloadFileItem);
                        bus.post("downloadFileJobOK");
                        handler.sendEmptyMessage(GETMSG1);
                    }

                    @Override
                    public void onProgress(long bytesWritten, long totalSize) {
                        super.onProgress(bytesWritten, totalSize);
                        if (isCancled) {
                            return;
                        }
                        bytesTemp1 = bytesWritten;
                        double progressive = 0;// 进度
                        // Example: 512 of 2048 bytes gives 25.0. With an unknown total the value
                        // is -1, whose integer part never exceeds the starting tempProgress of 0,
                        // so no progress is reported.
                        if (totalSize > 0) {
                            progressive = bytesWritten * 1.0 / totalSize * 100;
                        } else {// 没有长度总是取最小的值.
                            progressive = -1;
                        }
                        // Only whole-percent increases pass; 25.4 after 25.0 both truncate to 25
                        // and are skipped, which limits database writes and bus posts.
                        if ((int) progressive > (int) tempProgress) {
                            tempProgress = progressive;
                            upDownloadFileItem.setProgresize((long) progressive);
                            upDownloadFileItem.setStatus(2);
                            UpDownloadDatabaseUtils.updateItem(upDownloadFileDao, upDownloadFileItem);
                            bus.post("downloadFileProgress:" + upDownloadFileItem.getProgresize() + ",downloadFileJobKey:" + upDownloadFileItem.getJobkey());
                            long now = SystemClock.elapsedRealtime();
                            // Speed is computed here only in 300 ms mode and only after one
                            // earlier step (progressTime > 0), so the -1 starting value of
                            // progressBytes is never used. Bytes times 1000 over elapsed ms gives
                            // bytes per second; 200,000 bytes over 400 ms gives 500,000.
                            if (freshTime == FRESH_TIME_300 && progressTime > 0 && now > progressTime) {
                                String speedString;
                                if (bytesTemp1 == progressBytes) {
                                    speedString = "1KB/s";
                                } else {
                                    speedString = UpDownloadDatabaseUtils.getMbString(Math.abs(bytesTemp1 - progressBytes) * 1000 / (now - progressTime));
                                }
                                bus.post("downloadFileSpeed:" + speedString + ",downloadFileJobKey:" + upDownloadFileItem.getJobkey());
                            }
                            // Baseline for the next step's speed.
                            progressBytes = bytesTemp1;
                            progressTime = now;
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, File response) {
                        if (isCancled) {
                            return;
                        }
                        upDownloadFileItem.setStatus(3);// 任务结束
                        UpDownloadDatabaseUtils.updateItem(upDownloadFileDao, upDownloadFileItem);
                        DiskApplication.getInstance().getUpdownloadFileManager().removeDownloadJob(upDownloadFileItem);

                        // If both the completed list and the waiting list are non-empty, more
                        // files remain and the counter goes up. Otherwise a counter of 1 or more
                        // triggers the all-done toast and resets to 0, and a counter of 0 gives
                        // the toast for a single file.
                        List<UpDownloadFileItem> mDownloadUnfinishedListss = UpDownloadDatabaseUtils
                                .getCompletedDownloadFileJob(upDownloadFileDao);
                        List<UpDownloadFileItem> fileUnfinished1 = UpDownloadDatabaseUtils
                                .getWaitingDownloadFileJob(upDownloadFileDao);
                        if (mDownloadUnfinishedListss.size() > 0 && fileUnfinished1.size() > 0) {
                            UpDownloadDatabaseUtils.setDownFileNum(UpDownloadDatabaseUtils.getDownFileNum() + 1);
                        } else if (UpDownloadDatabaseUtils.getDownFileNum() >= 1) {// 所有文件下载完成时,数量达到加载的数量的时候
                            handler.sendEmptyMessage(ALLCOMPLETED);
                            UpDownloadDatabaseUtils.setDownFileNum(0);
                        } else {// 单个文件下载
                            handler.sendEmptyMessage(COMPLETED);
                        }
                        // Posts progress 0 for this job key and stops the sampling loop.
                        bus.post("downloadFileProgress:" + 0 + ",downloadFileJobKey:" + upDownloadFileItem.getJobkey());
                        handler.removeMessages(GETMSG1);
                        handler.removeMessages(GETMSG2);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // onFinish follows success or failure, so the flag is set here too, which
                        // stops late handler messages.
                        isCancled = true;
                        bus.post("downloadFileJobOK");
                    }

                    @Override
                    public void onRetry(int retryNo) {
                        super.onRetry(retryNo);
                        if (isCancled) {
                            return;
                        }
                        // A retry keeps the item in the downloading state (2).
                        upDownloadFileItem.setStatus(2);
                        UpDownloadDatabaseUtils.updateItem(upDownloadFileDao, upDownloadFileItem);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, File errorResponse) {
                        if (isCancled) {
                            return;
                        }
                        // Only timeouts give a toast, sent through the handler's TOAST_MSG case
                        // under the bundle key "toastmsg".
                        if (throwable instanceof SocketTimeoutException) {// 网络超时
                            Message msg = Message.obtain();
                            msg.what = TOAST_MSG;
                            Bundle b = new Bundle();
                            b.putString("toastmsg", "网络异常.下载失败");
                            msg.setData(b);
                            handler.sendMessage(msg);
                        }
                        // Failed status 6. The job is also removed from the manager and the
                        // sampling loop is stopped.
                        upDownloadFileItem.setStatus(6);
                        UpDownloadDatabaseUtils.updateItem(upDownloadFileDao, upDownloadFileItem);
                        DiskApplication.getInstance().getUpdownloadFileManager().removeDownloadJob(upDownloadFileItem);
                        bus.post("downloadFileJobOK");
                        handler.removeMessages(GETMSG1);
                        handler.removeMessages(GETMSG2);
                        isCancled = true;
                    }

                    @Override
                    public void onCancel() {
                        super.onCancel();
                    }
                });
    }

    @Override
    protected void onCancel() {
        // Queue-side cancel writes status 5, as stop() does, but it posts no bus event and does
        // not cancel the HTTP request.
        isCancled = true;
        if (upDownloadFileItem != null) {
            upDownloadFileItem.setStatus(5);
            UpDownloadDatabaseUtils.updateItem(upDownloadFileDao, upDownloadFileItem);
            DiskApplication.getInstance().getUpdownloadFileManager().removeDownloadJob(upDownloadFileItem);
            handler.removeMessages(GETMSG1);
            handler.removeMessages(GETMSG2);
        }
    }


    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        // A cancelled job is not rerun. Otherwise the status goes back to 2 and the job is retried
        // with exponential backoff from a 1000 ms base, growing with runCount.
        if (isCancled) {
            return RetryConstraint.CANCEL;
        } else {
            if (upDownloadFileItem != null) {// 状态调整!!!!!很重要!!!!!
                upDownloadFileItem.setStatus(2);
                UpDownloadDatabaseUtils.updateItem(upDownloadFileDao, upDownloadFileItem);
                bus.post("downloadFileJobOK");
            }
            return RetryConstraint.createExponentialBackoff(runCount, 1000);
        }
    }

    /**
     * Pause path. request.cancel is what interrupts the blocking get in onRun, because
     * cancelAllRequests does not reach synchronous requests.
     */
    public void stop() {
        isCancled = true;
        if (upDownloadFileItem != null) {
            upDownloadFileItem.setStatus(5);
            UpDownloadDatabaseUtils.updateItem(upDownloadFileDao, upDownloadFileItem);
            DiskApplication.getInstance().getUpdownloadFileManager().removeDownloadJob(upDownloadFileItem);
            bus.post("downloadFileJobOK");
        }
        if (client != null) {
            client.cancelAllRequests(true);
        }
        if (request != null) {
            request.cancel(true);
        }
        handler.removeMessages(GETMSG1);
        handler.removeMessages(GETMSG2);
    }

    /**
     * Runs the speed loop and shows toasts. COMPLETED and ALLCOMPLETED differ only in whether the
     * file name goes before the title.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case GETMSG1:
                    if (isCancled) {
                        return;
                    }
                    // Before any progress, bytesTemp1 is still -1, and that negative value is
                    // formatted and posted. After that, the current count is saved as the
                    // baseline.
                    if (bytesTemp1 < 0) {
                        String speedString = UpDownloadDatabaseUtils.getMbString(bytesTemp1);
                        bus.post("downloadFileSpeed:" + speedString + ",downloadFileJobKey:" + upDownloadFileItem.getJobkey());
                    } else {
                        bytesTemp2 = bytesTemp1;
                    }
                    // Schedules the second half of the sample one interval later.
                    handler.sendEmptyMessageDelayed(GETMSG2, freshTime);
                    break;
                case GETMSG2:
                    if (isCancled) {
                        return;
                    }
                    String speedString;
                    // The difference covers one freshTime interval and is passed unscaled; in 300
                    // ms mode, 150,000 bytes is posted as is. Equal counts fall back to "1KB/s".
                    if (bytesTemp1 == bytesTemp2) {// 可能是网速太慢或者停住了啊啊啊?
                        speedString = "1KB/s";
                    } else {
                        speedString = UpDownloadDatabaseUtils.getMbString(Math.abs(bytesTemp1 - bytesTemp2));
                    }
                    bus.post("downloadFileSpeed:" + speedString + ",downloadFileJobKey:" + upDownloadFileItem.getJobkey());
                    // Starts the next sample at once, so the loop runs until isCancled is set or
                    // the messages are removed.
                    handler.sendEmptyMessage(GETMSG1);
                    break;
                case COMPLETED:
                    ToastUtils.showShort(upDownloadFileItem.getName() + context.getString(R.string.down_load_notify_title));
                    break;
                case ALLCOMPLETED:
                    ToastUtils.showShort(context.getString(R.string.down_load_notify_title));
                    break;
                case TOAST_MSG:
                    // Text comes from the bundle built in onFailure.
                    String messsge = msg.getData().getString("toastmsg");
                    ToastUtils.showShort(messsge);
                    break;
                default:
                    break;
            }
        }
    };

}
