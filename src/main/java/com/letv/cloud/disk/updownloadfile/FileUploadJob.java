/*
 * Uploads one local file to cloud storage as a background job. It stores the file's record in a
 * local database, asks a service for an upload target and token, asks that target which chunks are
 * still missing, and then posts the file either whole or in chunks sized by the target's reply.
 * All requests go through one SyncHttpClient, so each response callback, and every follow-up
 * request it starts, runs on the job's thread inside onRun, one after another. Progress is written
 * to the record and posted as strings on the event bus. A Handler bound to the constructing thread
 * shows toasts and dialogs and runs a repeating speed-sampling loop. The volatile isCancled flag
 * is shared by the job thread, callers of stop() and the Handler; once set, the chunk loop ends
 * and most callbacks ignore further responses.
 */
package com.letv.cloud.disk.updownloadfile;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.letv.cloud.commonlibs.updownload.UpFileRequestParams;
import com.letv.cloud.commonlibs.updownload.UploadFileChipEntity;
import com.letv.cloud.commonlibs.utils.ToastUtils;
import com.letv.cloud.disk.DiskApplication;
import com.letv.cloud.disk.R;
import com.letv.cloud.disk.activity.BaseActivity;
import com.letv.cloud.disk.activity.MyUploadActivity;
import com.letv.cloud.disk.constants.AppConstants;
import com.letv.cloud.disk.constants.ErrorCodeManager;
import com.letv.cloud.disk.uitls.LoginUtils;
import com.letv.cloud.disk.uitls.StatisticsUtil;
import com.letv.cloud.disk.updownloadfile.dao.UpDownloadFileDao;
import com.letv.cloud.disk.updownloadfile.dao.UpDownloadFileItem;
import com.letv.cloud.disk.upload.tool.FileID;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;
import com.path.android.jobqueue.RetryConstraint;
import com.squareup.otto.Bus;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.net.SocketTimeoutException;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Record status values set here are 1 once queued, 2 while uploading or waiting for a retry, 3 on
 * completion, 5 when stopped or cancelled, and 6 on failure. Most failure paths also remove the
 * job from the upload manager and post "uploadFileJobOK" so that listeners refresh.
 */
public class FileUploadJob extends Job {

    private Bus bus;
    private Context context;
    /**
     * Created fresh in onRun and reused by queryUploadUrl and startUploadFile. It stays null until
     * onRun runs, which is why stop() checks it before cancelling requests.
     */
    private SyncHttpClient client;
    private UpDownloadFileItem upDownloadFileItem;
    /**
     * Id that FileID.calc returns for the local path. It is sent as the fileid query parameter and
     * passed to every error statistic.
     */
    private String fileid;
    /**
     * Total file size in bytes as reported by the upload target. onProgress compares each
     * request's reported total with this value and ignores progress that does not match.
     */
    private long totalSize = 0;
    /**
     * Bytes of chunks already acknowledged in this run. Each chunk's onSuccess adds that request's
     * last bytesWritten (temp), so progress within the current chunk is hasSend + temp.
     */
    private volatile long hasSend;
    /**
     * Latest bytesWritten of the request in flight.
     */
    private long temp;
    /**
     * Progress value the target reported from earlier runs; it is added on top of the percentage
     * computed from this run's bytes.
     */
    private double hasSendProgress;
    /**
     * Last progress value that was stored. A new value is stored only when its integer part is
     * larger, so the database and bus see at most one update per whole percent.
     */
    private double tempProgress;
    /**
     * Speed sampling interval in ms, chosen in onRun from the file size. onProgress computes its
     * own speed only when this is FRESH_TIME_300.
     */
    private int freshTime;
    public static final int FRESH_TIME_300 = 300;
    public static final int FRESH_TIME_1000 = 1000;

    /**
     * Volatile because stop() may set it from another thread while the job thread loops over
     * chunks. Once true, the chunk loop breaks and the response callbacks skip their work.
     */
    private volatile boolean isCancled = false;
    /**
     * Set from the complete flag in a chunk response; onFinish reads it to keep the job flagged as
     * finished.
     */
    private boolean complete = false;
    private Map<String, String> params;
    /**
     * Handler message codes: GETMSG1 and GETMSG2 alternate to sample speed, COMPLETED and
     * ALLCOMPLETED show completion toasts, TOAST_MSG shows the string stored under "toastmsg", and
     * IDENTIFY and IDENTIFY2 open a dialog.
     */
    private static final int GETMSG1 = 1;
    private static final int GETMSG2 = 2;
    private static final int COMPLETED = 3;
    private static final int TOAST_MSG = 4;
    private static final int IDENTIFY = 5;
    private static final int IDENTIFY2 = 6;
    private static final int ALLCOMPLETED = 7;
    private UpDownloadFileDao upDownloadFileDao;
    //上传速度计算
    private volatile long bytesTemp1 = -1;
    /**
     * Snapshot of bytesTemp1 taken by GETMSG1. GETMSG2 reports the change between the two as the
     * speed for one freshTime window. bytesTemp1 starts at -1 and stays negative until the first
     * progress callback.
     */
    private long bytesTemp2 = -1;
    /**
     * Previous (hasSend + temp) value and elapsedRealtime sample used by onProgress to compute
     * bytes per second. progressTime 0 means there is no sample yet, so the first progress update
     * posts no speed.
     */
    private long progressBytes = -1;
    private long progressTime = 0;

