/*
 * Downloads one cloud-disk file as a queued job. It first posts the request parameters to a
 * source-info endpoint, reads the real source URL from the JSON reply, then fetches that URL with
 * a range handler into the item's local path. Each stage writes the item's status and progress
 * back through UpDownloadDatabaseUtils and announces changes as plain strings on the Otto bus,
 * which listeners must parse. The volatile isCancled flag is shared by the job thread, the HTTP
 * callbacks and the Handler; once it is set, callbacks return early and the once-per-second speed
 * loop stops.
 */
package com.letv.cloud.disk.updownloadfile;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.letv.cloud.commonlibs.utils.StorageUtils;
import com.letv.cloud.commonlibs.utils.ToastUtils;
import com.letv.cloud.disk.DiskApplication;
import com.letv.cloud.disk.R;
import com.letv.cloud.disk.activity.BaseActivity;
import com.letv.cloud.disk.constants.AppConstants;
import com.letv.cloud.disk.constants.ErrorCodeManager;
import com.letv.cloud.disk.updownloadfile.dao.UpDownloadFileDao;
import com.letv.cloud.disk.updownloadfile.dao.UpDownloadFileItem;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RangeFileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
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
import java.util.Map;

import org.json.JSONObject;

/**
 * Status values written here: 1 once queued, 2 while fetching or retrying, 3 on success, 5 when
 * stopped or cancelled, 6 on failure.
 */
public class FileDownloadJob extends Job {
    /**
     * onRun stores one of these in freshTime, 1000 for files over 50 MB and 300 otherwise, and
     * only the 300 case lets onProgress post its own speed readings.
     */
    public static final int FRESH_TIME_300 = 300;
    public static final int FRESH_TIME_1000 = 1000;
    /**
     * GETMSG1 and GETMSG2 alternate in the Handler so each pair measures the bytes written over
     * one window.
     */
    private static final int GETMSG1 = 1; // 下载速度统计
    private static final int GETMSG2 = 2; // 下载速度统计
    private static final int COMPLETED = 3; // 下载完成
    private static final int TOAST_MSG = 4; // 吐丝综合
    private static final int ALLCOMPLETED = 5; // 全部下载完成

    private Map<String, String> params;
    private Context context;
    private UpDownloadFileItem upDownloadFileItem;
    private Bus bus;
    private UpDownloadFileDao upDownloadFileDao;

    /**
     * Params(1) gives priority 1, and requireNetwork keeps the queue from running the job offline.
     * The bus and DAO come from the application singleton, so DiskApplication must be set up
     * before any job is built. The context is used for toasts and strings and, on a token error,
     * is cast to BaseActivity.
     */
    public FileDownloadJob(Context context, Map<String, String> params, UpDownloadFileItem upDownloadFileItem) {
        super(new Params(1).requireNetwork());
        this.context = context;
        this.params = params;
        this.upDownloadFileItem = upDownloadFileItem;
        bus = DiskApplication.getInstance().getBus();
        upDownloadFileDao = DiskApplication.getInstance().getUpDownloadFileDao();

    }

    /**
     * Runs when the queue accepts the job; a row count above zero from insertOrReplaceItem means
     * the item is stored, so it is marked status 1 and a refresh event is posted.
     */
    @Override
    public void onAdded() {
        if (UpDownloadDatabaseUtils.insertOrReplaceItem(upDownloadFileDao, upDownloadFileItem) > 0) {
            upDownloadFileItem.setStatus(1);
            UpDownloadDatabaseUtils.updateItem(upDownloadFileDao, upDownloadFileItem);
            bus.post("downloadFileJobOK");
        } else {
            // Storing failed, so the flag is set before anything else and onRun, if it is still
            // called, returns at once.
            isCancled = true;
            DiskApplication.getInstance().getUpdownloadFileManager().
                    removeDownloadJob(upDownloadFileItem);
            ToastUtils.showShort(context.getString(R.string.down_load_add_to_down_load_fail, upDownloadFileItem.getName()));
            UpDownloadDatabaseUtils.hintDownLoad();
            handler.removeMessages(GETMSG1);
            handler.removeMessages(GETMSG2);
            isCancled = true;
        }
    }

