/*
 * Tracks running upload and download jobs in three concurrent maps keyed by each item's job key,
 * so that one job or all of them can later be stopped or forgotten. Jobs are built from request
 * parameters, queued on the application's background download or upload job manager, and then
 * registered in the matching map. Downloading a folder asks the server to list its files and
 * queues one job per file inside the local download directory. A single shared dialog reports
 * files the server refuses to download, and the isMoreDownload flag changes its wording.
 */
package com.letv.cloud.disk.updownloadfile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.letv.cloud.commonlibs.utils.StorageUtils;
import com.letv.cloud.commonlibs.utils.ToastUtils;
import com.letv.cloud.disk.DiskApplication;
import com.letv.cloud.disk.R;
import com.letv.cloud.disk.constants.AppConstants;
import com.letv.cloud.disk.constants.ErrorCodeManager;
import com.letv.cloud.disk.database.FileItem;
import com.letv.cloud.disk.database.FileTable;
import com.letv.cloud.disk.download.DownloadUtil;
import com.letv.cloud.disk.uitls.LetvSign;
import com.letv.cloud.disk.uitls.LoginUtils;
import com.letv.cloud.disk.uitls.Tools;
import com.letv.cloud.disk.updownloadfile.dao.UpDownloadFileDao;
import com.letv.cloud.disk.updownloadfile.dao.UpDownloadFileItem;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 上传、下载任务管理
 */
public class UpdownloadFileManager {


    /**
     * Folder-download jobs live apart from single-file download jobs, so download lookups and
     * stops check both this map and fileDownloadJobMap.
     */
    private ConcurrentHashMap<String, FileInFolderDownloadJob> fileInFolderDownloadJobMap = new ConcurrentHashMap<String, FileInFolderDownloadJob>();
    private ConcurrentHashMap<String, FileDownloadJob> fileDownloadJobMap = new ConcurrentHashMap<String, FileDownloadJob>();
    private ConcurrentHashMap<String, FileUploadJob> fileUploadJobMap = new ConcurrentHashMap<String, FileUploadJob>();

    /**
     * Set from outside; when true the dialog shows generic wording instead of a count. Only the
     * dialog's confirm button sets it back to false.
     */
    private boolean isMoreDownload = false;
    public void setIsMoreDownload(boolean isMoreDownload){
        this.isMoreDownload = isMoreDownload;
    }

    /**
     * 初始化未完成的上传、下载任务
     */
    public void initFileJobItemFromCrash(UpDownloadFileDao dao) {
        // Items with status 1 or 2 are rewritten to 5 and saved; other statuses are left as they
        // are. Nothing is queued here, so jobs restart only through startAllDownloadJob or
        // startAllUploadJob.
        List<UpDownloadFileItem> downloadList = UpDownloadDatabaseUtils.getUnCompletedDownloadFileJob(dao);
        List<UpDownloadFileItem> uploadList = UpDownloadDatabaseUtils.getUnCompletedUploadFileJob(dao);

        for (int i = 0; i < downloadList.size(); i++) {
            UpDownloadFileItem item = downloadList.get(i);
            if (item.getStatus() == 2
                    || item.getStatus() == 1
                    ) {
                item.setStatus(5);
                UpDownloadDatabaseUtils.updateItem(dao, item);
            }

        }

        for (int i = 0; i < uploadList.size(); i++) {
            UpDownloadFileItem item = uploadList.get(i);
            if (item.getStatus() == 2
                    || item.getStatus() == 1
                    ) {
                item.setStatus(5);
                UpDownloadDatabaseUtils.updateItem(dao, item);
            }

        }

    }

    /**
     * The key is looked up in both download maps, because a folder entry and a single-file
     * download are stored in different maps. A key found in neither is ignored.
     */
    public void pauseDownloadJob(UpDownloadFileItem item) {
        FileInFolderDownloadJob injob = fileInFolderDownloadJobMap.get(item.getJobkey());
        FileDownloadJob job = fileDownloadJobMap.get(item.getJobkey());
        if (injob != null) {
            injob.stop();
        }
        if (job != null) {
            job.stop();
        }

    }

    /**
     * Does nothing if no upload job is registered under the item's key.
     */
    public void pauseUploadJob(UpDownloadFileItem item) {
        FileUploadJob job = fileUploadJobMap.get(item.getJobkey());
        if (job != null) {
            job.stop();
        }
    }

