/*
 * Persists and queries upload and download job rows for the logged-in user through the supplied
 * DAO, and builds the request parameter maps and job records those jobs need. Every query filters
 * on job type, status and the current UID, so results change when the login changes. The download
 * and upload query sets mirror each other and differ only in the job-type value. The hint and show
 * methods read those queries and then flip shared preference flags and post one bus event, so
 * screens can hide or show transfer indicators. A byte-rate formatter and a local-file-name
 * sanitiser support the job records and the display.
 */
package com.letv.cloud.disk.updownloadfile;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.letv.cloud.disk.DiskApplication;
import com.letv.cloud.disk.database.FileItem;
import com.letv.cloud.disk.download.DownloadUtil;
import com.letv.cloud.disk.uitls.LoginUtils;
import com.letv.cloud.disk.uitls.SharedPreferencesHelper;
import com.letv.cloud.disk.uitls.Tools;
import com.letv.cloud.disk.updownloadfile.dao.UpDownloadFileDao;
import com.letv.cloud.disk.updownloadfile.dao.UpDownloadFileItem;
import com.letv.cloud.disk.upload.tool.FileID;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// Job type "0" is a download, "1" an upload.
// Job status 1 is waiting, 2 running, 3 finished, 5 and above stopped.
public class UpDownloadDatabaseUtils
{
    /**
     * Plain counters that only the accessors below read and write; no method in this class updates
     * them from the database.
     */
    private static int upFileNum = 0;
    private static int downFileNum = 0;

    /**
     * Binary units, so a KB here is 1024 bytes. The largest derived value, oneGB * oneKB (2^40),
     * still fits in a long.
     */
    private static final long oneKB = 1024;
    private static final long oneMB = oneKB * oneKB;
    private static final long oneGB = oneKB * oneKB * oneKB;

    public static int getUpFileNum()
    {
        return upFileNum;
    }

    public static void setUpFileNum(int upFileNum)
    {
        UpDownloadDatabaseUtils.upFileNum = upFileNum;
    }

    public static int getDownFileNum()
    {
        return downFileNum;
    }

    public static void setDownFileNum(int downFileNum)
    {
        UpDownloadDatabaseUtils.downFileNum = downFileNum;
    }

    /**
     * Hands back whatever the DAO insertOrReplace call returns.
     */
    public static long insertOrReplaceItem(UpDownloadFileDao upDownloadFileDao, UpDownloadFileItem upDownloadFileItem)
    {
        return upDownloadFileDao.insertOrReplace(upDownloadFileItem);
    }

    public static void updateItem(UpDownloadFileDao upDownloadFileDao, UpDownloadFileItem upDownloadFileItem)
    {
        upDownloadFileDao.update(upDownloadFileItem);
    }

    public static void deleteItem(UpDownloadFileDao upDownloadFileDao, UpDownloadFileItem upDownloadFileItem)
    {
        upDownloadFileDao.delete(upDownloadFileItem);
    }

    /**
     * Builds the full download list as two separate queries rather than one sort. Unfinished jobs
     * come first and finished ones after, each group oldest first by timestamp. Jobs of other
     * users are left out.
     */
    public static ArrayList<UpDownloadFileItem> initDownloadData(UpDownloadFileDao upDownloadFileDao)
    {
        // 查询所有下载数据
        ArrayList<UpDownloadFileItem> mAllDownloadJob = new ArrayList<UpDownloadFileItem>();

        // The where clause ANDs all three conditions, so a row must be a download, not finished,
        // and owned by the current UID.
        List<UpDownloadFileItem> unitems = upDownloadFileDao.queryBuilder()
                .where(UpDownloadFileDao.Properties.Jobtype.eq("0"), UpDownloadFileDao.Properties.Status.notEq(3), UpDownloadFileDao.Properties.Userkey.eq(
                        LoginUtils.getInstance().getUID()))
                .orderAsc(UpDownloadFileDao.Properties.Timestamp).list();

        List<UpDownloadFileItem> coitems = upDownloadFileDao.queryBuilder()
                .where(UpDownloadFileDao.Properties.Jobtype.eq("0"), UpDownloadFileDao.Properties.Status.eq(3), UpDownloadFileDao.Properties.Userkey.eq(
                        LoginUtils.getInstance().getUID())).orderAsc(UpDownloadFileDao.Properties.Timestamp).list();

        // Order of these two addAll calls is what puts unfinished jobs ahead of finished ones in
        // the result.
        mAllDownloadJob.addAll(unitems);
        mAllDownloadJob.addAll(coitems);

        return mAllDownloadJob;
    }

