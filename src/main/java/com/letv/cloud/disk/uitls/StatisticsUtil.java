/*
 * Sends analytics and error reports to fixed server endpoints as fire-and-forget requests placed
 * on the application's shared request queue. Most methods build a parameter map from
 * LetvSign.commonParams, add their own fields, sign it, and append the result to an endpoint as a
 * query string. playErrorInfo, photoInfo and statisticsInfo instead post an unsigned form map.
 * Every method is static and keeps no state of its own, so calls may come in any order; clickInfo
 * is the only method that chains two others. Queuing is asynchronous, so each method returns
 * before its request is sent, and replies are discarded.
 */
package com.letv.cloud.disk.uitls;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.letv.cloud.disk.DiskApplication;
import com.letv.cloud.disk.constants.AppConstants;
import com.android.volley.Response;
import com.letv.cloud.disk.network.toolbox.JsonObjectPostRequest;
import com.letv.cloud.disk.network.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 *
 * 上报数据
 */
public class StatisticsUtil {

    /**
     * Event names passed as actionKey; clickInfo maps menu positions 1 to 4 onto LETV_CLOUD_CLICK,
     * LETV_CLOUD_ALBUM_CLICK, LETV_RECEIVE and LETV_BACKUP.
     */
    public static final String LETV_CLICK = "LetvClick";
    public static final String LETV_SLIDE = "LetvSlide";
    public static final String LETV_CLOUD_CLICK = "LetvCloudClick";
    public static final String LETV_CLOUD_ALBUM_CLICK = "LetvCloudAlbumClick";
    public static final String LETV_TV_GROUP_CLICK = "LetvTvGroupClick";
    public static final String LETV_MY_CLICK = "LetvMyClick";
    public static final String LETV_BACKUPS = "LetvBackups";
    public static final String LETV_INFINITE = "LetvInfinite";
    public static final String LETV_INSTALL = "LetvInstall";
    public static final String LETV_LOGIN = "LetvLogin";
    public static final String LETV_LOGIN_SINA = "LetvLoginSina";
    public static final String LETV_LOGIN_QQ = "LetvLoginQQ";
    public static final String LETV_BIG_CLICK = "0";
    public static final String LETV_BIG_SLIDE = "34";
    public static final String LETV_RECEIVE = "my_receive";
    public static final String LETV_BACKUP = "my_backup";

    public static final String LETV_SINA = "Sina";
    public static final String LETV_QQ = "qq";


    /**
     * Posts a playback failure for file fid, tagged with the logged-in uid and the telephony
     * device id; the form is not signed, unlike the upload and download reports.
     */
    public static void playErrorInfo(Context context, String fid) {

        // getDeviceId on this manager needs the phone-state permission on Android; without it the
        // call can throw before anything is queued.
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        Map<String, String> map = new HashMap<String, String>();
        map.put("mkey", "MKEY_PLACEHOLDER");
        map.put("ptype", "pf");
        map.put("platform", "Android");
        map.put("uid", LoginUtils.getInstance().getUID());
        map.put("fid", fid);
        map.put("device_id", tm.getDeviceId());
        // Passing null as the error listener means a failed post is dropped without notice.
        JsonObjectPostRequest mStatisticsRequest = new JsonObjectPostRequest(AppConstants.DISK_PLAY_ERROR_URL_INFO, map, new NoResponseListener(), null);
        DiskApplication.getInstance().addToRequestQueue(mStatisticsRequest);

    }

    /**
     * Each uploadErrorInfo overload targets the same endpoint and differs only in which of fileid,
     * uploadid and fail_reason it adds. The int code is sent as its decimal text, so 404 becomes
     * "404".
     */
    public static void uploadErrorInfo(Context context, String fileid, String uploadid, int code) {
        Map<String, String> params = LetvSign.commonParams(context);
        params.put("fileid", fileid);
        params.put("uploadid", uploadid);
        params.put("fail_reason", String.valueOf(code));
        // Signing happens after every put, so the query string covers all fields; a put added
        // after this line would not reach the request, because the URL string is already built.
        String mFavIndexUrl = AppConstants.DISK_UPLOAD_ERROR_URL_INFO + "?" + LetvSign.signForParams(params, context);
        // Method code 0 with a null body means the signed parameters travel only in the URL.
        JsonObjectRequest mDeleteIndexRequest = new JsonObjectRequest(0, mFavIndexUrl, null, new NoResponseListener(), null);
        DiskApplication.getInstance().addToRequestQueue(mDeleteIndexRequest);
    }

