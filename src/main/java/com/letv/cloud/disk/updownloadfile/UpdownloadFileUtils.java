/*
 * Static helpers for the transfer job queue, where the type string "0" selects download jobs and
 * "1" selects upload jobs. Public insert, update, delete and query wrappers fix that type and pass
 * it to private methods that check FileJobTable before calling it. A row is therefore only added
 * when its job key is absent, and only changed or removed when it is present. Other helpers build
 * the request parameter maps for download links and uploads, turn a remote FileItem into a new
 * download job, format a transfer speed and clear the shared-preference hint flags.
 */
package com.letv.cloud.disk.updownloadfile;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import com.letv.cloud.disk.database.FileItem;
import com.letv.cloud.disk.database.FileJobItem;
import com.letv.cloud.disk.database.FileJobTable;
import com.letv.cloud.disk.download.DownloadUtil;
import com.letv.cloud.disk.uitls.LoginUtils;
import com.letv.cloud.disk.uitls.SharedPreferencesHelper;
import com.letv.cloud.disk.uitls.Tools;
import com.letv.cloud.disk.upload.tool.FileID;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 上传和下载的工具类，全部都为静态的方法，直接调用
 */
public class UpdownloadFileUtils {

    /**
     * Sizes are binary: each unit is 1024 of the one below, so oneGB is 1,073,741,824 bytes.
     */
    private static final long oneKB = 1024;
    private static final long oneMB = oneKB * oneKB;
    private static final long oneGB = oneMB * oneKB;

    /**
     * 插入到下载队列中去
     */
    public static boolean insertDownloadFileJobTable(Context context,
            FileJobItem mFileJobItem) {
        return insertFileJobTable(context, mFileJobItem, "0");
    }

    /**
     * 插入到上传的队列当中
     */
    public static boolean insertUploadFileJobTable(Context context,
            FileJobItem mFileJobItem) {
        return insertFileJobTable(context, mFileJobItem, "1");
    }

    /**
     * 跟新相对应的下载任务队列
     */
    public static boolean updateDownloadFileJobTable(Context context,
            FileJobItem mFileJobItem) {
        return updateFileJobTable(context, mFileJobItem,
                "0");
    }

    /**
     * 跟新相对应的上传任务对列
     */
    public static boolean updateUploadFileJobTable(Context context,
            FileJobItem mFileJobItem) {
        return updateFileJobTable(context, mFileJobItem, "1");
    }

    /**
     * 删除下载的文件
     */
    public static boolean deleteDownloadFileJobTable(Context context,
            FileJobItem mFileJobItem) {
        return deleteFileJobTable(context, mFileJobItem,
                "0");
    }

    /**
     * 删除上传的文件
     */
    public static boolean deleteUploadFileJobTable(Context context,
            FileJobItem mFileJobItem) {
        return deleteFileJobTable(context, mFileJobItem, "1");
    }

    /**
     * 生成下载地址的链接的参数
     */
    public static Map<String, String> getDownloadParamMap(Context context, String fid) {
        Map<String, String> params = new HashMap<String, String>();

        // The session token comes from the login singleton here, whereas the upload map reads it
        // from shared preferences.
        String sso_tk = LoginUtils.getInstance().getSSoTk();
        String versionName = Tools.getAPPVersion(context);
        String channel = Tools.getChannel(context);
        String platform = "android";
        params.put("version_code", versionName);
        params.put("channel", channel);
        params.put("sso_tk", sso_tk);
        params.put("fid", fid);
        params.put("platform", platform);

        return params;
    }