    public static List<UpDownloadFileItem> getUnCompletedDownloadFileJob(UpDownloadFileDao upDownloadFileDao)
    {
        List<UpDownloadFileItem> unitems = upDownloadFileDao.queryBuilder()
                .where(UpDownloadFileDao.Properties.Jobtype.eq(
                        "0"), UpDownloadFileDao.Properties.Status.notEq(3), UpDownloadFileDao.Properties.Userkey.eq(LoginUtils.getInstance().getUID()))
                .orderAsc(UpDownloadFileDao.Properties.Timestamp).list();
        return unitems;
    }

    /**
     * Unlike the uncompleted query, these single-status queries set no ordering, so result order
     * is whatever the database returns.
     */
    public static List<UpDownloadFileItem> getDownloadingFileJob(UpDownloadFileDao upDownloadFileDao)
    {
        List<UpDownloadFileItem> items = upDownloadFileDao.queryBuilder()
                .where(UpDownloadFileDao.Properties.Jobtype.eq("0"), UpDownloadFileDao.Properties.Status.eq(2), UpDownloadFileDao.Properties.Userkey
                        .eq(LoginUtils.getInstance().getUID())).list();
        return items;
    }

    public static List<UpDownloadFileItem> getWaitingDownloadFileJob(UpDownloadFileDao upDownloadFileDao)
    {
        List<UpDownloadFileItem> items = upDownloadFileDao.queryBuilder()
                .where(UpDownloadFileDao.Properties.Jobtype.eq("0"), UpDownloadFileDao.Properties.Status.eq(1), UpDownloadFileDao.Properties.Userkey
                        .eq(LoginUtils.getInstance().getUID())).list();
        return items;
    }

    /**
     * Uses ge(5), so every stopped variant at 5 or above matches, while status 4 matches neither
     * this nor the waiting, running or finished queries.
     */
    public static List<UpDownloadFileItem> getUnDownloadingFileJob(UpDownloadFileDao upDownloadFileDao)
    {
        List<UpDownloadFileItem> items = upDownloadFileDao.queryBuilder()
                .where(UpDownloadFileDao.Properties.Jobtype.eq("0"), UpDownloadFileDao.Properties.Status.ge(5), UpDownloadFileDao.Properties.Userkey
                        .eq(LoginUtils.getInstance().getUID())).list();
        return items;
    }

    public static List<UpDownloadFileItem> getCompletedDownloadFileJob(UpDownloadFileDao upDownloadFileDao)
    {
        List<UpDownloadFileItem> items = upDownloadFileDao.queryBuilder()
                .where(UpDownloadFileDao.Properties.Jobtype.eq("0"), UpDownloadFileDao.Properties.Status.eq(3), UpDownloadFileDao.Properties.Userkey
                        .eq(LoginUtils.getInstance().getUID())).list();
        return items;
    }