    /**
     * Same report as the four-argument overload, but without an uploadid.
     */
    public static void uploadErrorInfo(Context context, String fileid, int code) {
        Map<String, String> params = LetvSign.commonParams(context);
        params.put("fileid", fileid);
        params.put("fail_reason", String.valueOf(code));
        String mFavIndexUrl = AppConstants.DISK_UPLOAD_ERROR_URL_INFO + "?" + LetvSign.signForParams(params, context);
        JsonObjectRequest mDeleteIndexRequest = new JsonObjectRequest(0, mFavIndexUrl, null, new NoResponseListener(), null);
        DiskApplication.getInstance().addToRequestQueue(mDeleteIndexRequest);
    }

    /**
     * Reports only the file id, with no failure code.
     */
    public static void uploadErrorInfo(Context context, String fileid) {
        Map<String, String> params = LetvSign.commonParams(context);
        params.put("fileid", fileid);
        String mFavIndexUrl = AppConstants.DISK_UPLOAD_ERROR_URL_INFO + "?" + LetvSign.signForParams(params, context);
        JsonObjectRequest mDeleteIndexRequest = new JsonObjectRequest(0, mFavIndexUrl, null, new NoResponseListener(), null);
        DiskApplication.getInstance().addToRequestQueue(mDeleteIndexRequest);
    }

    /**
     * Same pattern as uploadErrorInfo with a fail_reason, but sent to the download error endpoint.
     */
    public static void downloadErrorInfo(Context context, String fileid, int code) {
        Map<String, String> params = LetvSign.commonParams(context);
        params.put("fileid", fileid);
        params.put("fail_reason", String.valueOf(code));
        String mFavIndexUrl = AppConstants.DISK_DOWNLOAD_ERROR_URL_INFO + "?" + LetvSign.signForParams(params, context);
        JsonObjectRequest mDeleteIndexRequest = new JsonObjectRequest(0, mFavIndexUrl, null, new NoResponseListener(), null);
        DiskApplication.getInstance().addToRequestQueue(mDeleteIndexRequest);

    }