    /**
     * Stops every registered download job but leaves it in its map; removeDownloadJob drops the
     * entries.
     */
    public void pauseAllDownloadJob() {
        for (Map.Entry<String, FileInFolderDownloadJob> entry : fileInFolderDownloadJobMap.entrySet()) {
            FileInFolderDownloadJob injob = entry.getValue();
            injob.stop();

        }
        for (Map.Entry<String, FileDownloadJob> entry : fileDownloadJobMap.entrySet()) {
            FileDownloadJob job = entry.getValue();
            job.stop();

        }
    }

    /**
     * Stops every registered upload job and keeps the map entries.
     */
    public void pauseAllUploadJob() {
        for (Map.Entry<String, FileUploadJob> entry : fileUploadJobMap.entrySet()) {
            FileUploadJob job = entry.getValue();
            job.stop();

        }
    }

    /**
     * 开始下载任务
     */
    public void addDownloadJobQueue(Context context, UpDownloadFileItem fileItem) {
        // Parameters are looked up by the item's id. The job goes to the background manager first
        // and is registered afterwards, so it is briefly queued before pauseDownloadJob can find
        // it.
        Map<String, String> params = UpDownloadDatabaseUtils.getDownloadParamMap(context, fileItem.getId());
        FileDownloadJob job = new FileDownloadJob(context, params, fileItem);
        DiskApplication.getInstance().getDownloadJobManager().addJobInBackground(job);
        fileDownloadJobMap.put(fileItem.getJobkey(), job);
    }

    /**
     * 开始上传任务
     */
    public void addUploadJobQueue(Context context, UpDownloadFileItem fileItem) {
        Map<String, String> params = UpDownloadDatabaseUtils.getUploadParamMap(context, fileItem);
        // An empty parameter map means no job is created or registered, and the user only sees a
        // toast naming the file.
        if(!params.isEmpty()) {
            FileUploadJob job = new FileUploadJob(context, params, fileItem);
            DiskApplication.getInstance().getUploadJobManager().addJobInBackground(job);
            fileUploadJobMap.put(fileItem.getJobkey(), job);
        }else{
            ToastUtils.showShort(context.getString(R.string.upload_error1,fileItem.getName()));
        }
    }

    /**
     * 下载未完成的任务
     */
    public void startAllDownloadJob(Context context, UpDownloadFileDao dao) {
        // Every uncompleted item is queued again, whatever its status. put replaces any entry
        // already held under the same job key without stopping it.
        List<UpDownloadFileItem> list = UpDownloadDatabaseUtils.getUnCompletedDownloadFileJob(dao);
        for (int i = 0; i < list.size(); i++) {
            UpDownloadFileItem item = list.get(i);
            Map<String, String> params = UpDownloadDatabaseUtils.getDownloadParamMap(context, item.getId());
            FileDownloadJob job = new FileDownloadJob(context, params, item);
            DiskApplication.getInstance().getDownloadJobManager().addJobInBackground(job);
            fileDownloadJobMap.put(item.getJobkey(), job);

        }
    }

    /**
     * 上传未完成的任务
     */
    public void startAllUploadJob(Context context, UpDownloadFileDao dao) {
        List<UpDownloadFileItem> list = UpDownloadDatabaseUtils.getUnCompletedUploadFileJob(dao);
        for (int i = 0; i < list.size(); i++) {
            UpDownloadFileItem item = list.get(i);
            Map<String, String> params = UpDownloadDatabaseUtils.getUploadParamMap(context, item);
            // As in addUploadJobQueue, an item with no parameters gets a toast and no job, and the
            // loop goes on with the next item.
            if(!params.isEmpty()) {
                FileUploadJob job = new FileUploadJob(context, params, item);
                DiskApplication.getInstance().getUploadJobManager().addJobInBackground(job);
                fileUploadJobMap.put(item.getJobkey(), job);
            }else{
                ToastUtils.showShort(context.getString(R.string.upload_error1,item.getName()));
            }
        }
    }

    /**
     * 删除下载任务信息
     */
    public void removeDownloadJob(UpDownloadFileItem fileItem) {
        // Only forgets the job under both download maps; it does not stop it, so call
        // pauseDownloadJob first if the job may still be running.
        fileInFolderDownloadJobMap.remove(fileItem.getJobkey());
        fileDownloadJobMap.remove(fileItem.getJobkey());

    }