    /**
     * SyncHttpClient runs each request on the calling thread, so onRun blocks the job thread
     * through both the info request and the nested file download.
     */
    @Override
    public void onRun() throws Throwable {
        if (isCancled) {
            return;
        }
        // Free SD card space is compared with the item size before any network use; on shortage
        // the item is marked 6 and removed from the manager without a retry.
        if (StorageUtils.getSdcardAvailableSpace() < upDownloadFileItem.getSize()) {
            Message msg = Message.obtain();
            msg.what = TOAST_MSG;
            Bundle bundle = new Bundle();
            bundle.putString("toastmsg", context.getString(R.string.down_load_notify_content_file_lack_space));
            msg.setData(bundle);
            handler.sendMessage(msg);
            upDownloadFileItem.setStatus(6);
            UpDownloadDatabaseUtils.updateItem(upDownloadFileDao, upDownloadFileItem);
            DiskApplication.getInstance().getUpdownloadFileManager().
                    removeDownloadJob(upDownloadFileItem);
            bus.post("downloadFileJobOK");
            handler.removeMessages(GETMSG1);
            handler.removeMessages(GETMSG2);
            isCancled = true;
            return;
        }
        // 50 * 1024 * 1024 = 52,428,800 bytes; a 60 MB file gets FRESH_TIME_1000 and so gets speed
        // only from the Handler loop, not from onProgress.
        if (upDownloadFileItem.getSize() > 50 * 1024 * 1024) {
            freshTime = FileDownloadJob.FRESH_TIME_1000;
        } else {
            freshTime = FileDownloadJob.FRESH_TIME_300;
        }
        String downUrl = AppConstants.DISK_SOURCE_URL_INFO;
        client = new SyncHttpClient() {
            @Override
            protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest uriRequest, String contentType, ResponseHandlerInterface responseHandler, Context context) {
                // SyncHttpClient 不登记同步请求，cancelAllRequests 取消不了，自己留住以便暂停
                return request = super.newAsyncHttpRequest(client, httpContext, uriRequest, contentType, responseHandler, context);
            }
        };
        // The params map becomes the form body of the source-info request; the JSON reply decides
        // whether a file request follows.
        client.post(context, downUrl, new RequestParams(params), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // Checked in every callback because stop() may run on another thread while a
                // request is in flight.
                if (isCancled) {
                    return;
                }
                int mErrorCode = response.optInt("errorCode");
                // optInt yields 0 when errorCode is absent, so a reply without that key takes this
                // success path and reads the source URL from data.
                if (mErrorCode == 0) {
                    JSONObject sourceInfo = response.optJSONObject("data");
                    final String fileSourceUrl = sourceInfo.optString("sourceurl");
                    final String filePathName = sourceInfo.optString("fname");
                    final String fSha1 = sourceInfo.optString("fsha1");
                    // The remote URL is saved to the row before the file request starts.
                    upDownloadFileItem.setRemoteurl(fileSourceUrl);
                    UpDownloadDatabaseUtils.updateItem(upDownloadFileDao, upDownloadFileItem);
                    // RangeFileAsyncHttpResponseHandler writes into the item's local file and can
                    // continue from the bytes already on disk.
                    client.get(context, fileSourceUrl, new RangeFileAsyncHttpResponseHandler(new File(upDownloadFileItem.getPath())) {
                        @Override
                        public void onStart() {
                            super.onStart();
                            if (isCancled) {
                                return;
                            }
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
                            double progress;
                            if (totalSize > 0) {
                                progress = (bytesWritten * 1.0 / (totalSize) * 100);
                            } else {
                                // An unknown total gives -1, whose integer part never exceeds
                                // tempProgress (which starts at 0.0), so nothing is saved or
                                // posted.
                                progress = -1;
                            }
                            if ((int) progress > (int) tempProgress) {
                                tempProgress = progress;
                                upDownloadFileItem.setProgresize((long) progress);
                                upDownloadFileItem.setStatus(2);
                                UpDownloadDatabaseUtils.updateItem(upDownloadFileDao, upDownloadFileItem);
                                bus.post("downloadFileProgress:" + upDownloadFileItem.getProgresize() + ",downloadFileJobKey:" + upDownloadFileItem.getJobkey());
                                long now = SystemClock.elapsedRealtime();
                                // Speed is posted here only for files of 50 MB or less and only
                                // after an earlier step set progressTime; the first percent step
                                // just records the baseline.
                                if (freshTime == FRESH_TIME_300 && progressTime > 0 && now > progressTime) {
                                    String totalString;
                                    // With no new bytes since the last step, the fixed text 1KB/s
                                    // is posted rather than zero.
                                    if (bytesTemp1 == progressBytes) {
                                        totalString = "1KB/s";
                                    } else {
                                        // Bytes since the last step times 1000, divided by the
                                        // elapsed milliseconds, gives bytes per second: 512,000
                                        // bytes in 500 ms gives 1,024,000, which getMbString
                                        // formats.
                                        totalString = UpDownloadDatabaseUtils.getMbString(Math.abs(bytesTemp1 - progressBytes) * 1000 / (now - progressTime));
                                    }

                                    bus.post("downloadFileSpeed:" + totalString + ",downloadFileJobKey:" + upDownloadFileItem.getJobkey());
                                }
                                progressBytes = bytesTemp1;
                                progressTime = now;
                            }
                        }

                        @Override
                        public void onSuccess(int i, Header[] headers, File file) {
                            if (isCancled) {
                                return;
                            }
                            upDownloadFileItem.setStatus(3);
                            UpDownloadDatabaseUtils.updateItem(upDownloadFileDao, upDownloadFileItem);
                            DiskApplication.getInstance().getUpdownloadFileManager().
                                    removeDownloadJob(upDownloadFileItem);
                            // While other downloads are both completed and waiting, finished files
                            // are counted in DownFileNum instead of toasted. Once that no longer
                            // holds, a count of one or more shows the single ALLCOMPLETED toast
                            // and resets the count; otherwise the per-file COMPLETED toast names
                            // this file.
                            if (UpDownloadDatabaseUtils.getCompletedDownloadFileJob(upDownloadFileDao).size() > 0 &&
                                    UpDownloadDatabaseUtils.getWaitingDownloadFileJob(upDownloadFileDao).size() > 0) {
                                UpDownloadDatabaseUtils.setDownFileNum(UpDownloadDatabaseUtils.getDownFileNum() + 1);
                            } else {
                                if (UpDownloadDatabaseUtils.getDownFileNum() >= 1) {
                                    handler.sendEmptyMessage(ALLCOMPLETED);
                                    UpDownloadDatabaseUtils.setDownFileNum(0);

                                } else {
                                    handler.sendEmptyMessage(COMPLETED);
                                }

                            }

                            bus.post("downloadFileProgress:" + 0 + ",downloadFileJobKey:" + upDownloadFileItem.getJobkey());
                            handler.removeMessages(GETMSG1);
                            handler.removeMessages(GETMSG2);
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                            isCancled = true;
                            bus.post("downloadFileJobOK");
                        }

                        @Override
                        public void onRetry(int retryNo) {
                            super.onRetry(retryNo);
                            if (isCancled) {
                                return;
                            }
                            upDownloadFileItem.setStatus(2);
                            UpDownloadDatabaseUtils.updateItem(upDownloadFileDao, upDownloadFileItem);
                        }

                        @Override
                        public void onFailure(int i, Header[] headers, Throwable throwable, File file) {
                            if (isCancled) {
                                return;
                            }
                            upDownloadFileItem.setStatus(6);
                            UpDownloadDatabaseUtils.updateItem(upDownloadFileDao, upDownloadFileItem);
                            DiskApplication.getInstance().getUpdownloadFileManager().
                                    removeDownloadJob(upDownloadFileItem);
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
                } else if (mErrorCode == ErrorCodeManager.TOKEN_INVALID) {
                    // Token expiry is passed to ErrorCodeManager with a cast, which requires the
                    // constructor's context to be a BaseActivity.
                    ErrorCodeManager.httpResponseManage((BaseActivity) context, mErrorCode, 7);
                    isCancled = true;
                } else {
                    // Any other error code shows the server's message, if it is non-empty, and
                    // then marks the item failed.
                    String errorMessage = response.optString("message");
                    if (!TextUtils.isEmpty(errorMessage)) {
                        Message msg = Message.obtain();
                        msg.what = TOAST_MSG;
                        Bundle bundle = new Bundle();
                        bundle.putString("toastmsg", errorMessage);
                        msg.setData(bundle);
                        handler.sendMessage(msg);
                    }
                    // For error code 300102 the row is deleted and the download hint refreshed
                    // before the shared failure steps run.
                    if (mErrorCode == 300102) {
                        UpDownloadDatabaseUtils.deleteItem(upDownloadFileDao, upDownloadFileItem);
                        UpDownloadDatabaseUtils.hintDownLoad();
                    }
                    upDownloadFileItem.setStatus(6);
                    UpDownloadDatabaseUtils.updateItem(upDownloadFileDao, upDownloadFileItem);
                    UpDownloadDatabaseUtils.updateItem(upDownloadFileDao, upDownloadFileItem);
                    DiskApplication.getInstance().getUpdownloadFileManager().
                            removeDownloadJob(upDownloadFileItem);
                    bus.post("downloadFileJobOK");
                    handler.removeMessages(GETMSG1);
                    handler.removeMessages(GETMSG2);
                    isCancled = true;

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                if (isCancled) {
                    return;
                }
                if (throwable instanceof SocketTimeoutException) {
                    Message msg = Message.obtain();
                    msg.what = TOAST_MSG;
                    Bundle bundle = new Bundle();
                    bundle.putString("toastmsg", "网络异常.下载失败");
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                }
                upDownloadFileItem.setStatus(6);
                UpDownloadDatabaseUtils.updateItem(upDownloadFileDao, upDownloadFileItem);
                DiskApplication.getInstance().getUpdownloadFileManager().
                        removeDownloadJob(upDownloadFileItem);
                bus.post("downloadFileJobOK");
                handler.removeMessages(GETMSG1);
                handler.removeMessages(GETMSG2);
                isCancled = true;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                onFailure(statusCode, headers, throwable, (JSONObject) null);
            }
        });
    }

    @Override
    protected void onCancel() {
        isCancled = true;
        if (upDownloadFileItem != null) {
            upDownloadFileItem.setStatus(5);
            UpDownloadDatabaseUtils.updateItem(upDownloadFileDao, upDownloadFileItem);
        }
    }

    /**
     * The flag is only ever set to true, never cleared, so once a job instance is stopped or
     * finished it cannot resume. It is volatile because the job thread, the callbacks and the
     * Handler all read it.
     */
    private volatile boolean isCancled = false;

    /**
     * Unless the flag is set, a throwable from onRun is retried with an exponential backoff from a
     * 1000 ms base, and the item is put back to status 2 with a refresh event before the wait.
     */
    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable,
                                                     int runCount, int maxRunCount) {
        if (isCancled) {
            return RetryConstraint.CANCEL;
        }
        if (upDownloadFileItem != null) {
            upDownloadFileItem.setStatus(2);
            UpDownloadDatabaseUtils.updateItem(upDownloadFileDao, upDownloadFileItem);
            bus.post("downloadFileJobOK");

        }
        return RetryConstraint.createExponentialBackoff(runCount, 1000);
    }