    /**
     * new Handler() binds to the Looper of the thread that constructs the job, so the job must be
     * built on a thread with a Looper, such as the main thread, or construction throws. Toasts,
     * dialogs and the speed loop all run on that thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case GETMSG1:
                    if (!isCancled) {
                        // Before any progress arrives, bytesTemp1 is still -1, so this branch
                        // posts a speed from that value instead of taking a snapshot. The loop
                        // keeps running either way.
                        if (bytesTemp1 < 0) {
                            String speed = UpDownloadDatabaseUtils.getMbString(bytesTemp1);
                            bus.post("uploadFileSpeed:" + speed + ",uploadFileJobKey:" + upDownloadFileItem.getJobkey());
                        } else {
                            bytesTemp2 = bytesTemp1;
                        }
                        // GETMSG1 takes a snapshot and GETMSG2 fires freshTime ms later, so the
                        // figure reported is the bytes moved in one window. For example, samples
                        // of 2,000,000 and then 2,300,000 pass 300,000 to getMbString.
                        handler.sendEmptyMessageDelayed(GETMSG2, freshTime);
                    }
                    break;
                case GETMSG2:
                    if (!isCancled) {
                        String speed = "";
                        // An unchanged count across the window is shown as a fixed 1KB/s string
                        // rather than zero.
                        if (bytesTemp1 == bytesTemp2) {
                            speed = "1KB/s";
                        } else {
                            // Math.abs is needed because bytesWritten restarts from 0 for each
                            // chunk request, so the sample can drop across a chunk boundary.
                            speed = UpDownloadDatabaseUtils.getMbString(Math.abs(bytesTemp1 - bytesTemp2));
                        }
                        bus.post("uploadFileSpeed:" + speed + ",uploadFileJobKey:" + upDownloadFileItem.getJobkey());
                        // Restarts the cycle at once. It stops only when the flag is set or both
                        // message codes are removed from the queue.
                        handler.sendEmptyMessage(GETMSG1);
                    }
                    break;
                case COMPLETED:
                    ToastUtils.showShort(upDownloadFileItem.getName() + context.getString(R.string.upload_end));
                    break;
                case TOAST_MSG:
                    String messsge = msg.getData().getString("toastmsg");
                    ToastUtils.showShort(messsge);
                    break;

                case IDENTIFY:
                    // The dialog is shown only while MyUploadActivity.instance is set; otherwise
                    // the message is dropped.
                    if (MyUploadActivity.instance != null) {
                        LoginUtils.getInstance().showIdentifyDialogNoResultForUpload(context
                                , context.getString(R.string.identify_dialog_content_share_message)
                                , context.getString(R.string.identify_dialog_cancel)
                                , context.getString(R.string.identify_dialog_sure_str));
                    }
                    break;

                case IDENTIFY2:
                    if (MyUploadActivity.instance != null) {
                        LoginUtils.getInstance().showIdentifyDialogNoResultForUpload(context
                                , context.getString(R.string.identify_dialog_content2)
                                , context.getString(R.string.identify_dialog_cancel)
                                , context.getString(R.string.identify_dialog_sure_str));
                    }
                    break;
                case ALLCOMPLETED:
                    ToastUtils.showShort(context.getString(R.string.upload_end));
                    break;
            }
        }

    };

    /**
     * params is the form body for the first request to DISK_UPLOAD_MULTI_URL. Priority 1 with
     * requireNetwork makes the queue hold the job until a network is available.
     */
    public FileUploadJob(Context context, Map<String, String> params, UpDownloadFileItem upDownloadFileItem) {
        super(new Params(1).requireNetwork());
        this.context = context;
        this.params = params;
        this.upDownloadFileItem = upDownloadFileItem;
        bus = DiskApplication.getInstance().getBus();
        upDownloadFileDao = DiskApplication.getInstance().getUpDownloadFileDao();
    }