    /**
     * Drops the map entry without stopping the job.
     */
    public void removeUploadJob(UpDownloadFileItem fileItem) {
        fileUploadJobMap.remove(fileItem.getJobkey());

    }

    /**
     * 下载文件夹job
     */
    public void downloadFolder(final Activity mContext, final FileItem mFileItem, final boolean isToast) {

        // The cached listing of this folder gives a name-to-preview map. Each queued item takes
        // its preview from it, and when two cached files share a name the later one wins.
        ArrayList<FileItem> previewItems = FileTable.getFileListCacheByAttr(mContext, mFileItem.getId());

        final Map<String, String> itemPreviews = new HashMap<String, String>();
        for (int i = 0; i < previewItems.size(); i++) {

            itemPreviews.put(previewItems.get(i).getName(), previewItems.get(i).getPreview());


        }
        Map<String, String> params = LetvSign.commonParams(mContext);
        params.put("fid", mFileItem.getId());
        // The signed query goes in the URL, and the same parameters are also sent as the POST
        // body.
        String mFolderUrl = AppConstants.DISK_DOWN_FOLDER + "?" + LetvSign.signForParams(params, mContext);
        final AsyncHttpClient client = new AsyncHttpClient();

        RequestParams paramss = new RequestParams(params);
        client.post(mFolderUrl, paramss, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // An errorCode missing from the response reads as 0 and takes the success branch.
                int errorCode = response.optInt("errorCode");
                if (errorCode == 0) {
                    JSONObject data = response.optJSONObject("data");
                    JSONArray mListData = data.optJSONArray("list");
                    int notDownloadCount = data.optInt("not_allow_down");
                    // not_allow_down counts files the server will not let the user download. The
                    // dialog appears only when some files can be downloaded; otherwise the else
                    // branch below handles it.
                    if (mListData != null && mListData.length() > 0) {

                        if (notDownloadCount > 0) {
                            showDownDialog(mContext, notDownloadCount, "文件夹中有");
                        }

                        if (mListData.length() > 0) {
                            UpDownloadDatabaseUtils.showDownLoad();
                            for (int i = 0; i < mListData.length(); i++) {
                                JSONObject obj = mListData.optJSONObject(i);
                                // Each target is the download directory plus the server-given
                                // relative path, so with directory /sdcard/dl and path /a/b.mp4
                                // the file goes to /sdcard/dl/a/b.mp4.
                                String downloadDir = String.valueOf(DownloadUtil.getDownloadDir());
                                String downloadPath = downloadDir + obj.optString("path");
                                // Entries whose path resolves outside the download directory are
                                // skipped without any message.
                                if (!isInsideDir(downloadDir, downloadPath)) {
                                    continue;
                                }

                                final UpDownloadFileItem item = new UpDownloadFileItem();
                                item.setId(obj.optString("fid"));
                                item.setName(obj.optString("fname"));
                                item.setSize(obj.optLong("fsize", 0));
                                item.setRemoteurl(obj.optString("sourceurl"));
                                item.setMediatype(obj.optString("category"));
                                item.setPath(downloadPath);
                                // Each file gets a fresh random job key, so downloading the same
                                // folder twice queues separate jobs.
                                item.setJobkey(Tools.getUUID());
                                item.setJobtype("0");
                                item.setType(Tools.getExtFromFilename(item.getPath()));
                                item.setTimestamp(System.currentTimeMillis());
                                item.setUserkey(LoginUtils.getInstance().getUID());
                                item.setPreview(itemPreviews.get(obj.optString("fname")));
                                // The size is compared with the free space one file at a time, not
                                // against the total.
                                if (StorageUtils.getSdcardAvailableSpace() < item.getSize()) {
                                    ToastUtils.showShort(mContext.getString(R.string.down_load_notify_content_file_lack_space, mFileItem.getName()));

                                    // Returning ends the whole callback: jobs already queued for
                                    // earlier entries keep running, later entries are never
                                    // queued, and the summary toast is not shown.
                                    return;
                                }

                                final FileInFolderDownloadJob job = new FileInFolderDownloadJob(mContext, item);
                                DiskApplication.getInstance().getDownloadJobManager().addJobInBackground(job);
                                fileInFolderDownloadJobMap.put(item.getJobkey(), job);


                            }
                            // The count shown is the length of the server's list, which includes
                            // entries skipped by the directory check.
                            if (isToast) {
                                ToastUtils.showShort(mContext.getString(R.string.do_downfolder_msg2, mListData.length()));
                            }
                        } else {
                            ToastUtils.showShort(R.string.download_error2 );
                            UpDownloadDatabaseUtils.hintDownLoad();
                        }

                    } else {
                        // An empty list with refused files shows the dialog. With no refused files
                        // the folder is treated as having nothing to download.
                        if (notDownloadCount > 0) {
                            showDownDialog(mContext, notDownloadCount, "文件夹中的");
                            UpDownloadDatabaseUtils.hintDownLoad();
                        } else {
                            ToastUtils.showShort(R.string.do_downfolder_msg1);
                            if (isToast) {
                                UpDownloadDatabaseUtils.hintDownLoad();
                            }
                        }
                    }

                } else if (errorCode == ErrorCodeManager.TOKEN_INVALID) {
                    // An invalid token is handed to the shared error handler with the argument 7;
                    // other unknown codes use 19 below.
                    ErrorCodeManager.httpResponseManage(mContext, errorCode, 7);
                    UpDownloadDatabaseUtils.hintDownLoad();
                } else if (errorCode == 300102) {
                    // For this code the server's own message text is shown as it is.
                    String message = response.optString("message");
                    ToastUtils.showShort(message);
                    UpDownloadDatabaseUtils.hintDownLoad();
                } else {
                    ErrorCodeManager.httpResponseManage(mContext, errorCode, 19);
                    UpDownloadDatabaseUtils.hintDownLoad();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // Every failure path hides the download indicator, matching the success branches
                // that queue nothing.
                UpDownloadDatabaseUtils.hintDownLoad();
                ToastUtils.showShort(mContext.getString(R.string.download_work_failed));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // A plain-text failure is passed to the JSON overload with a null body, so both
                // kinds of failure hide the indicator and show the same toast.
                onFailure(statusCode, headers, throwable, (JSONObject) null);
            }
        });
    }

    /**
     * Guards against relative paths that leave the base directory.
     */
    private static boolean isInsideDir(String baseDir, String path) {
        try {
            // Canonical paths resolve "..", "." and symbolic links before comparing. For example,
            // /sdcard/dl/../x becomes /sdcard/x and is rejected when the base is /sdcard/dl.
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // The base must end with a separator before the prefix test, so /sdcard/dl2/f does not
            // count as inside /sdcard/dl. A path equal to the base itself is accepted.
            return target.equals(base) || target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            // A path that cannot be resolved is treated as outside, so its entry is skipped.
            return false;
        }
    }

    /**
     * Holds the one dialog that may be open; it stays non-null until the confirm button clears it.
     */
    private android.app.AlertDialog vDialog = null;

    /**
     * 提示框
     */
    public void showDownDialog(final Context mContext, int downCount, final String msg) {

        // While a dialog is showing, later calls do nothing, so their counts and messages are
        // dropped and not merged into the one already open.
        if (vDialog == null) {

            LinearLayout layout = new LinearLayout(mContext);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            TextView version = new TextView(mContext);
            // msg is a prefix such as "文件夹中有". The text is the prefix followed by either the count
            // or the generic wording.
            if (isMoreDownload){
                version.setText(msg + "多个文件不支持下载");
            }else {
                version.setText(msg + downCount + "个文件不支持下载");
            }
            version.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            version.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            // Padding is given in raw pixels, so it does not scale with screen density.
            version.setPadding(30, 20, 0, 0);
            layout.addView(version);
            // The dialog is built on the given context, so showing it needs a context that can
            // host a window, such as the Activity passed in by downloadFolder.
            vDialog = new android.app.AlertDialog.Builder(mContext)
                    .setTitle("文件批量下载")
                    .setPositiveButton(R.string.confirm_btn_text, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Confirming resets both the wording flag and the dialog reference;
                            // this button is the only place that allows a new dialog to be shown.
                            isMoreDownload = false;
                            dialog.cancel();
                            vDialog = null;
                        }

                    }).create();

            vDialog.setView(layout, 0, 0, 0, 0);
            vDialog.setCanceledOnTouchOutside(false);
            // Back presses and outside touches cannot close the dialog. Without that, vDialog
            // would stay set and no dialog would ever be shown again.
            vDialog.setCancelable(false);
            vDialog.show();
        }
    }

}