    /**
     * Posts a fixed "activUser" record carrying the current uid; the context argument is not read
     * here.
     */
    public static void photoInfo(Context context) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("mkey", "MKEY_PLACEHOLDER");
        map.put("ptype", "activUser");
        map.put("platform", "Android");
        map.put("uid", LoginUtils.getInstance().getUID());
        MLog.i("statlog", "photoInfo=====");
        JsonObjectPostRequest mStatisticsRequest = new JsonObjectPostRequest(AppConstants.DISK_PHOTO_INFO, map, new NoResponseListener(), null);
        DiskApplication.getInstance().addToRequestQueue(mStatisticsRequest);
    }

    /**
     * Collects device, build and app details for one named action and posts them as a form. Both
     * imei and real_imei come from Tools.getIMEI, and time_stamp is in milliseconds since the
     * epoch.
     */
    public static void statisticsInfo(Context context, String actionKey) {

        Map<String, String> map = new HashMap<String, String>();
        map.put("mkey", "MKEY_PLACEHOLDER");
        map.put("imei", Tools.getIMEI(context));
        map.put("channel", Tools.getChannel(context));
        map.put("firmware", Build.VERSION.SDK);
        map.put("phone_model", Build.MODEL);
        map.put("resolution", Tools.getResolution(context));
        map.put("time_stamp", String.valueOf(System.currentTimeMillis()));
        map.put("imsi", Tools.getIMSI(context));
        map.put("real_imei", Tools.getIMEI(context));
        map.put("mac", Tools.getLocalMacAddress(context));
        map.put("abi", Build.CPU_ABI);
        map.put("ic", Tools.getStatisticsIc(context));
        map.put("action_key", actionKey);
        map.put("system_version", Build.VERSION.RELEASE);
        map.put("app_version", Tools.getStatisticsAPPVersionName(context));
        map.put("app_version_code", Tools.getStatisticsAPPVersion(context));
        // The signed query string built here feeds only the log line; the request below posts the
        // map to the bare endpoint.
        String mListUrl = AppConstants.DISK_REPORT_DATA_INFO + "?" + LetvSign.signForParams(map, context);
        MLog.i("statlog", "mListreportUrl=====" + mListUrl);
        JsonObjectPostRequest mStatisticsRequest = new JsonObjectPostRequest(AppConstants.DISK_REPORT_DATA_INFO, map, new NoResponseListener(), null);
        DiskApplication.getInstance().addToRequestQueue(mStatisticsRequest);

    }

    /**
     * Sends a login record signed over the common parameters plus fixed markers, the uid, the
     * channel and a milliseconds timestamp.
     */
    public static void doLoginInfo(Context context) {
        Map<String, String> params = LetvSign.commonParams(context);
        params.put("ver", "2.0");
        params.put("p1", "5");
        params.put("p2", "50");
        params.put("uid", LoginUtils.getInstance().getUID());
        params.put("auid", Tools.getStatisticsIc(context));
        params.put("ch", Tools.getChannel(context));
        params.put("ts", String.valueOf(System.currentTimeMillis()));
        params.put("st", "0");
        // A fresh random UUID makes each URL distinct, so two calls within the same millisecond
        // still send different queries.
        params.put("r", UUID.randomUUID().toString());
        String mFavIndexUrl = AppConstants.DISK_LOGIN_DATA_INFO + "?" + LetvSign.signForParams(params, context);
        JsonObjectRequest mDeleteIndexRequest = new JsonObjectRequest(0, mFavIndexUrl, null, new NoResponseListener(), null);
        DiskApplication.getInstance().addToRequestQueue(mDeleteIndexRequest);
    }

    /**
     * Sends a device environment record; its mac field is filled from Tools.getStatisticsIc, the
     * same value other reports send as auid.
     */
    public static void doEnvInfo(Context context) {
        Map<String, String> params = LetvSign.commonParams(context);
        params.put("p1", "5");
        params.put("p2", "50");
        params.put("mac", Tools.getStatisticsIc(context));
        params.put("nt", Tools.getNetworkTypeName(context));
        params.put("os", "android");
        params.put("osv", Build.VERSION.RELEASE);
        params.put("app", Tools.getStatisticsAPPVersion(context));
        params.put("bd", Build.MODEL);
        params.put("ro", Tools.getResolution(context));
        params.put("r", UUID.randomUUID().toString());
        String mFavIndexUrl = AppConstants.DISK_ENV_DATA_INFO + "?" + LetvSign.signForParams(params, context);
        JsonObjectRequest mDeleteIndexRequest = new JsonObjectRequest(0, mFavIndexUrl, null, new NoResponseListener(), null);
        DiskApplication.getInstance().addToRequestQueue(mDeleteIndexRequest);

    }

    /**
     * Sends one action event with the given code, signed over the common parameters plus the uid,
     * the channel and a random nonce.
     */
    public static void doActionInfo(Context context, String actionKey) {
        Map<String, String> params = LetvSign.commonParams(context);
        params.put("ver", "2.0");
        params.put("p1", "5");
        params.put("p2", "50");
        params.put("acode", actionKey);
        params.put("ar", "0");
        params.put("uid", LoginUtils.getInstance().getUID());
        params.put("ch", Tools.getChannel(context));
        params.put("auid", Tools.getStatisticsIc(context));
        params.put("ilu", "0");
        params.put("r", UUID.randomUUID().toString());

        String mFavIndexUrl = AppConstants.DISK_ACTION_DATA_INFO + "?" + LetvSign.signForParams(params, context);
        JsonObjectRequest mDeleteIndexRequest = new JsonObjectRequest(0, mFavIndexUrl, null, new NoResponseListener(), null);
        DiskApplication.getInstance().addToRequestQueue(mDeleteIndexRequest);
    }

    /**
     * Sends two reports for a menu click: an action event and a statisticsInfo record named after
     * the menu position.
     */
    public static void clickInfo(Activity mActivity, int currentClickMenuItem) {
        String actionClick = "";

        // Values other than 1 to 4 leave actionClick empty, and the empty name is still reported.
        switch (currentClickMenuItem) {
            case 1:
                actionClick = LETV_CLOUD_CLICK;
                break;
            case 2:
                actionClick = LETV_CLOUD_ALBUM_CLICK;
                break;
            case 3:
                actionClick = LETV_RECEIVE;
                break;
            case 4:
                actionClick = LETV_BACKUP;
                break;
        }
        // The action code is always "0", whatever the menu item; only statisticsInfo gets the
        // mapped name. For example, item 3 sends acode "0" and then action_key "my_receive".
        doActionInfo(mActivity, "0");
        statisticsInfo(mActivity, actionClick);
    }

    // Report requests ignore the server's reply.
    static class NoResponseListener implements Response.Listener<JSONObject> {

        /**
         * The empty body throws away the decoded reply; together with the null error listeners, no
         * outcome reaches the caller.
         */
        @Override
        public void onResponse(JSONObject response) {

        }
    }
}