    @Override
    public void onAdded() {
        // insertOrReplaceItem must return a positive result for the job to go ahead. Status 1 is
        // then stored and listeners are told to refresh.
        if (UpDownloadDatabaseUtils.insertOrReplaceItem(upDownloadFileDao, upDownloadFileItem) > 0) {
            upDownloadFileItem.setStatus(1);
            UpDownloadDatabaseUtils.updateItem(upDownloadFileDao, upDownloadFileItem);
            bus.post("uploadFileJobOK");
        } else {
            //数据库错误
            isCancled = true;
            // On a database failure the job is flagged, so onRun does nothing and a later retry
            // decision returns CANCEL. The job is removed from the manager and the user is told
            // the file's name.
            DiskApplication.getInstance().getUpdownloadFileManager().removeUploadJob(upDownloadFileItem);
            ToastUtils.showShort(context.getString(R.string.upload_error1, upDownloadFileItem.getName()));
            //标示下次从后台停止上传所用
            UpDownloadDatabaseUtils.hintUpLoad();
            handler.removeMessages(GETMSG1);
            handler.removeMessages(GETMSG2);
        }
    }

    @Override
    public void onRun() throws Throwable {
        // Does nothing if the job was flagged in onAdded or stopped before it started.
        if (!isCancled) {
            // SyncHttpClient runs each request on this thread and calls its handler synchronously,
            // so queryUploadUrl and the whole chunk loop run before onRun returns.
            client = new SyncHttpClient();
            FileID fobj = FileID.calc(upDownloadFileItem.getPath());
            fileid = fobj.getId();
            //上传大文件时，1s发送一次handle接收上传信息。小文件每300毫秒接收一次上传信息。
            if (fobj.getSize() > 50 * 1024 * 1024) {
                freshTime = FRESH_TIME_1000;
            } else {
                freshTime = FRESH_TIME_300;
            }

            String url = AppConstants.DISK_UPLOAD_MULTI_URL;
            client.post(context, url, new RequestParams(params), new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    if (!isCancled) {
                        // errorCode 0, which is also what optInt returns when the key is absent,
                        // is the path that continues the upload.
                        int mErrorCode = response.optInt("errorCode");
                        if (mErrorCode == 0) {
                            JSONObject data = response.optJSONObject("data");
                            if (data != null) {
                                String uploadurl = data.optString("uploadurl");
                                String appkey = data.optString("appkey");
                                JSONArray listData = data.optJSONArray("list");
                                if (listData != null) {
                                    // Only the first entry of list is used, since the job uploads
                                    // a single file.
                                    JSONObject uplaodData = listData.optJSONObject(0);
                                    String fid = uplaodData.optString("fid");
                                    // An empty fid ends the job: the entry's errorCode goes to
                                    // statistics and status 6 is stored, but the job is not
                                    // removed from the manager on this path.
                                    if (TextUtils.isEmpty(fid)) {
                                        int errorCode = uplaodData.optInt("errorCode");
                                        uplaodData.optInt("deny_type");
                                        upDownloadFileItem.setStatus(6);
                                        UpDownloadDatabaseUtils.updateItem(upDownloadFileDao, upDownloadFileItem);
                                        bus.post("uploadFileJobOK");
                                        isCancled = true;
                                        StatisticsUtil.uploadErrorInfo(context, fileid, errorCode);
                                    } else {
                                        String uploadToken = uplaodData.optString("uploadToken");
                                        // The target URL, token, fid and appkey are saved on the
                                        // record before the next request is made.
                                        upDownloadFileItem.setRemoteurl(uploadurl);
                                        upDownloadFileItem.setToken(uploadToken);
                                        upDownloadFileItem.setId(fid);
                                        upDownloadFileItem.setAppkey(appkey);
                                        UpDownloadDatabaseUtils.updateItem(upDownloadFileDao, upDownloadFileItem);

                                        StringBuilder addr = new StringBuilder();
                                        // A trailing slash is dropped so the query string attaches
                                        // directly; for example, "a/up/" becomes "a/up?appkey=…".
                                        if (uploadurl.substring(uploadurl.length() - 1).equals("/")) {
                                            addr.append(uploadurl.substring(0, uploadurl.length() - 1));
                                        } else {
                                            addr.append(uploadurl);
                                        }
                                        addr.append("?appkey=" + appkey);
                                        addr.append("&token=" + uploadToken);
                                        // Only the file name is URI-encoded; appkey and token are
                                        // appended as received.
                                        addr.append("&filename=" + Uri.encode(fobj.getName()));
                                        addr.append("&fileid=" + fobj.getId());
                                        addr.append("&size=" + fobj.getSize());
                                        // Files over 512 KB (524,288 bytes) ask for chunked mode
                                        // with chip=-1, a 1,048,576-byte chunk size and one
                                        // thread. Smaller files ask for a single chip=1.
                                        if (fobj.getSize() > 512 * 1024) {
                                            addr.append("&chip=-1&chipsize=" + 1024 * 1024 + "&threadnum=" + 1);
                                        } else {
                                            addr.append("&chip=1");
                                        }
                                        // 请求上传地址
                                        queryUploadUrl(addr.toString(), upDownloadFileItem.getPath());
                                    }

                                }
                            }
                        } else if (mErrorCode == ErrorCodeManager.TOKEN_INVALID) {
                            // The cast requires the job's Context to be a BaseActivity. The
                            // record's status is left unchanged on this path.
                            ErrorCodeManager.httpResponseManage((BaseActivity) context, mErrorCode, ALLCOMPLETED);
                            isCancled = true;
                            StatisticsUtil.uploadErrorInfo(context, fileid, mErrorCode);
                        } else {
                            // parseErrorCode shows code-specific UI first. The server's message is
                            // toasted only for codes that parseErrorCode does not already answer
                            // with a dialog or its own toast, so 300102 and unlisted codes still
                            // show it.
                            parseErrorCode(mErrorCode);
                            String message = response.optString("message");
                            upDownloadFileItem.setStatus(6);
                            UpDownloadDatabaseUtils.updateItem(upDownloadFileDao, upDownloadFileItem);
                            if (!TextUtils.isEmpty(message) && mErrorCode != 300013 && mErrorCode != 300014 && mErrorCode != 300017 && mErrorCode != 2110 && mErrorCode != 300018 && mErrorCode != 300101) {
                                Message msg = Message.obtain();
                                msg.what = TOAST_MSG;
                                Bundle bundle = new Bundle();
                                bundle.putString("toastmsg", message);
                                msg.setData(bundle);
                                handler.sendMessage(msg);
                            }
                            // This failure ends the job: it leaves the manager, the speed-loop
                            // messages are cleared, and the flag blocks any later callback.
                            DiskApplication.getInstance().getUpdownloadFileManager().removeUploadJob(upDownloadFileItem);
                            bus.post("uploadFileJobOK");
                            handler.removeMessages(GETMSG1);
                            handler.removeMessages(GETMSG2);
                            isCancled = true;
                            StatisticsUtil.uploadErrorInfo(context, fileid, mErrorCode);
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    // A failed first request is final for this run. Status 6 is stored and no
                    // throwable is raised, so the queue's retry path is not used.
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    if (!isCancled) {
                        upDownloadFileItem.setStatus(6);
                        UpDownloadDatabaseUtils.updateItem(upDownloadFileDao, upDownloadFileItem);
                        DiskApplication.getInstance().getUpdownloadFileManager().removeUploadJob(upDownloadFileItem);
                        bus.post("uploadFileJobOK");
                        handler.removeMessages(GETMSG1);
                        handler.removeMessages(GETMSG2);
                        isCancled = true;
                        StatisticsUtil.uploadErrorInfo(context, fileid);
                    }
                }
            });
        }
    }