    /**
     * Pauses a download from outside the job thread; setting the flag first makes any callback
     * still in flight return early.
     */
    public void stop() {
        isCancled = true;
        if (upDownloadFileItem != null) {
            upDownloadFileItem.setStatus(5);
            UpDownloadDatabaseUtils.updateItem(upDownloadFileDao, upDownloadFileItem);
            DiskApplication.getInstance().getUpdownloadFileManager().removeDownloadJob(upDownloadFileItem);
            bus.post("downloadFileJobOK");
        }
        // Both cancels are tried: the client-wide one and the direct cancel of the request
        // captured in onRun.
        if (client != null) {
            client.cancelAllRequests(true);
        }
        if (request != null) {
            request.cancel(true);
        }
        // Pending speed messages are dropped so no speed event follows the stop.
        handler.removeMessages(GETMSG1);
        handler.removeMessages(GETMSG2);
    }

    /**
     * Created in each onRun and null before then, which stop() checks.
     */
    private SyncHttpClient client;
    private volatile AsyncHttpRequest request;
    /**
     * bytesTemp1 holds the latest bytes written, or -1 before any progress, and is read by the
     * Handler on another thread; bytesTemp2 is its snapshot at the start of each window.
     */
    private volatile long bytesTemp1 = -1;
    private long bytesTemp2 = -1;
    /**
     * Baseline for the onProgress speed: the byte count and elapsedRealtime at the last percent
     * step, where a progressTime of 0 means no baseline yet.
     */
    private long progressBytes = -1;
    private long progressTime = 0;
    private int freshTime;
    /**
     * Last saved percentage, starting at 0.0.
     */
    private double tempProgress;
    /**
     * Built with the default constructor, so it uses the Looper of the thread that constructs the
     * job; toasts and the speed loop run there.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // GETMSG1 opens a window by snapshotting bytesTemp1 and schedules GETMSG2 1000 ms
                // later; before any progress it posts getMbString(-1) instead.
                case GETMSG1:
                    if (isCancled) {
                        return;
                    } else {
                        if (bytesTemp1 < 0) {
                            String totalString = UpDownloadDatabaseUtils.getMbString(bytesTemp1);
                            bus.post("downloadFileSpeed:" + totalString + ",downloadFileJobKey:" + upDownloadFileItem.getJobkey());
                        } else {
                            bytesTemp2 = bytesTemp1;
                        }
                        handler.sendEmptyMessageDelayed(GETMSG2, 1000);
                    }
                    break;
                // GETMSG2 closes the window and posts the byte difference as the speed; for
                // example, 300,000 then 1,324,000 gives 1,024,000. It then sends GETMSG1 at once,
                // so the loop repeats until the flag is set or the messages are removed.
                case GETMSG2:
                    if (isCancled) {
                        return;
                    } else {
                        String totalString;
                        if (bytesTemp1 == bytesTemp2) {
                            totalString = "1KB/s";
                        } else {
                            totalString = UpDownloadDatabaseUtils.getMbString(Math.abs(bytesTemp1 - bytesTemp2));
                        }
                        bus.post("downloadFileSpeed:" + totalString + ",downloadFileJobKey:" + upDownloadFileItem.getJobkey());
                        handler.sendEmptyMessage(GETMSG1);
                    }
                    break;
                // COMPLETED toasts with the file name; ALLCOMPLETED shows only the title string
                // after a batch.
                case COMPLETED:
                    ToastUtils.showShort(upDownloadFileItem.getName() + context.getString(R.string.down_load_notify_title));
                    break;
                case ALLCOMPLETED:
                    ToastUtils.showShort(context.getString(R.string.down_load_notify_title));
                    break;
                // TOAST_MSG carries its text in the data bundle under "toastmsg", as built in
                // onRun and the failure callbacks.
                case TOAST_MSG:
                    String messsge = msg.getData().getString("toastmsg");
                    ToastUtils.showShort(messsge);
                    break;
            }
        }

        ;
    };

}