    /**
     * Same two-query layout as initDownloadData but with job type "1". The local list keeps the
     * download name, yet it holds upload jobs.
     */
    public static ArrayList<UpDownloadFileItem> initUploadData(UpDownloadFileDao upDownloadFileDao)
    {
        // 查询所有上传数据
        ArrayList<UpDownloadFileItem> mAllDownloadJob = new ArrayList<UpDownloadFileItem>();

        List<UpDownloadFileItem> unitems = upDownloadFileDao.queryBuilder()
                .where(UpDownloadFileDao.Properties.Jobtype.eq("1"), UpDownloadFileDao.Properties.Status.notEq(3), UpDownloadFileDao.Properties.Userkey.eq(
                        LoginUtils.getInstance().getUID()))
                .orderAsc(UpDownloadFileDao.Properties.Timestamp).list();

        List<UpDownloadFileItem> coitems = upDownloadFileDao.queryBuilder()
                .where(UpDownloadFileDao.Properties.Jobtype.eq("1"), UpDownloadFileDao.Properties.Status.eq(3), UpDownloadFileDao.Properties.Userkey.eq(
                        LoginUtils.getInstance().getUID())).orderAsc(UpDownloadFileDao.Properties.Timestamp).list();

        mAllDownloadJob.addAll(unitems);
        mAllDownloadJob.addAll(coitems);


        return mAllDownloadJob;
    }

    public static List<UpDownloadFileItem> getUnCompletedUploadFileJob(UpDownloadFileDao upDownloadFileDao)
    {
        List<UpDownloadFileItem> unitems = upDownloadFileDao.queryBuilder()
                .where(UpDownloadFileDao.Properties.Jobtype.eq(
                        "1"), UpDownloadFileDao.Properties.Status.notEq(3), UpDownloadFileDao.Properties.Userkey.eq(LoginUtils.getInstance().getUID()))
                .orderAsc(UpDownloadFileDao.Properties.Timestamp).list();
        return unitems;
    }

    public static List<UpDownloadFileItem> getUploadingFileJob(UpDownloadFileDao upDownloadFileDao)
    {
        List<UpDownloadFileItem> items = upDownloadFileDao.queryBuilder()
                .where(UpDownloadFileDao.Properties.Jobtype.eq("1"), UpDownloadFileDao.Properties.Status.eq(2), UpDownloadFileDao.Properties.Userkey
                        .eq(LoginUtils.getInstance().getUID())).list();
        return items;
    }

    public static List<UpDownloadFileItem> getWaitingUploadFileJob(UpDownloadFileDao upDownloadFileDao)
    {
        List<UpDownloadFileItem> items = upDownloadFileDao.queryBuilder()
                .where(UpDownloadFileDao.Properties.Jobtype.eq("1"), UpDownloadFileDao.Properties.Status.eq(1), UpDownloadFileDao.Properties.Userkey
                        .eq(LoginUtils.getInstance().getUID())).list();
        return items;
    }

    public static List<UpDownloadFileItem> getUnUploadingFileJob(UpDownloadFileDao upDownloadFileDao)
    {
        List<UpDownloadFileItem> items = upDownloadFileDao.queryBuilder()
                .where(UpDownloadFileDao.Properties.Jobtype.eq("1"), UpDownloadFileDao.Properties.Status.ge(5), UpDownloadFileDao.Properties.Userkey
                        .eq(LoginUtils.getInstance().getUID())).list();
        return items;
    }

    public static List<UpDownloadFileItem> getCompletedUploadFileJob(UpDownloadFileDao upDownloadFileDao)
    {
        List<UpDownloadFileItem> items = upDownloadFileDao.queryBuilder()
                .where(UpDownloadFileDao.Properties.Jobtype.eq("1"), UpDownloadFileDao.Properties.Status.eq(3), UpDownloadFileDao.Properties.Userkey
                        .eq(LoginUtils.getInstance().getUID())).list();
        return items;
    }

