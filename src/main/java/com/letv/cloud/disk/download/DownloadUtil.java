/*
 * Turns cloud files and folders into download jobs for the application's download manager, and
 * formats byte sizes for display. A single file goes through doSourceurl, which asks the server
 * for its source URL. SourceUrlIndexResponseListener then passes the result to addSourceUrlDown,
 * which builds a FileJobItem under the download directory and queues it. A folder goes through
 * downFolderBatch, which fetches the folder's file list and builds items on a worker thread. It
 * reports the item count to the caller's handler as message 101 and then queues each item through
 * downLoaderFolder. Paths from file names and server data are checked with isInsideDir so that
 * jobs only target the download directory.
 */
package com.letv.cloud.disk.download;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.letv.cloud.commonlibs.utils.ToastUtils;
import com.letv.cloud.disk.DiskApplication;
import com.letv.cloud.disk.R;
import com.letv.cloud.disk.activity.BaseActivity;
import com.letv.cloud.disk.constants.AppConstants;
import com.letv.cloud.disk.constants.ErrorCodeManager;
import com.letv.cloud.disk.database.FileItem;
import com.letv.cloud.disk.database.FileJobItem;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.letv.cloud.disk.network.toolbox.JsonObjectPostRequest;
import com.letv.cloud.disk.network.toolbox.JsonObjectRequest;
import com.letv.cloud.disk.uitls.LetvSign;
import com.letv.cloud.disk.uitls.LoginUtils;
import com.letv.cloud.disk.uitls.NetWorkTypeUtils;
import com.letv.cloud.disk.uitls.SharedPreferencesHelper;
import com.letv.cloud.disk.uitls.Tools;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DownloadUtil {
    /**
     * Binary units: each step is 1024 times the one before.
     */
    private static final long oneKB = 1024;
    private static final long oneMB = 1024 * oneKB;
    private static final long oneGB = 1024 * oneMB;

    /**
     * Creates the directory if it is missing on every call, so callers can build paths under it
     * right away.
     */
    public static File getDownloadDir() {
        File downloadDir = new File(Environment.getExternalStorageDirectory(), AppConstants.DOWNLOAD_PATH);
        if (!downloadDir.exists())
            downloadDir.mkdirs();
        return downloadDir;
    }
    
    /**
     * Same check as in DownLoadTask: the canonical target must start with the canonical directory
     * plus a separator, and a resolution failure counts as outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            String target = file.getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Creates the parent folders of a file path, for example "/sdcard/dl/a/b.txt.tmp" gives
     * "/sdcard/dl/a". The path must contain "/", since lastIndexOf otherwise returns -1 and
     * substring throws. A path whose only slash is the first character gives an empty parent,
     * which is skipped.
     */
    public static void mKDownloadDir(String path) {
        int postion = path.lastIndexOf("/");
        String newPath = path.substring(0, postion);
        if (!TextUtils.isEmpty(newPath)) {
            File file = new File(newPath);
            if (!file.exists()) {
                if (file.mkdirs()) {

                }
            }
        }
    }

    /**
     * 用户设置是否显示流量提示，网络状态是否允许下载 请求联网，是否允许继续
     */
    @SuppressWarnings("deprecation")
    public static Boolean isNetAllowDownLoad() {

        // The preference defaults to true when it has never been set.
        SharedPreferences sharedPreferences = SharedPreferencesHelper.getSharedPreferences();
        final boolean hasCustomNetDownSign = sharedPreferences.getBoolean("network_switch_key", true);
        int instyle = NetWorkTypeUtils.getNetWorkType();
        // Returns three states. Network type 0 gives null. With the preference on, only type 1
        // gives true and any other type gives false. With the preference off, any type other than
        // 0 gives true.
        switch (instyle) {
            case 0:
                return null;
            default:
                if (hasCustomNetDownSign) {
                    if (instyle == 1) {
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    return true;
                }
        }
    }

    /**
     * bt转换(b,k,m,g,t)
     * 
     * @param bytesize
     * @return String
     */
    public static String getMbString(final long bytesize) {
        // "0.##" keeps at most two decimals and drops trailing zeros. For example, 1536 gives
        // "1.5KB", 500 gives "500bytes", 0 gives "0KB", and 1610612736 gives "1.5GB". Negative
        // sizes fall into the bytes branch because they are below oneKB.
        final DecimalFormat df = new DecimalFormat("0.##");
        final double btypesizedouble = bytesize;
        Double sizefloat = 0.0d;
        String unit = "KB";
        if (bytesize == 0) {
            sizefloat = 0.0d;
            unit = "KB";
        } else if (bytesize < oneKB) {
            sizefloat = btypesizedouble;
            unit = "bytes";
        } else if (bytesize >= oneKB && bytesize < oneMB) {
            sizefloat = btypesizedouble / oneKB;
            unit = "KB";
        } else if (bytesize >= oneMB && bytesize < oneGB) {
            sizefloat = btypesizedouble / oneMB;
            unit = "MB";
        } else if (bytesize >= oneGB && bytesize < (oneGB * 1024)) {
            sizefloat = btypesizedouble / oneGB;
            unit = "GB";
        } else {
            // Sizes from 1024 GB up are shown in TB by dividing the GB value by 1024 again. There
            // is no larger unit.
            sizefloat = Double.valueOf(btypesizedouble / oneGB) / 1024;
            unit = "TB";
        }
        return df.format(sizefloat) + unit;
    }

    /**
     * 单文件下载
     * 
     * @param context
     * @param mFileItem
     */
    public static void addDown(Context context, FileItem mFileItem) {
        // Only starts the source-URL request; the job is queued later from its response. The
        // context must be a BaseActivity, since doSourceurl casts it.
        doSourceurl(context, mFileItem);
    }

    public static void addSourceUrlDown(Context context, FileItem mFileItem) {
        // The name is checked against the download directory before any job is built. A name that
        // escapes it shows download_error2 and queues nothing.
        if (!isInsideDir(DownloadUtil.getDownloadDir(), new File(DownloadUtil.getDownloadDir() + File.separator + mFileItem.getName()))) {
            ToastUtils.showShort(R.string.download_error2);
            return;
        }
        FileJobItem mFileJobItem = new FileJobItem();
        // Each call gets a new UUID as its job key.
        mFileJobItem.setJobKey(Tools.getUUID());
        mFileJobItem.setJobType("0");
        mFileJobItem.setName(mFileItem.getName());
        mFileJobItem.setRemoteUrl(mFileItem.getSourceUrl());
        mFileJobItem.setTimestamp(System.currentTimeMillis());
        mFileJobItem.setSize(mFileItem.getFileSize());
        mFileJobItem.setType(mFileItem.getFileType());

        mFileJobItem.setMediaType(mFileItem.getMediaType());
        mFileJobItem.setId(mFileItem.getId());
        // An explicit path makes DownLoadTask take its custom-path branch and write to this path
        // plus ".tmp".
        mFileJobItem.setPath(DownloadUtil.getDownloadDir() + File.separator + mFileItem.getName());
        mFileJobItem.setUserKey(LoginUtils.getInstance().getUID());
        mFileJobItem.setFsha1(mFileItem.getFsha1());
        ToastUtils.showShort(R.string.add_down_queue_toast_txt);
        DiskApplication.getInstance().getDownLoaddManager().addToDownLoadingQueue(mFileJobItem);
    }

    /**
     * 获取文件的sourceurl
     * 
     * @param context
     * @param mFileItem
     */
    private static void doSourceurl(final Context context, final FileItem mFileItem) {
        // Nothing is sent, and no toast is shown here, when checkInternet returns false.
        if (((BaseActivity) context).checkInternet()) {
            String versionName = Tools.getAPPVersion(context);
            String channel = Tools.getChannel(context);
            Map<String, String> map = new HashMap<String, String>();
            map.put("sso_tk", LoginUtils.getInstance().getSSoTk());
            map.put("fid", mFileItem.getId());
            map.put("version_code", versionName);
            map.put("channel", channel);
            map.put("platform", "android");
            // Success goes to SourceUrlIndexResponseListener. On error the progress bar is hidden
            // and only a timeout gets a toast; other errors are silent.
            JsonObjectPostRequest mSourceUrlIndexRequest = new JsonObjectPostRequest(AppConstants.DISK_SOURCE_URL_INFO, map, new SourceUrlIndexResponseListener(context, mFileItem), new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    ((BaseActivity) context).hideProgressBar();
                    if (error instanceof TimeoutError) {
                        if ((BaseActivity) context != null) {
                            ToastUtils.showShort(R.string.net_work_timeout_error);
                        }
                    }
                }
            });
            // Both listeners hide the progress bar that is shown next, so it stays up while the
            // request is pending.
            DiskApplication.getInstance().addToRequestQueue(mSourceUrlIndexRequest);
            ((BaseActivity) context).showProgressBar();
        }
    }

    /**
     * 文件夹下载
     * 
     * @param context
     */
    public static void downFolderBatch(final Activity context, final FileItem mFileItem, final Handler handler) {
        // Filled and then read only by the worker thread started in the response listener.
        final ArrayList<FileJobItem> mFolderList = new ArrayList<FileJobItem>();

        // The common parameters plus the folder id are signed and appended as the query of a GET
        // request; method 0 is Volley's GET.
        Map<String, String> params = LetvSign.commonParams(context);
        params.put("fid", mFileItem.getId());
        String mFolderUrl = AppConstants.DISK_DOWN_FOLDER + "?" + LetvSign.signForParams(params, context);
        JsonObjectRequest mFolderRequest = new JsonObjectRequest(0, mFolderUrl, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // A response without errorCode counts as -1 and goes to ErrorCodeManager.
                int errorCode = response.optInt("errorCode", -1);
                if (errorCode == 0) {
                    JSONObject data = response.optJSONObject("data");
                    final JSONArray mListData = data.optJSONArray("list");
                    int notDownloadCount = data.optInt("not_allow_down");
                    // If any items are listed, a count of files that cannot be downloaded first
                    // shows a dialog. The items are then built off the calling thread.
                    if (mListData != null && mListData.length() > 0) {
                        // 不允许下载的文件数量大于0，显示提示框
                        if (notDownloadCount > 0) {
                            DownloadUtil.showDownDialog(context, notDownloadCount, "文件夹中有");
                        }
                        new Thread() {
                            public void run() {
                                super.run();

                                for (int i = 0; i < mListData.length(); i++) {

                                    JSONObject obj = mListData.optJSONObject(i);
                                    if (obj == null) {
                                        continue;
                                    }
                                    // The server's relative path is appended directly to the
                                    // download directory, for example "/docs/a.txt". Entries that
                                    // resolve outside it are dropped silently.
                                    String itemPath = DownloadUtil.getDownloadDir() + obj.optString("path");
                                    if (!isInsideDir(DownloadUtil.getDownloadDir(), new File(itemPath))) {
                                        continue;
                                    }
                                    FileJobItem item = new FileJobItem();
                                    item.setId(obj.optString("fid"));
                                    item.setName(obj.optString("fname"));
                                    // A missing size becomes 0, which makes DownLoadTask create an
                                    // empty file instead of fetching.
                                    item.setSize(obj.optLong("fsize", 0L));
                                    item.setRemoteUrl(obj.optString("sourceurl"));
                                    item.setMediaType(obj.optString("category"));
                                    item.setFsha1(obj.optString("fsha1"));

                                    item.setPath(itemPath);

                                    mFolderList.add(item);
                                }
                                
                                // Message 101 carries the number of items that passed the checks
                                // and is sent before any item is queued, so the handler knows the
                                // total in advance.
                                if(!mFolderList.isEmpty()) {
                                    Message msg = Message.obtain();
                                    msg.what = 101;
                                    msg.arg1 = mFolderList.size();
                                    handler.sendMessage(msg);
                                    for (int i = 0; i < mFolderList.size(); i++) {
                                        // The loop index is passed on as downCount.
                                        downLoaderFolder(context, mFolderList.get(i), i);
                                    }
                                } else {
                                    // No item passed the checks. Looper.prepare gives this worker
                                    // thread a message queue so the toast can be posted from it,
                                    // and Looper.loop then runs that queue.
                                    Looper.prepare();
                                    ToastUtils.showShort(R.string.download_error2);
                                    Looper.loop();
                                }
                            };
                        }.start();



                    } else {
                        // An empty list means either every file was refused, which shows the
                        // dialog, or the folder has nothing to download, which shows
                        // do_downfolder_msg1.
                        if (notDownloadCount > 0) {
                            DownloadUtil.showDownDialog(context, notDownloadCount, "文件夹中的");
                        } else {
                            ToastUtils.showShort(R.string.do_downfolder_msg1);
                        }
                    }
                } else if (errorCode == 300102) {
                    // For this error code the server's own message is shown as it is.
                    String message = response.optString("message");
                    ToastUtils.showShort(message);
                    return;
                } else {
                    // Other codes go to the shared error handler with context value 19.
                    ErrorCodeManager.httpResponseManage(context, errorCode, 19);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only timeouts are reported; other request errors are silent.
                if (error instanceof TimeoutError) {
                    ToastUtils.showShort(R.string.net_work_timeout_error);
                }
            }
        });
        DiskApplication.getInstance().addToRequestQueue(mFolderRequest);

    }

    /**
     * 将文件夹中的内容下载
     * 
     * @param context
     * @param mJobItem
     */
    private static void downLoaderFolder(Context context, FileJobItem mJobItem, int downCount) {

        // Fills in the fields the folder list does not carry: job key, job type, timestamp and
        // user. The file type is taken from the extension of the item's path.
        if (mJobItem != null) {
            mJobItem.setJobKey(Tools.getUUID());
            mJobItem.setJobType("0");
            mJobItem.setType(Tools.getExtFromFilename(mJobItem.getPath()));
            mJobItem.setTimestamp(System.currentTimeMillis());
            mJobItem.setUserKey(LoginUtils.getInstance().getUID());

            mJobItem.setMediaType(mJobItem.getMediaType());
            // downCount is the item's index in the batch.
            DiskApplication.getInstance().getDownLoaddManager().addFolderBatchDownLoadingQueue(mJobItem, downCount);
        }

    }

    enum State {
        ERROR, CLOSE
    }

    /**
     * Receives the source-URL response for one file. It copies the source URL and hash into the
     * FileItem and passes the item to addSourceUrlDown.
     */
    static class SourceUrlIndexResponseListener implements Response.Listener<JSONObject> {

        private Context mContext;
        private FileItem mFileItem;

        public SourceUrlIndexResponseListener(Context context, FileItem mFileItem) {
            this.mContext = context;
            this.mFileItem = mFileItem;
        }

        @Override
        public void onResponse(JSONObject response) {
            ((BaseActivity) mContext).hideProgressBar();
            // optInt defaults to 0, so a response without errorCode takes the success branch.
            int mErrorCode = response.optInt("errorCode");
            String message = response.optString("message");
            if (mErrorCode == 0) {
                JSONObject data = response.optJSONObject("data");
                String sourceurl = data.optString("sourceurl");
                String fsha1 = data.optString("fsha1");

                mFileItem.setSourceUrl(sourceurl);
                mFileItem.setFsha1(fsha1);

                // mContext is cast again because addSourceUrlDown needs the activity-backed
                // context for its toasts and queueing path.
                addSourceUrlDown((BaseActivity) mContext, mFileItem);
            } else // 文件不存在，或者无权操作
            {
                ToastUtils.showShort(message);
            }
        }
    }

    /**
     * Builds the text from msg and count, for example "文件夹中有" with 3 gives "文件夹中有3个文件不支持下载". The
     * positive button only dismisses the dialog.
     */
    public static void showDownDialog(Context mContext, int count, String msg) {
        LinearLayout layout = new LinearLayout(mContext);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        TextView version = new TextView(mContext);
        version.setText(msg + count + "个文件不支持下载");
        version.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        version.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        version.setPadding(30, 20, 0, 0);
        layout.addView(version);

        AlertDialog vDialog = new AlertDialog.Builder(mContext).setTitle("文件批量下载").setPositiveButton(R.string.confirm_btn_text, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();

            }
        }).create();
        // Zero spacing leaves the TextView's own padding as the only inset around the message.
        vDialog.setView(layout, 0, 0, 0, 0);
        vDialog.show();
    }
}