    @Override
    protected void onCancel() {
        // Called by the job queue when the job is cancelled. Only the flag and status 5 are set;
        // the manager and the HTTP client are left alone.
        isCancled = true;
        if (upDownloadFileItem != null) {
            upDownloadFileItem.setStatus(5);
            UpDownloadDatabaseUtils.updateItem(upDownloadFileDao, upDownloadFileItem);
        }
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        RetryConstraint constraint;
        // A job that is already flagged is cancelled instead of retried.
        if (isCancled) {
            constraint = RetryConstraint.CANCEL;
        } else {
            if (upDownloadFileItem != null) {
                upDownloadFileItem.setStatus(2);
                UpDownloadDatabaseUtils.updateItem(upDownloadFileDao, upDownloadFileItem);
                bus.post("uploadFileJobOK");
            }
            // Otherwise the record goes back to status 2 and the job runs again after a delay that
            // grows with runCount from a 1000 ms base.
            constraint = RetryConstraint.createExponentialBackoff(runCount, 1000);
        }
        return constraint;
    }

    /**
     * Stops the upload from any thread. The volatile flag makes the chunk loop exit before its
     * next chunk, cancelAllRequests(true) aborts the request in flight, and the speed-loop
     * messages are removed.
     */
    public void stop() {
        isCancled = true;
        if (upDownloadFileItem != null) {
            upDownloadFileItem.setStatus(5);
            UpDownloadDatabaseUtils.updateItem(upDownloadFileDao, upDownloadFileItem);
            DiskApplication.getInstance().getUpdownloadFileManager().removeUploadJob(upDownloadFileItem);
            bus.post("uploadFileJobOK");
        }
        if (client != null) {
            client.cancelAllRequests(true);
        }
        handler.removeMessages(GETMSG1);
        handler.removeMessages(GETMSG2);
    }