    /**
     * 上传链接的参数
     */
    public static Map<String, String> getUploadParamMap(Context context,
            FileJobItem mFileJobItem) {
        Map<String, String> params = new HashMap<String, String>();

        try {
            // Falls back to "-1" when no token has been saved under this key.
            String sso_tk = SharedPreferencesHelper.getSharedPreferences()
                    .getString("mLtevSsotk", "-1");
            String channel = "lecloudopen1";
            String version_code = Tools.getAPPVersion(context);
            String pid = mFileJobItem.getPid();
            String platformid = "100102";
            String uploadClient = "1";
            String platform = "android";
            // FileID.calc runs before any put, so if it throws, the catch below returns an empty
            // map rather than a partly filled one.
            FileID fobj = FileID.calc(mFileJobItem.getPath());
            // 请求参数
            params.put("fname", "[\"" + Uri.encode(mFileJobItem.getName()) + "\"]");
            params.put("pid", pid);
            params.put("sso_tk", sso_tk);
            params.put("platformid", platformid);
            params.put("uploadClient", uploadClient);
            params.put("version_code", version_code);
            params.put("channel", channel);
            params.put("platform", platform);
            // Like fname, the hash and size are sent as one-element JSON string arrays, e.g. a
            // size of 2048 gives ["2048"]. fname is built the same way after Uri.encode, so "a
            // b.txt" becomes ["a%20b.txt"].
            params.put("fsha1arr", "[\"" + fobj.getId() + "\"" + "]");
            params.put("fsizearr", "[\"" + fobj.getSize() + "\"" + "]");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * 文件信息转换
     */
    public static FileJobItem fileItemToFileJobItem(FileItem mFileItem) {

        FileJobItem mFileJobItem = new FileJobItem();

        // Each conversion draws a fresh UUID as the job key. Converting the same FileItem twice
        // therefore yields two distinct jobs, and insertFileJobTable does not treat the second as
        // a duplicate.
        mFileJobItem.setJobKey(Tools.getUUID());
        // "0" marks this as a download job, matching the type the download wrappers use.
        mFileJobItem.setJobType("0");
        mFileJobItem.setName(mFileItem.getName());
        mFileJobItem.setRemoteUrl(mFileItem.getSourceUrl());
        mFileJobItem.setTimestamp(System.currentTimeMillis());
        mFileJobItem.setSize(mFileItem.getFileSize());
        mFileJobItem.setType(mFileItem.getFileType());
        mFileJobItem.setMediaType(mFileItem.getMediaType());
        mFileJobItem.setId(mFileItem.getId());
        // The local target is the download directory plus the reduced bare name, so a remote name
        // like "a/b.mp4" lands as b.mp4 directly in that directory.
        mFileJobItem.setPath(DownloadUtil.getDownloadDir()+File.separator+toLocalFileName(mFileItem.getName()));
        mFileJobItem.setUserKey( LoginUtils.getInstance().getUID());
        mFileJobItem.setFsha1(mFileItem.getFsha1());
        mFileJobItem.setPreview(mFileItem.getPreview());
        return mFileJobItem;
    }

    /**
     * 根据byte大小（乘以3后），转换为速度文本，格式如：xxKB/s。
     */
    public static String getMbString(long bytesize) {
        // "0.##" drops trailing zeros and keeps at most two decimals, e.g. 1.5 rather than 1.50.
        DecimalFormat df = new DecimalFormat("0.##");
        // byte
        bytesize = bytesize * 3;
        double btypesizedouble = bytesize;
        Double sizefloat = 0.00;
        String Suffix;
        if (bytesize < 0) {
            return "0KB/s";
        }
        // Zero goes through the normal format path and gives "0KB/s", the same text as negative
        // input.
        if (bytesize == 0) {
            sizefloat = 0.00;
            Suffix = "KB";
        } else if (bytesize < oneKB) {
            sizefloat = btypesizedouble;
            Suffix = "bytes";
        } else if (bytesize >= oneKB && bytesize < oneMB) {
            sizefloat = btypesizedouble / oneKB;
            Suffix = "KB";
        } else if (bytesize >= oneMB && bytesize < oneGB) {
            sizefloat = btypesizedouble / oneMB;
            Suffix = "MB";
        } else if (bytesize >= oneGB && bytesize < oneGB*oneKB) {
            sizefloat = btypesizedouble / oneGB;
            Suffix = "GB";
        } else {
            sizefloat = (btypesizedouble / oneGB)/1024; 
              Suffix = "TB";
        }
        return df.format(sizefloat) + Suffix + "/s";

    }

    /**
     * Clears the combined upload/download hint flag together with the download flag in one edit.
     * commit writes the change synchronously.
     */
    public static void hintDownLoad() {
        SharedPreferences.Editor edit = SharedPreferencesHelper.getEditor();
        edit.putBoolean("upload_down_flag", false);
        edit.putBoolean("download_flag", false);
        edit.commit();
    }

    /**
     * Same as hintDownLoad but clears upload_flag, so either call also clears the shared
     * upload_down_flag.
     */
    public static void hintUpLoad() {
        SharedPreferences.Editor edit = SharedPreferencesHelper.getEditor();
        edit.putBoolean("upload_down_flag", false);
        edit.putBoolean("upload_flag", false);
        edit.commit();
    }

    /**
     * Orders jobs by timestamp, oldest first.
     */
    private static Comparator<FileJobItem> TimeStampComparator = new Comparator<FileJobItem>() {
        @Override
        public int compare(FileJobItem arg0, FileJobItem arg1) {
            // The long difference is reduced to its sign instead of being cast to int. A cast of a
            // large difference could drop high bits and flip the order.
            return longToCompareInt(arg0.getTimestamp() - arg1.getTimestamp());
        }
    };

    public static ArrayList<FileJobItem> initDownloadData(Context context) {
        return initData(context, "0");
    }

    public static ArrayList<FileJobItem> initUploadData(Context context) {
        return initData(context, "1");
    }

    public static ArrayList<FileJobItem> getUnCompletedDownloadFileJob(
            Context context) {
        return getUnCompletedFileJob(context, "0");
    }

    public static ArrayList<FileJobItem> getUnCompletedUploadFileJob(
            Context context) {
        return getUnCompletedFileJob(context, "1");
    }

    public static ArrayList<FileJobItem> getDownloadingFileJob(Context context) {
        return getLoadingFileJob(context, "0");
    }

    public static ArrayList<FileJobItem> getWaitingDownloadFileJob(
            Context context) {
        return getWaitingFileJob(context, "0");
    }

    public static ArrayList<FileJobItem> getUnDownloadingFileJob(Context context) {
        return getUnLoadingFileJob(context, "0");
    }

    public static ArrayList<FileJobItem> getCompletedDownloadFileJob(
            Context context) {
        return getCompletedFileJob(context, "0");
    }

    public static ArrayList<FileJobItem> getUploadingFileJob(Context context) {
        return getLoadingFileJob(context, "1");
    }

    public static ArrayList<FileJobItem> getWaitingUploadFileJob(
            Context context) {
        return getWaitingFileJob(context, "1");
    }

    public static ArrayList<FileJobItem> getUnUploadingFileJob(Context context) {
        return getUnLoadingFileJob(context, "1");
    }

    public static ArrayList<FileJobItem> getCompletedUploadFileJob(
            Context context) {
        return getCompletedFileJob(context, "1");
    }

    /**
     * Builds the full list for one direction. All unfinished jobs (in progress, waiting, not
     * running) are merged and sorted oldest first. Completed jobs are sorted separately and
     * appended, so every completed job follows every unfinished one regardless of timestamps.
     */
    private static ArrayList<FileJobItem> initData(Context context, String type) {
        ArrayList<FileJobItem> mAllDownloadJob = new ArrayList<FileJobItem>();

        List<FileJobItem> mDownloadingJobList = getLoadingFileJob(context, type);
        List<FileJobItem> mWaitingJobList = getWaitingFileJob(context, type);
        List<FileJobItem> mUnDowningJobList = getUnLoadingFileJob(context, type);
        List<FileJobItem> mCompletedJobList = getCompletedFileJob(context, type);

        mAllDownloadJob.addAll(mDownloadingJobList);
        mAllDownloadJob.addAll(mWaitingJobList);
        mAllDownloadJob.addAll(mUnDowningJobList);
        Collections.sort(mAllDownloadJob, TimeStampComparator);

        // This sorts the list returned by the table query in place.
        Collections.sort(mCompletedJobList, TimeStampComparator);
        mAllDownloadJob.addAll(mCompletedJobList);
        return mAllDownloadJob;
    }

    /**
     * Same merge and sort as initData, but without the completed jobs.
     */
    private static ArrayList<FileJobItem> getUnCompletedFileJob(
            Context context, String type) {
        ArrayList<FileJobItem> mAllDownloadJob = new ArrayList<FileJobItem>();

        List<FileJobItem> mDownloadingJobList = getLoadingFileJob(context, type);
        List<FileJobItem> mWaitingJobList = getWaitingFileJob(context, type);
        List<FileJobItem> mUnDowningJobList = getUnLoadingFileJob(context, type);

        mAllDownloadJob.addAll(mDownloadingJobList);
        mAllDownloadJob.addAll(mWaitingJobList);
        mAllDownloadJob.addAll(mUnDowningJobList);

        Collections.sort(mAllDownloadJob, TimeStampComparator);
        return mAllDownloadJob;
    }

    private static int longToCompareInt(long result) {
        return result > 0 ? 1 : (result < 0 ? -1 : 0);
    }

    /**
     * Keeps only the last path segment, so separators in the remote name create no subfolders:
     * "a/b.txt" gives "b.txt". The bare names "." and ".." become "_" and "__". A null name is
     * returned as null.
     */
    private static String toLocalFileName(String name) {
        if (name == null) {
            return name;
        }
        String fileName = new File(name).getName();
        if (".".equals(fileName) || "..".equals(fileName)) {
            fileName = fileName.replace('.', '_');
        }
        return fileName;
    }

    /**
     * Each of these four queries forwards the type to FileJobTable and returns its list unchanged.
     */
    private static ArrayList<FileJobItem> getLoadingFileJob(Context context,
            String type) {
        ArrayList<FileJobItem> list = FileJobTable.queryAllDownloadingFileJob(
                context, type);
        return list;
    }

    private static ArrayList<FileJobItem> getWaitingFileJob(Context context, String type) {
        ArrayList<FileJobItem> list = FileJobTable.queryAllWaitingFileJob(
                context, type);
        return list;
    }

    private static ArrayList<FileJobItem> getUnLoadingFileJob(Context context,
            String type) {
        ArrayList<FileJobItem> list = FileJobTable.queryAllUnLoadingFileJob(
                context, type);
        return list;
    }

    private static ArrayList<FileJobItem> getCompletedFileJob(Context context,
            String type) {
        ArrayList<FileJobItem> list = FileJobTable.queryAllCompletedFileJob(
                context, type);
        return list;
    }

    /**
     * Inserts only when the item is non-null, has a non-empty job key and no row with that key and
     * type exists yet. The status is set to 1 on the item before the insert. The result is true
     * only when insertFileJob returns something other than -1, so a duplicate key returns false
     * without writing.
     */
    private static boolean insertFileJobTable(Context context,
            FileJobItem mFileJobItem, String type) {
        boolean result = false;
        if (null != mFileJobItem
                && !TextUtils.isEmpty(mFileJobItem.getJobKey())) {
            if (!FileJobTable.isAdded(context, mFileJobItem.getJobKey(), type)) {
                // 如果数据库中不存在此条记录，则进行下一步操作
            	mFileJobItem.setStatus(1);
                if (FileJobTable.insertFileJob(context, mFileJobItem) != -1) {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Returns true only when a row with the job key exists for the type and updateFileJob reports
     * a non-zero result. An absent row returns false without calling update.
     */
    private static boolean updateFileJobTable(Context context,
            FileJobItem mFileJobItem, String type) {
        if (FileJobTable.isAdded(context, mFileJobItem.getJobKey(), type)) {
            // 如果数据库中存在此条记录，则进行下一步操作
            if (FileJobTable.updateFileJob(context, mFileJobItem) != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Mirrors updateFileJobTable: the existence check comes first, and success requires a non-zero
     * result from deleteFileJob.
     */
    private static boolean deleteFileJobTable(Context context,
            FileJobItem mFileJobItem, String type) {
        if (FileJobTable.isAdded(context, mFileJobItem.getJobKey(), type)) {
            // 如果数据库中存在此条记录，则进行下一步操作
            if (FileJobTable.deleteFileJob(context, mFileJobItem) != 0) {
                return true;
            }
        }
        return false;
    }

}