    /**
     * Values come straight from the login singleton and app tools. Any null they return is stored
     * as a null map value, since HashMap allows it.
     */
    public static Map<String, String> getDownloadParamMap(Context context, String fid)
    {
        Map<String, String> params = new HashMap<String, String>();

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
     * All parameters are filled inside one try block, and FileID.calc runs before the first put.
     * If reading the file at the item's path throws, the caught exception is printed and an empty
     * map is returned. A failure later in the block returns the keys put so far.
     */
    public static Map<String, String> getUploadParamMap(Context context, UpDownloadFileItem upDownloadFileItem)
    {
        Map<String, String> params = new HashMap<String, String>();
        try
        {
            // Reads the token from shared preferences, falling back to "-1" when the key is
            // absent, rather than from LoginUtils as the download map does.
            String sso_tk = SharedPreferencesHelper.getSharedPreferences().getString("mLtevSsotk", "-1");
            String channel = "lecloudopen1";
            String version_code = Tools.getAPPVersion(context);
            String pid = upDownloadFileItem.getPid();
            String platformid = "100102";
            String uploadClient = "1";
            String platform = "android";
            FileID fobj = FileID.calc(upDownloadFileItem.getPath());



            // The file name is URI-encoded and wrapped as a one-element JSON-style array string.
            // For example, the name a b.txt becomes ["a%20b.txt"].
            params.put("fname", "[\"" + Uri.encode(upDownloadFileItem.getName()) + "\"]");

            params.put("pid", pid);
            params.put("sso_tk", sso_tk);
            params.put("platformid", platformid);
            params.put("uploadClient", uploadClient);
            params.put("version_code", version_code);
            params.put("channel", channel);
            params.put("platform", platform);
            // The id and size arrays each hold one element computed from the local file, matching
            // the single name in fname.
            params.put("fsha1arr", "[\"" + fobj.getId() + "\"]");
            params.put("fsizearr", "[\"" + fobj.getSize() + "\"]");



        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return params;
    }

    /**
     * Turns a remote file entry into a new download job. It gets a fresh UUID job key and a
     * timestamp of now, which places it last among the oldest-first lists. No status is set here.
     */
    public static UpDownloadFileItem fileItemToFileJobItem(FileItem mFileItem)
    {
        UpDownloadFileItem upDownloadFileItem = new UpDownloadFileItem();
        upDownloadFileItem.setJobkey(Tools.getUUID());
        upDownloadFileItem.setJobtype("0");
        upDownloadFileItem.setName(mFileItem.getName());
        upDownloadFileItem.setRemoteurl(mFileItem.getSourceUrl());
        upDownloadFileItem.setTimestamp(System.currentTimeMillis());
        upDownloadFileItem.setSize(mFileItem.getFileSize());
        upDownloadFileItem.setType(mFileItem.getFileType());
        upDownloadFileItem.setMediatype(mFileItem.getMediaType());
        upDownloadFileItem.setId(mFileItem.getId());
        // The local target is the download directory plus a sanitised file name. A null name gives
        // the literal text "null" in the path through string concatenation.
        upDownloadFileItem.setPath(DownloadUtil.getDownloadDir() + File.separator + toLocalFileName(mFileItem.getName()));
        upDownloadFileItem.setUserkey(LoginUtils.getInstance().getUID());
        upDownloadFileItem.setPreview(mFileItem.getPreview());

        return upDownloadFileItem;
    }

    /**
     * Makes a remote name usable as a single path segment. Each '/' and platform separator becomes
     * '_'. A name that is exactly "." or ".." becomes "_" or "__", so it can never point at the
     * current or parent directory. For example, "docs/a.txt" becomes "docs_a.txt", while "a..b" is
     * left unchanged.
     */
    private static String toLocalFileName(String name)
    {
        if (name == null)
        {
            return null;
        }
        String localName = name.replace('/', '_').replace(File.separatorChar, '_');
        if (".".equals(localName) || "..".equals(localName))
        {
            localName = localName.replace('.', '_');
        }
        return localName;
    }

    /**
     * Formats a byte count as a per-second rate with at most two decimals. The pattern "0.##"
     * drops trailing zeros. For example, 500 gives "500bytes/s", 1536 gives "1.5KB/s", 1500 gives
     * "1.46KB/s" and 1048576 gives "1MB/s".
     */
    public static String getMbString(long bytesize)
    {
        DecimalFormat df = new DecimalFormat("0.##");

        double btypesizedouble = bytesize;

        Double sizefloat = 0.0;

        String s = "";

        String suffix = "KB";
        // Negative input and zero both come out as "0KB/s", through different branches.
        if (bytesize < 0)
        {
            s = "0KB/s";
        }
        else if (bytesize == 0)
        {
            sizefloat = 0.0;
            suffix = "KB";
            s = df.format(sizefloat) + suffix + "/s";
        }
        else if (bytesize < oneKB)
        {
            sizefloat = btypesizedouble;
            suffix = "bytes";
            s = df.format(sizefloat) + suffix + "/s";
        }
        else if (bytesize >= oneKB && bytesize < oneMB)
        {
            sizefloat = btypesizedouble / oneKB;
            suffix = "KB";
            s = df.format(sizefloat) + suffix + "/s";
        }
        else if (bytesize >= oneMB && bytesize < oneGB)
        {
            sizefloat = btypesizedouble / oneMB;
            suffix = "MB";
            s = df.format(sizefloat) + suffix + "/s";
        }
        else if (bytesize >= oneGB && bytesize < oneGB * oneKB)
        {
            sizefloat = btypesizedouble / oneGB;
            suffix = "GB";
            s = df.format(sizefloat) + suffix + "/s";
        }
        else
        {
            sizefloat = btypesizedouble / oneGB;
            sizefloat = sizefloat / oneKB;
            suffix = "TB";
            s = df.format(sizefloat) + suffix + "/s";
        }
        return s;
    }

    /**
     * Clears the download indicator only when no download is waiting (1) or running (2). Stopped
     * and finished jobs do not keep it on. It also clears the combined upload_down_flag, and posts
     * the event only when flags were changed.
     */
    public static void hintDownLoad()
    {
        if (UpDownloadDatabaseUtils.getWaitingDownloadFileJob(DiskApplication.getInstance().getUpDownloadFileDao()).size() <= 0 && UpDownloadDatabaseUtils.getDownloadingFileJob(DiskApplication.getInstance().getUpDownloadFileDao()).size() <= 0)
        {
            SharedPreferences.Editor edit = SharedPreferencesHelper.getEditor();
            edit.putBoolean("upload_down_flag", false);
            edit.putBoolean("download_flag", false);
            // commit() writes the preferences synchronously before the bus event is posted, so
            // listeners reading the flags see the new values.
            edit.commit();
            DiskApplication.getInstance().getBus().post("hintOrShowUpdownloadFlag");
        }
    }

    /**
     * Upload counterpart of hintDownLoad. It checks waiting and running upload jobs and clears
     * upload_flag along with the combined flag.
     */
    public static void hintUpLoad()
    {
        if (UpDownloadDatabaseUtils.getWaitingUploadFileJob(DiskApplication.getInstance().getUpDownloadFileDao()).size() <= 0 && UpDownloadDatabaseUtils.getUploadingFileJob(DiskApplication.getInstance().getUpDownloadFileDao()).size() <= 0)
        {
            SharedPreferences.Editor edit = SharedPreferencesHelper.getEditor();
            edit.putBoolean("upload_down_flag", false);
            edit.putBoolean("upload_flag", false);
            edit.commit();
            DiskApplication.getInstance().getBus().post("hintOrShowUpdownloadFlag");
        }
    }

    /**
     * Unlike the hint methods, this sets both flags to true with no database check and always
     * posts the event.
     */
    public static void showDownLoad()
    {
        SharedPreferences.Editor edit = SharedPreferencesHelper.getEditor();
        edit.putBoolean("upload_down_flag", true);
        edit.putBoolean("download_flag", true);
        edit.commit();

        DiskApplication.getInstance().getBus().post("hintOrShowUpdownloadFlag");
    }
}