    /**
     * 出错解析
     *
     * @param errorCode
     */
    private void parseErrorCode(int errorCode) {
        // Codes not listed here produce no UI from this method.
        if (errorCode == 300101) {
            handler.sendEmptyMessage(IDENTIFY2);
        } else if (errorCode == 300102) {
            //从数据库中删除任务
            UpDownloadDatabaseUtils.deleteItem(upDownloadFileDao, upDownloadFileItem);
            UpDownloadDatabaseUtils.hintUpLoad();
        } else if (errorCode == 300013 || errorCode == 300014 || errorCode == 300017 || errorCode == 2110) {
            //弹验证框
            handler.sendEmptyMessage(IDENTIFY);
        } else if (errorCode == 300018) {
            Message msg = Message.obtain();
            msg.what = TOAST_MSG;
            Bundle bundle = new Bundle();
            // The file name is put before the message. The caller skips its own server-message
            // toast for this code, so only this toast appears.
            bundle.putString("toastmsg", upDownloadFileItem.getName() + context.getString(R.string.upload_file_forbidden));
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
    }

    /**
     * Asks the upload target, using the URL built in onRun, whether the file is already there and
     * which chunks are missing, then uploads the rest. filePath is the local file read for each
     * request.
     */
    private void queryUploadUrl(String url, final String filePath) {
        client.get(context, url, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (!isCancled) {
                    // This endpoint signals success with code 2000, unlike the first request,
                    // which uses errorCode 0.
                    int mErrorCode = response.optInt("code");
                    if (mErrorCode == 2000) {
                        JSONObject result = response.optJSONObject("result");
                        int state = result.optInt("upload");
                        if (state == 1) { //秒传成功
                            upDownloadFileItem.setStatus(3);
                            UpDownloadDatabaseUtils.updateItem(upDownloadFileDao, upDownloadFileItem);
                            DiskApplication.getInstance().getUpdownloadFileManager().removeUploadJob(upDownloadFileItem);
                            bus.post("uploadFileJobOK");
                            //还有等待中的任务时只计数，否则提示上传完成
                            if (UpDownloadDatabaseUtils.getCompletedUploadFileJob(upDownloadFileDao).size() > 0 && UpDownloadDatabaseUtils.getWaitingUploadFileJob(upDownloadFileDao).size() > 0) {
                                UpDownloadDatabaseUtils.setUpFileNum(UpDownloadDatabaseUtils.getUpFileNum() + 1);
                            } else {
                                // A counter of at least 1 means earlier finishes were counted
                                // silently, so one ALLCOMPLETED toast covers them all and the
                                // counter resets. Otherwise COMPLETED names this file.
                                if (UpDownloadDatabaseUtils.getUpFileNum() >= 1) {
                                    handler.sendEmptyMessage(ALLCOMPLETED);
                                    UpDownloadDatabaseUtils.setUpFileNum(0);
                                } else {
                                    handler.sendEmptyMessage(COMPLETED);
                                }
                            }
                        } else {
                            upDownloadFileItem.setStatus(2);
                            UpDownloadDatabaseUtils.updateItem(upDownloadFileDao, upDownloadFileItem);
                            bus.post("uploadFileJobOK");
                            // Starts the speed-sampling loop on the Handler's thread; it runs
                            // until a terminal path removes its messages.
                            handler.sendEmptyMessage(GETMSG1);
                            String chipSize = result.optString("chipSize");
                            String totalSize = result.optString("totalSize");
                            String progress = result.optString("progress");
                            String uploadUrl = result.optString("uploadUrl");
                            // The local string totalSize shadows the field, so the field is set
                            // through FileUploadJob.this.
                            FileUploadJob.this.totalSize = Long.parseLong(totalSize);
                            // A positive progress from the target is kept in hasSendProgress and
                            // stored on the record, so a resumed upload is reported from that
                            // point.
                            if (Double.parseDouble(progress) > 0) {
                                hasSendProgress = Double.parseDouble(progress);
                                upDownloadFileItem.setProgresize((long) Double.parseDouble(progress));
                                UpDownloadDatabaseUtils.updateItem(upDownloadFileDao, upDownloadFileItem);
                            }
                            // The target's totalSize, not the local file size, decides between a
                            // single request and chunking.
                            if (Long.parseLong(totalSize) <= 512 * 1024) {
                                sendOneChipFile(filePath, totalSize, uploadUrl);
                            } else {
                                // Chunks are numbered from 1. For totalSize 2,621,440 and chipSize
                                // 1,048,576, chipnums is ceil(2.5) = 3.
                                int chipnums = (int) Math.ceil(Double.parseDouble(totalSize) / Double.parseDouble(chipSize));
                                JSONArray fileChips = result.optJSONArray("fileChips");
                                // fileChips[0] is the first chunk still to send, and the loop runs
                                // from it to chipnums inclusive. With fileChips [2] and chipnums
                                // 3, chunks 2 and 3 are sent.
                                int chipnum = fileChips.optInt(0);
                                for (int i = chipnum; i <= chipnums; i++) {
                                    // Checked before each chunk, so completion, failure or stop()
                                    // ends the loop. Each sendMoreChipsFile call returns only
                                    // after its request finishes, because the client is
                                    // synchronous.
                                    if (isCancled) {
                                        break;
                                    }
                                    sendMoreChipsFile(uploadUrl, filePath, Long.parseLong(chipSize), Long.parseLong(totalSize), i);
                                }
                            }
                        }
                    } else if (mErrorCode == ErrorCodeManager.TOKEN_INVALID) {
                        // Same handling as for the first request; the Context must be a
                        // BaseActivity for the cast.
                        ErrorCodeManager.httpResponseManage((BaseActivity) context, mErrorCode, ALLCOMPLETED);
                        isCancled = true;
                        StatisticsUtil.uploadErrorInfo(context, fileid, mErrorCode);
                    } else {
                        parseErrorCode(mErrorCode);
                        upDownloadFileItem.setStatus(6);
                        UpDownloadDatabaseUtils.updateItem(upDownloadFileDao, upDownloadFileItem);
                        DiskApplication.getInstance().getUpdownloadFileManager().removeUploadJob(upDownloadFileItem);
                        bus.post("uploadFileJobOK");
                        handler.removeMessages(GETMSG1);
                        handler.removeMessages(GETMSG2);
                        isCancled = true;
                        StatisticsUtil.uploadErrorInfo(context, fileid, mErrorCode);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                if (!isCancled) {
                    upDownloadFileItem.setStatus(6);
                    UpDownloadDatabaseUtils.updateItem(upDownloadFileDao, upDownloadFileItem);
                    DiskApplication.getInstance().getUpdownloadFileManager().removeUploadJob(upDownloadFileItem);
                    bus.post("uploadFileJobOK");
                    handler.removeMessages(GETMSG1);
                    handler.removeMessages(GETMSG2);
                    isCancled = true;
                    StatisticsUtil.uploadErrorInfo(context, fileid);
                }
            }
        });
    }

    /**
     * Posts one chunk, or the whole file, to url. The callbacks update progress, speed and status,
     * and a chunk's success adds its bytes to hasSend before the next chunk starts. Does nothing
     * once the job is flagged.
     */
    public void startUploadFile(String url, RequestParams terrcoticParam) {
        if (!isCancled) {
            client.post(context, url, terrcoticParam, new AsyncHttpResponseHandler() {

                @Override
                public void onStart() {
                    super.onStart();
                    if (isCancled) {

                    }
                }

                @Override
                public void onProgress(long bytesWritten, long totalSize) {
                    super.onProgress(bytesWritten, totalSize);
                    if (!isCancled) {
                        // Progress is used only when the request reports the same total that the
                        // target gave; values based on any other size are ignored.
                        if (FileUploadJob.this.totalSize == totalSize) {
                            temp = bytesWritten;
                            bytesTemp1 = bytesWritten;
                            // For example, hasSend 1,048,576, temp 524,288 and totalSize 4,194,304
                            // give 37.5, plus hasSendProgress. If tempProgress was 36.9, the
                            // record gets 37.
                            double progress = (hasSend + temp) * 1.0 / (totalSize) * 100;
                            progress += hasSendProgress;
                            if ((int) progress > (int) tempProgress) {
                                tempProgress = progress;
                                upDownloadFileItem.setProgresize((long) progress);
                                upDownloadFileItem.setStatus(2);
                                UpDownloadDatabaseUtils.updateItem(upDownloadFileDao, upDownloadFileItem);
                                bus.post("uploadFileProgress:" + upDownloadFileItem.getProgresize() + ",uploadFileJobKey:" + upDownloadFileItem.getJobkey());
                                long now = SystemClock.elapsedRealtime();
                                // For files up to 50 MB, a second speed figure is computed here as
                                // bytes per second since the previous stored sample; for example,
                                // 200,000 bytes over 400 ms gives 500,000. The now > progressTime
                                // check avoids dividing by zero.
                                if (freshTime == FRESH_TIME_300 && progressTime > 0 && now > progressTime) {
                                    String speed = "";
                                    if (hasSend + temp == progressBytes) {
                                        speed = "1KB/s";
                                    } else {
                                        speed = UpDownloadDatabaseUtils.getMbString(Math.abs(hasSend + temp - progressBytes) * 1000 / (now - progressTime));
                                    }
                                    bus.post("uploadFileSpeed:" + speed + ",uploadFileJobKey:" + upDownloadFileItem.getJobkey());
                                }
                                // The sample is recorded only when a whole percent is crossed, so
                                // the next speed figure spans that interval.
                                progressBytes = hasSend + temp;
                                progressTime = now;
                            }
                        }
                    }
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    if (!isCancled) {
                        try {
                            // temp holds this request's final bytesWritten, so hasSend now counts
                            // the acknowledged bytes, and the next chunk's progress is measured on
                            // top of it.
                            hasSend = hasSend + temp;
                            JSONObject response = new JSONObject(new String(responseBody));
                            int mErrorCode = response.optInt("code");
                            JSONObject result = response.optJSONObject("result");
                            result.optString("progress");
                            // A missing complete key reads as false. A missing result object
                            // throws, and the catch below treats that as a failure.
                            complete = result.optBoolean("complete");
                            // complete takes priority over the code: the job finishes even when
                            // code is not 2000.
                            if (complete) {
                                upDownloadFileItem.setStatus(3);
                                UpDownloadDatabaseUtils.updateItem(upDownloadFileDao, upDownloadFileItem);
                                DiskApplication.getInstance().getUpdownloadFileManager().removeUploadJob(upDownloadFileItem);
                                bus.post("uploadFileJobOK");
                                //还有等待中的任务时只计数，否则提示上传完成
                                if (UpDownloadDatabaseUtils.getCompletedUploadFileJob(upDownloadFileDao).size() > 0 && UpDownloadDatabaseUtils.getWaitingUploadFileJob(upDownloadFileDao).size() > 0) {
                                    UpDownloadDatabaseUtils.setUpFileNum(UpDownloadDatabaseUtils.getUpFileNum() + 1);
                                } else {
                                    if (UpDownloadDatabaseUtils.getUpFileNum() >= 1) {
                                        handler.sendEmptyMessage(ALLCOMPLETED);
                                        UpDownloadDatabaseUtils.setUpFileNum(0);
                                    } else {
                                        handler.sendEmptyMessage(COMPLETED);
                                    }
                                }
                                // A final progress of 0 is posted for this job key. The speed loop
                                // and the flag are then cleared so that no later callback acts.
                                bus.post("uploadFileProgress:" + 0 + ",uploadFileJobKey:" + upDownloadFileItem.getJobkey());
                                handler.removeMessages(GETMSG1);
                                handler.removeMessages(GETMSG2);
                                isCancled = true;
                            } else if (mErrorCode == 2000) {
                                // A 2000 reply whose text contains "complete" while complete is
                                // false counts as a failure. A 2000 reply without that text means
                                // the chunk was accepted, and the loop moves on.
                                if (response.toString().contains("complete") && !complete) {
                                    upDownloadFileItem.setStatus(6);
                                    UpDownloadDatabaseUtils.updateItem(upDownloadFileDao, upDownloadFileItem);
                                    DiskApplication.getInstance().getUpdownloadFileManager().removeUploadJob(upDownloadFileItem);
                                    bus.post("uploadFileJobOK");
                                    handler.removeMessages(GETMSG1);
                                    handler.removeMessages(GETMSG2);
                                    isCancled = true;
                                    StatisticsUtil.uploadErrorInfo(context, fileid, mErrorCode);
                                }

                            } else {
                                upDownloadFileItem.setStatus(6);
                                UpDownloadDatabaseUtils.updateItem(upDownloadFileDao, upDownloadFileItem);
                                DiskApplication.getInstance().getUpdownloadFileManager().removeUploadJob(upDownloadFileItem);
                                bus.post("uploadFileJobOK");
                                handler.removeMessages(GETMSG1);
                                handler.removeMessages(GETMSG2);
                                isCancled = true;
                                StatisticsUtil.uploadErrorInfo(context, fileid, mErrorCode);
                            }
                        } catch (Exception e) {
                            // Parse errors, a null result or a body that is not JSON end the job
                            // the same way as a failed request.
                            e.printStackTrace();
                            upDownloadFileItem.setStatus(6);
                            UpDownloadDatabaseUtils.updateItem(upDownloadFileDao, upDownloadFileItem);
                            DiskApplication.getInstance().getUpdownloadFileManager().removeUploadJob(upDownloadFileItem);
                            bus.post("uploadFileJobOK");
                            handler.removeMessages(GETMSG1);
                            handler.removeMessages(GETMSG2);
                            isCancled = true;
                            StatisticsUtil.uploadErrorInfo(context, fileid);
                        }
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // Sets the flag again after a completing chunk; this callback is not guarded
                    // by the flag.
                    if (complete) {
                        isCancled = true;
                    }
                }

                @Override
                public void onRetry(int retryNo) {
                    super.onRetry(retryNo);
                    if (!isCancled) {
                        // A retried request is shown as uploading again.
                        upDownloadFileItem.setStatus(2);
                        UpDownloadDatabaseUtils.updateItem(upDownloadFileDao, upDownloadFileItem);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    if (!isCancled) {
                        // Only a socket timeout adds a network-error toast; any failure in this
                        // branch then ends the job with status 6.
                        if (error instanceof SocketTimeoutException) {
                            Message msg = Message.obtain();
                            msg.what = TOAST_MSG;
                            Bundle bundle = new Bundle();
                            bundle.putString("toastmsg", "网络异常.上传失败");
                            msg.setData(bundle);
                            handler.sendMessage(msg);
                        }
                        upDownloadFileItem.setStatus(6);
                        UpDownloadDatabaseUtils.updateItem(upDownloadFileDao, upDownloadFileItem);
                        DiskApplication.getInstance().getUpdownloadFileManager().removeUploadJob(upDownloadFileItem);
                        bus.post("uploadFileJobOK");
                        handler.removeMessages(GETMSG1);
                        handler.removeMessages(GETMSG2);
                        isCancled = true;
                        StatisticsUtil.uploadErrorInfo(context, fileid);
                    }
                }

                @Override
                public void onCancel() {
                    super.onCancel();
                }
            });
        }
    }

    /**
     * 不超过512k的文件
     */
    private void sendOneChipFile(String filePath, String totalSize, final String uploadUrl) {
        // The single request covers bytes 0 to totalSize - 1 inclusive; for example, fstop is
        // 299,999 for a 300,000-byte file. The entity is built from the local file's length.
        String chip = "&chip=1";
        String fstart = "&fstart=" + 0;
        String fstop = "&fstop=" + (Long.parseLong(totalSize) - 1);
        File file = new File(filePath);
        UpFileRequestParams terrcoticParam = new UpFileRequestParams();
        UploadFileChipEntity uploadFileChipEntity = new UploadFileChipEntity(filePath, file.length(), file.length());
        terrcoticParam.setUploadFileChipEntity(uploadFileChipEntity);
        startUploadFile(uploadUrl + chip + fstart + fstop, terrcoticParam);
    }

    /**
     * 大于512k的文件
     */
    private void sendMoreChipsFile(final String uploadUrl, String filePath, long chipsize, long totalsize, int filechip) {
        long nend, nbegin;
        // filechip * chipsize is computed in long arithmetic because chipsize is a long, so large
        // files do not overflow int.
        long temp = filechip * chipsize;
        // The last chunk is clipped to the end of the file. For example, chipsize 1,048,576,
        // totalsize 2,621,440 and chunk 3 give nbegin 2,097,152, nend 2,621,440 and nsize 524,288.
        if (temp > totalsize) {
            nend = totalsize;
        } else {
            nend = filechip * chipsize;
        }
        nbegin = chipsize * (filechip - 1);
        // nsize, at most chipsize, is the byte count handed to the chunk entity.
        int nsize = (int) (nend - nbegin);
        // fstop is inclusive, so the end moves back by one; chunk 3 above sends fstop 2,621,439.
        nend -= 1;

        String chip = "&chip=" + String.valueOf(filechip);
        String fstart = "&fstart=" + String.valueOf(nbegin);
        String fstop = "&fstop=" + String.valueOf(nend);

        UpFileRequestParams terrcoticParam = new UpFileRequestParams();
        UploadFileChipEntity uploadFileChipEntity = new UploadFileChipEntity(filePath, nsize, filechip, chipsize, totalsize);
        terrcoticParam.setUploadFileChipEntity(uploadFileChipEntity);
        startUploadFile(uploadUrl + chip + fstart + fstop, terrcoticParam);
    }
}
