/*
 * Uploads a local file to a remote store in several HTTP steps over an async client, reporting
 * every change through one reused UploadFileResponse posted on an Otto bus. Each public entry
 * point first calls a service API with parameters drawn from an UploadFileItem; a reply whose
 * errorCode is 0 supplies an upload host, app key and token, which are joined with the file's
 * computed id and size into a query URL. queryUploadUrl asks that host whether the file is already
 * stored and, if not, sends it as one chip or as a series of chips sized by the host's reply. The
 * item, the current Stage, and the last query URL, chip URL and chip params live in fields, so
 * stopUploadFile can cancel and resumeUploadFile can replay the step that was running. Every entry
 * point overwrites those fields, so a second upload started on the same worker replaces the first
 * one's resume state.
 */
package com.letv.cloud.commonlibs.updownload;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.otto.Bus;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One worker owns one UUID tag and one response object; the same response instance is mutated and
 * re-posted for every event, so bus subscribers see its latest state rather than a snapshot.
 */
public class UploadFileWorker {
    private Context context;
    /**
     * Wraps the shared AsyncHttpClient; every request and the cancel in stopUploadFile go through
     * it.
     */
    private UpDownloadFileProxy proxy;
    private Bus bus;
    /**
     * Built once with this worker's tag and never replaced, so all events from this worker carry
     * the same tag.
     */
    private UploadFileResponse uploadFileResponse;
    /**
     * Byte count the upload host reports in queryUploadUrl. onProgress compares it with the
     * library's total to decide whether to report, and startUploadFile checks it against 524288 to
     * choose the resume stage; it stays 0 until a query reply arrives.
     */
    private long totalSize = 0;
    /**
     * Bytes of chips whose requests have already succeeded, added to in onSuccess and read in
     * onProgress to turn per-chip progress into whole-file progress; volatile makes the writes
     * visible to whichever thread runs the next callback.
     */
    private volatile long hasSend;
    private long temp;
    /**
     * The item of the most recent entry point call, kept so resumeUploadFile can restart with it.
     */
    private UploadFileItem uploadFileItem;
    /**
     * The step last started; each entry point and queryUploadUrl set it before sending, and
     * resumeUploadFile switches on it.
     */
    private Stage stage;
    /**
     * Params of the latest chip request, replayed by resumeUploadFile when the stage is
     * STARTUPLOADFILE.
     */
    private RequestParams startParams;
    /**
     * URL of the latest chip request, paired with startParams.
     */
    private String startUrl;
    /**
     * Query URL built from the service reply, kept so the QUERYUPLOADURL stage can be replayed
     * without calling the service API again.
     */
    private String queryUrl;
    /**
     * Random per-worker id that getTag exposes and that each entry point stamps onto its item.
     */
    private UUID tag;

    public UploadFileWorker(Context context, AsyncHttpClient asyncHttpClient, Bus bus) {
        this.context = context;
        this.bus = bus;
        // A fresh random UUID per worker lets a subscriber tell this worker's events apart from
        // those of other workers on the same bus.
        tag = UUID.randomUUID();
        proxy = new UpDownloadFileProxy(asyncHttpClient);
        // The response is created with the same tag, so events and the item both carry it.
        uploadFileResponse = new UploadFileResponse(tag);
    }

    public UUID getTag() {
        return tag;
    }

    /**
     * Starts a general file upload by POSTing the file's path-to-name mapping and client details
     * to the item's URL, then continues in queryUploadUrl when the reply succeeds.
     */
    public void uploadFile(final UploadFileItem item) {
        Utils.asserts(!TextUtils.isEmpty(item.getFilePath()), "filePath in UploadFileItem for uploadFile must not be empty");
        Utils.asserts(!TextUtils.isEmpty(item.getFileName()), "fileName in UploadFileItem for uploadFile must not be empty");
        // getName wraps the pair as a one-entry JSON object keyed by path, for example path
        // a/b.jpg and name b.jpg give {"a/b.jpg":"b.jpg"}, which Uri.encode then percent-encodes;
        // the reply's list is later looked up by that same path.
        String fname = Uri.encode(getName(item.getFilePath(), item.getFileName()));
        String pid = item.getPid();
        String sso_tk = item.getSsoTk();
        String platformid = item.getPlatformid();
        String uploadClient = item.getUploadClient();
        String version_code = item.getVersionName();
        String channel = item.getChannel();
        String platform = item.getPlatform();
        String url = item.getUrl();

        Utils.asserts(!TextUtils.isEmpty(url), "url in UploadFileItem for uploadFile must not be empty");
        Utils.asserts(!TextUtils.isEmpty(sso_tk), "sso_tk in UploadFileItem for uploadFile must not be empty");
        Utils.asserts(!TextUtils.isEmpty(platformid), "platformid in UploadFileItem for uploadFile must not be empty");
        Utils.asserts(!TextUtils.isEmpty(platform), "platform in UploadFileItem for uploadFile must not be empty");


        // Only url, sso_tk, platformid and platform are checked; pid, uploadClient, version_code
        // and channel are passed through as the item returns them.
        Map<String, String> map = new HashMap<>();
        map.put("fname", fname);
        map.put("pid", pid);
        map.put("sso_tk", sso_tk);
        map.put("platformid", platformid);
        map.put("uploadClient", uploadClient);
        map.put("version_code", version_code);
        map.put("channel", channel);
        map.put("platform", platform);
        // The item is stored and tagged, and the stage set, before the request goes out, so a stop
        // during this request resumes by repeating this whole call.
        uploadFileItem = item;
        uploadFileItem.setTag(uploadFileResponse.getTag());
        stage = Stage.UPLOADFILE;
        proxy.post(context, url, new RequestParams(map), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // optInt yields 0 when errorCode is absent, so a reply with no errorCode takes the
                // success branch.
                int mErrorCode = response.optInt("errorCode");
                if (mErrorCode == 0) {
                    JSONObject data = response.optJSONObject("data");
                    // When data or list is missing the callback ends here and nothing is posted to
                    // the bus.
                    if (data != null) {
                        String uploadurl = data.optString("uploadurl");
                        String appkey = data.optString("appkey");
                        JSONObject listData = data.optJSONObject("list");
                        if (listData != null) {
                            // The list object is keyed by the same file path used as the key in
                            // getName.
                            JSONObject uplaodData = listData.optJSONObject(item.getFilePath());
                            String fid = uplaodData.optString("fid");
                            String uploadToken = uplaodData.optString("uploadToken");
                            try {
                                // FileID.calc reads the local file to produce the name, id and
                                // size placed in the query URL; its three checked exceptions are
                                // each turned into a failed event below.
                                FileID fobj = FileID.calc(item.getFilePath());
                                StringBuilder addr = new StringBuilder();
                                // A trailing slash is dropped so the query string attaches
                                // directly to the path; for example a host value ending in up/
                                // becomes up before ?appkey= is added.
                                if (uploadurl.substring(uploadurl.length() - 1).equals("/")) {
                                    addr.append(uploadurl.substring(0, uploadurl.length() - 1));
                                } else {
                                    addr.append(uploadurl);
                                }
                                addr.append("?appkey=" + appkey);
                                addr.append("&token=" + uploadToken);
                                addr.append("&filename=" + fobj.getName());
                                addr.append("&fileid=" + fobj.getId());
                                addr.append("&size=" + fobj.getSize());
                                // The threshold is 512 KiB (524288 bytes). Larger files ask for
                                // chip=-1 with 1048576-byte chips on one thread; smaller ones ask
                                // for a single chip.
                                if (fobj.getSize() > 1024 * 512) {
                                    addr.append("&chip=-1&chipsize=1048576&threadnum=1");
                                } else {
                                    addr.append("&chip=1");
                                }
                                // Hands control to the query step, which switches the stage to
                                // QUERYUPLOADURL.
                                queryUploadUrl(addr.toString(), item.getFilePath());
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                                uploadFileResponse.setFailed(true);
                                bus.post(uploadFileResponse);
                            } catch (NoSuchAlgorithmException e) {
                                e.printStackTrace();
                                uploadFileResponse.setFailed(true);
                                bus.post(uploadFileResponse);
                            } catch (IOException e) {
                                e.printStackTrace();
                                uploadFileResponse.setFailed(true);
                                bus.post(uploadFileResponse);
                            }
                        }
                    }
                } else {
                    // A non-zero errorCode sets the code and the server's message as toast text;
                    // the failed flag is left unchanged in this branch.
                    String message = response.optString("message");
                    uploadFileResponse.setErrorCode(mErrorCode);
                    uploadFileResponse.setToastMessage(message);
                    bus.post(uploadFileResponse);
                }

            }

            // Transport or parse failure of the service call; only the failed flag is set before
            // posting.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                uploadFileResponse.setFailed(true);
                bus.post(uploadFileResponse);
            }
        });
    }

    /**
     * Starts an upload of a contacts file with a GET to the item's URL; the reply carries the
     * upload details directly in data, with no per-path list, and then flows into queryUploadUrl
     * exactly as in uploadFile.
     */
    public void uploadContacts(final UploadFileItem item) {
        String sso_tk = item.getSsoTk();
        String fname = item.getFilePath();
        String dname = item.getDname();
        String uniqid = item.getUniqid();
        String ua = item.getUa();
        int num = item.getSchedule_num();
        String url = item.getUrl();
        Utils.asserts(!TextUtils.isEmpty(url), "url in UploadFileItem for uploadContacts must not be empty");
        Utils.asserts(!TextUtils.isEmpty(sso_tk), "sso_tk in UploadFileItem for uploadContacts must not be empty");
        Utils.asserts(!TextUtils.isEmpty(fname), "fname in UploadFileItem for uploadContacts must not be empty");
        Utils.asserts(!TextUtils.isEmpty(dname), "dname in UploadFileItem for uploadContacts must not be empty");
        Utils.asserts(!TextUtils.isEmpty(uniqid), "uniqid in UploadFileItem for uploadContacts must not be empty");
        Utils.asserts(!TextUtils.isEmpty(ua), "ua in UploadFileItem for uploadContacts must not be empty");
        // The count must be positive; it is sent under the key link_num.
        Utils.asserts(num > 0, "link_num in UploadFileItem for uploadContacts must not be empty");

        Map<String, String> map = new HashMap<>();
        map.put("sso_tk", sso_tk);
        map.put("fname", fname);
        map.put("dname", dname);
        map.put("uniqid", uniqid);
        map.put("ua", ua);
        map.put("link_num", String.valueOf(num));

        // Stored, tagged and staged before sending so resumeUploadFile can repeat this call.
        uploadFileItem = item;
        uploadFileItem.setTag(uploadFileResponse.getTag());
        stage = Stage.UPLOADCONTACTS;
        proxy.get(context, url, new RequestParams(map), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // errorCode 0, or a missing errorCode, counts as success.
                int mErrorCode = response.optInt("errorCode");
                if (mErrorCode == 0) {
                    JSONObject data = response.optJSONObject("data");
                    if (data != null) {
                        String fid = data.optString("fid");
                        String uploadToken = data.optString("uploadToken");
                        // This reply spells the host key uploadUrl with a capital U, unlike the
                        // lowercase uploadurl read in uploadFile.
                        String uploadUrl = data.optString("uploadUrl");
                        String appkey = data.optString("appkey");
                        try {
                            // The file hashed is the item's file path, which is also the value
                            // sent as fname above.
                            FileID fobj = FileID.calc(item.getFilePath());
                            StringBuilder addr = new StringBuilder();
                            // Same trailing-slash trim and query building as in uploadFile,
                            // including the 524288-byte threshold for chipped uploads.
                            if (uploadUrl.substring(uploadUrl.length() - 1).equals("/")) {
                                addr.append(uploadUrl.substring(0, uploadUrl.length() - 1));
                            } else {
                                addr.append(uploadUrl);
                            }
                            addr.append("?appkey=" + appkey);
                            addr.append("&token=" + uploadToken);
                            addr.append("&filename=" + fobj.getName());
                            addr.append("&fileid=" + fobj.getId());
                            addr.append("&size=" + fobj.getSize());
                            if (fobj.getSize() > 1024 * 512) {
                                addr.append("&chip=-1&chipsize=1048576&threadnum=1");
                            } else {
                                addr.append("&chip=1");
                            }
                            queryUploadUrl(addr.toString(), item.getFilePath());
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            uploadFileResponse.setFailed(true);
                            bus.post(uploadFileResponse);
                        } catch (NoSuchAlgorithmException e) {
                            e.printStackTrace();
                            uploadFileResponse.setFailed(true);
                            bus.post(uploadFileResponse);
                        } catch (IOException e) {
                            e.printStackTrace();
                            uploadFileResponse.setFailed(true);
                            bus.post(uploadFileResponse);
                        }
                    }
                } else {
                    // Server-side rejection: code and message are posted, failed is not set.
                    String message = response.optString("message");
                    uploadFileResponse.setErrorCode(mErrorCode);
                    uploadFileResponse.setToastMessage(message);
                    bus.post(uploadFileResponse);
                }

            }

            // Network-level failure of the contacts request.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                uploadFileResponse.setFailed(true);
                bus.post(uploadFileResponse);
            }
        });
    }

    /**
     * Starts an upload of a calendar file; identical in flow to uploadContacts except that the
     * item's count is sent as schedule_num and its value is not checked.
     */
    public void uploadCalendar(final UploadFileItem item) {
        String sso_tk = item.getSsoTk();
        String fname = item.getFilePath();
        String dname = item.getDname();
        String uniqid = item.getUniqid();
        String ua = item.getUa();
        int num = item.getSchedule_num();
        String url = item.getUrl();
        Utils.asserts(!TextUtils.isEmpty(url), "url in UploadFileItem for uploadCalendar must not be empty");
        Utils.asserts(!TextUtils.isEmpty(sso_tk), "sso_tk in UploadFileItem for uploadCalendar must not be empty");
        Utils.asserts(!TextUtils.isEmpty(fname), "fname in UploadFileItem for uploadCalendar must not be empty");
        Utils.asserts(!TextUtils.isEmpty(dname), "dname in UploadFileItem for uploadCalendar must not be empty");
        Utils.asserts(!TextUtils.isEmpty(uniqid), "uniqid in UploadFileItem for uploadCalendar must not be empty");
        Utils.asserts(!TextUtils.isEmpty(ua), "ua in UploadFileItem for uploadCalendar must not be empty");

        Map<String, String> map = new HashMap<>();
        map.put("sso_tk", sso_tk);
        map.put("fname", fname);
        map.put("dname", dname);
        map.put("uniqid", uniqid);
        map.put("ua", ua);
        // The count is sent as text; any int, including 0 or negative, is accepted here.
        map.put("schedule_num", String.valueOf(num));

        uploadFileItem = item;
        uploadFileItem.setTag(uploadFileResponse.getTag());
        // Staged before sending so a pause replays this call through resumeUploadFile.
        stage = Stage.UPLOADCALENDAR;
        proxy.get(context, url, new RequestParams(map), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                int mErrorCode = response.optInt("errorCode");
                if (mErrorCode == 0) {
                    JSONObject data = response.optJSONObject("data");
                    // When data is absent nothing further happens and no event is posted.
                    if (data != null) {
                        String fid = data.optString("fid");
                        String uploadToken = data.optString("uploadToken");
                        String uploadUrl = data.optString("uploadUrl");
                        String appkey = data.optString("appkey");
                        try {
                            FileID fobj = FileID.calc(item.getFilePath());
                            StringBuilder addr = new StringBuilder();
                            // Trims a final slash before appending the query string, as in the
                            // other entry points.
                            if (uploadUrl.substring(uploadUrl.length() - 1).equals("/")) {
                                addr.append(uploadUrl.substring(0, uploadUrl.length() - 1));
                            } else {
                                addr.append(uploadUrl);
                            }
                            addr.append("?appkey=" + appkey);
                            addr.append("&token=" + uploadToken);
                            addr.append("&filename=" + fobj.getName());
                            addr.append("&fileid=" + fobj.getId());
                            addr.append("&size=" + fobj.getSize());
                            // Over 524288 bytes asks the host for 1048576-byte chips on one
                            // thread, otherwise for one chip.
                            if (fobj.getSize() > 1024 * 512) {
                                addr.append("&chip=-1&chipsize=1048576&threadnum=1");
                            } else {
                                addr.append("&chip=1");
                            }
                            queryUploadUrl(addr.toString(), item.getFilePath());
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            uploadFileResponse.setFailed(true);
                            bus.post(uploadFileResponse);
                        } catch (NoSuchAlgorithmException e) {
                            e.printStackTrace();
                            uploadFileResponse.setFailed(true);
                            bus.post(uploadFileResponse);
                        } catch (IOException e) {
                            e.printStackTrace();
                            uploadFileResponse.setFailed(true);
                            bus.post(uploadFileResponse);
                        }
                    }
                } else {
                    // A non-zero errorCode posts the server's code and message.
                    String message = response.optString("message");
                    uploadFileResponse.setErrorCode(mErrorCode);
                    uploadFileResponse.setToastMessage(message);
                    bus.post(uploadFileResponse);
                }

            }

            // Transport failure of the calendar request.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                uploadFileResponse.setFailed(true);
                bus.post(uploadFileResponse);
            }
        });
    }

    /**
     * Starts a photo upload in two requests: this one asks the item's URL whether the server
     * already knows the file by its computed id; only error code 300001 leads on to
     * startUploadPhoto, which performs the actual upload.
     */
    public void uploadPhoto(final UploadFileItem item) {
        String sso_tk = item.getSsoTk();
        String fname = item.getFilePath();
        final boolean preview = item.isPreview();
        final int phoneUA = item.getPhotoUA();
        final String versionName = item.getVersionName();
        String url = item.getUrl();
        // This value is not used in this method but is asserted here because startUploadPhoto
        // needs it later.
        String hotoUrl = item.getPhotoUrl();

        Utils.asserts(!TextUtils.isEmpty(url), "url in UploadFileItem for uploadPhoto must not be empty");
        Utils.asserts(!TextUtils.isEmpty(hotoUrl), "hotoUrl in UploadFileItem for uploadPhoto must not be empty");
        Utils.asserts(!TextUtils.isEmpty(sso_tk), "sso_tk in UploadFileItem for uploadPhoto must not be empty");
        Utils.asserts(!TextUtils.isEmpty(fname), "fname in UploadFileItem for uploadPhoto must not be empty");

        try {
            // The file is read and hashed before any request, so a missing or unreadable file
            // fails at once, through the catches at the end of this method, without contacting the
            // server.
            FileID fobj = FileID.calc(fname);
            Map<String, String> map = new HashMap<>();
            map.put("token", sso_tk);
            // The file's id from FileID is sent as sign so the server can match an existing copy.
            map.put("sign", fobj.getId());
            map.put("preview", "true");
            map.put("ua", String.valueOf(phoneUA));
            map.put("v", versionName);
            uploadFileItem = item;
            uploadFileItem.setTag(uploadFileResponse.getTag());
            // Resuming from this stage repeats the whole check, including hashing the file again.
            stage = Stage.QUERYUPLOADPHOTO;
            proxy.get(context, url, new RequestParams(map), new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    int mErrorCode = response.optInt("errorCode");
                    // Code 300001 moves on to the second request; code 0 marks the upload as
                    // passed without sending any bytes; any other code is posted with its message.
                    if (mErrorCode == 300001) {
                        startUploadPhoto(item);
                    } else if (mErrorCode == 0) {
                        // Both statuses are set on the same object before a single post, followed
                        // by the passUpload flag.
                        uploadFileResponse.setUploadFileStatus(UpDownloadFileStatus.ONSUCCESS);
                        uploadFileResponse.setUploadFileStatus(UpDownloadFileStatus.ONFINISH);
                        uploadFileResponse.setPassUpload(true);
                        bus.post(uploadFileResponse);
                    } else {
                        // Other codes carry the server message as toast text.
                        String message = response.optString("message");
                        uploadFileResponse.setErrorCode(mErrorCode);
                        uploadFileResponse.setToastMessage(message);
                        bus.post(uploadFileResponse);
                    }

                }

                // Network failure of the check request.
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    uploadFileResponse.setFailed(true);
                    bus.post(uploadFileResponse);
                }
            });
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            uploadFileResponse.setFailed(true);
            bus.post(uploadFileResponse);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            uploadFileResponse.setFailed(true);
            bus.post(uploadFileResponse);
        } catch (IOException e) {
            e.printStackTrace();
            uploadFileResponse.setFailed(true);
            bus.post(uploadFileResponse);
        }

    }

    /**
     * Starts an upload of an application package by POSTing its metadata to the item's URL; a
     * successful reply supplies app key, host and token and the flow continues in queryUploadUrl.
     */
    public void uploadAPP(final UploadFileItem item) {
        String url = item.getUrl();
        String fileName = item.getFileName();
        String ssoTk = item.getSsoTk();
        String versionName = item.getVersionName();
        String channel = item.getChannel();
        String platform = item.getPlatform();
        String dname = item.getDname();
        // The time and type are numbers turned into text before being sent.
        String time = String.valueOf(item.getTime());
        String sign = item.getSign();
        String client_ip = item.getClient_ip();
        String imei = item.getImei();
        String type = String.valueOf(item.getType());
        String packages = item.getPackages();
        String apk_v = item.getApk_v();
        String apk_name = item.getApk_name();
        String icon = item.getIcon();

        Utils.asserts(!TextUtils.isEmpty(url), "url in UploadFileItem for uploadAPP must not be empty");
        Utils.asserts(!TextUtils.isEmpty(fileName), "fileName in UploadFileItem for uploadAPP must not be empty");
        Utils.asserts(!TextUtils.isEmpty(ssoTk), "ssoTk in UploadFileItem for uploadAPP must not be empty");
        Utils.asserts(!TextUtils.isEmpty(apk_v), "apk_v in UploadFileItem for uploadAPP must not be empty");
        Utils.asserts(!TextUtils.isEmpty(apk_name), "apk_name in UploadFileItem for uploadAPP must not be empty");
        Utils.asserts(!TextUtils.isEmpty(packages), "packages in UploadFileItem for uploadAPP must not be empty");
        Utils.asserts(!TextUtils.isEmpty(type), "type in UploadFileItem for uploadAPP must not be empty");
        Utils.asserts(!TextUtils.isEmpty(dname), "dname in UploadFileItem for uploadAPP must not be empty");
        Utils.asserts(!TextUtils.isEmpty(imei), "imei in UploadFileItem for uploadAPP must not be empty");
        Utils.asserts(!TextUtils.isEmpty(platform), "platform in UploadFileItem for uploadAPP must not be empty");
        Utils.asserts(!TextUtils.isEmpty(sign), "sign in UploadFileItem for uploadAPP must not be empty");
        Utils.asserts(!TextUtils.isEmpty(time), "time in UploadFileItem for uploadAPP must not be empty");


        Map<String, String> map = new HashMap<>();
        map.put("sso_tk", ssoTk);
        map.put("t", time);
        map.put("sign", sign);
        map.put("version_code", versionName);
        map.put("channel", channel);
        map.put("platform", platform);
        map.put("client_ip", client_ip);
        map.put("imei", imei);
        // The item's dname is sent under the key model.
        map.put("model", dname);
        map.put("type", type);
        map.put("package", packages);
        map.put("apk_name", apk_name);
        // The package is sent by name here, while the bytes later uploaded are read from the
        // item's file path.
        map.put("file_name", fileName);
        map.put("apk_v", apk_v);
        map.put("icon", icon);
        // Item, tag and stage are set before the request so resumeUploadFile can repeat this call.
        uploadFileItem = item;
        uploadFileItem.setTag(uploadFileResponse.getTag());
        stage = Stage.UPLOADAPP;
        proxy.post(context, url, new RequestParams(map), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                int mErrorCode = response.optInt("errorCode");
                // As elsewhere, a missing errorCode reads as 0 and is treated as success.
                if (mErrorCode == 0) {
                    JSONObject data = response.optJSONObject("data");
                    if (data != null) {
                        String appKey = data.optString("appkey");
                        // This reply uses lowercase uploadurl, like uploadFile and unlike the
                        // contacts and calendar replies.
                        String uploadUrl = data.optString("uploadurl");
                        String uploadToken = data.optString("uploadToken");
                        try {
                            // The file path is not among the checked fields; a missing or
                            // unreadable file ends in a failed event through the catches below.
                            FileID fobj = FileID.calc(item.getFilePath());
                            StringBuilder addr = new StringBuilder();
                            // Removes one trailing slash so the appended ?appkey= follows the path
                            // directly.
                            if (uploadUrl.substring(uploadUrl.length() - 1).equals("/")) {
                                addr.append(uploadUrl.substring(0, uploadUrl.length() - 1));
                            } else {
                                addr.append(uploadUrl);
                            }
                            addr.append("?appkey=" + appKey);
                            addr.append("&token=" + uploadToken);
                            addr.append("&filename=" + fobj.getName());
                            addr.append("&fileid=" + fobj.getId());
                            addr.append("&size=" + fobj.getSize());
                            // Files above 524288 bytes request chips of 1048576 bytes on one
                            // thread; others a single chip.
                            if (fobj.getSize() > 1024 * 512) {
                                addr.append("&chip=-1&chipsize=1048576&threadnum=1");
                            } else {
                                addr.append("&chip=1");
                            }
                            queryUploadUrl(addr.toString(), item.getFilePath());
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            uploadFileResponse.setFailed(true);
                            bus.post(uploadFileResponse);
                        } catch (NoSuchAlgorithmException e) {
                            e.printStackTrace();
                            uploadFileResponse.setFailed(true);
                            bus.post(uploadFileResponse);
                        } catch (IOException e) {
                            e.printStackTrace();
                            uploadFileResponse.setFailed(true);
                            bus.post(uploadFileResponse);
                        }
                    }
                } else {
                    // The server's code and message are posted without setting failed.
                    String message = response.optString("message");
                    uploadFileResponse.setErrorCode(mErrorCode);
                    uploadFileResponse.setToastMessage(message);
                    bus.post(uploadFileResponse);
                }

            }

            // Network failure of the package metadata request.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                uploadFileResponse.setFailed(true);
                bus.post(uploadFileResponse);
            }
        });
    }

    /**
     * Builds the one-entry JSON object used as fname in uploadFile; if put throws, the empty
     * object's text {} is returned instead.
     */
    private String getName(String filePath, String fileName) {
        JSONObject jsonArray = new JSONObject();
        try {
            jsonArray.put(filePath, fileName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonArray.toString();
    }

    /**
     * Asks the upload host about the file using the URL built from a service reply, then either
     * finishes at once or splits the file into chip requests; the URL is kept for
     * resumeUploadFile.
     */
    private void queryUploadUrl(final String url, final String filePath) {
        queryUrl = url;
        stage = Stage.QUERYUPLOADURL;
        proxy.get(context, url, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // The upload host answers with a code field, where 2000 means success, unlike the
                // errorCode field of the service APIs.
                int mErrorCode = response.optInt("code");
                if (mErrorCode == 2000) {
                    JSONObject result = response.optJSONObject("result");
                    // upload equal to 1 means the host needs no bytes, so the response is marked
                    // successful, finished and passed.
                    if (result.optInt("upload") == 1) {
                        uploadFileResponse.setUploadFileStatus(UpDownloadFileStatus.ONSUCCESS);
                        uploadFileResponse.setUploadFileStatus(UpDownloadFileStatus.ONFINISH);
                        uploadFileResponse.setPassUpload(true);
                        bus.post(uploadFileResponse);
                    } else {
                        // Both sizes come back as text and are parsed as numbers below.
                        String chipSize = result.optString("chipSize");
                        String totalSize = result.optString("totalSize");

                        String uploadUrl = result.optString("uploadUrl");

                        // Storing the total here is what lets onProgress match the library's
                        // totals and startUploadFile pick its stage.
                        UploadFileWorker.this.totalSize = Long.parseLong(totalSize);
                        // Up to 524288 bytes the file goes as one chip, matching the threshold
                        // used when the query URL was built.
                        if (Long.parseLong(totalSize) <= 1024 * 512) {
                            sendOneChipFile(filePath, totalSize, uploadUrl);
                        } else {
                            // Rounds up so a partial last chip is counted; for example 2500000
                            // total bytes and 1048576-byte chips give ceil(2.38) = 3 chips.
                            int chipnums = (int) Math.ceil(Double.parseDouble(totalSize) / Double.parseDouble(chipSize));
                            // Chip requests are issued one after another without waiting for
                            // earlier ones to finish, and each call overwrites startUrl and
                            // startParams, so only the last chip's request is kept for replay.
                            for (int i = 1; i <= chipnums; i++) {
                                sendMoreChipsFile(uploadUrl, filePath, Long.parseLong(chipSize), Long.parseLong(totalSize), i);
                            }
                        }
                    }
                } else {
                    // A code other than 2000 is posted as the error code without setting failed.
                    uploadFileResponse.setErrorCode(mErrorCode);
                    bus.post(uploadFileResponse);
                }
            }

            // Transport failure of the query request.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                uploadFileResponse.setFailed(true);
                bus.post(uploadFileResponse);
            }
        });
    }

    /**
     * Sends one chip's bytes to the given URL and maps every library callback to a status on the
     * shared response; called once for a single-chip file or once per chip.
     */
    public void startUploadFile(String url, final RequestParams params) {
        startParams = params;
        startUrl = url;
        // The stage becomes STARTUPLOADFILE only for files of at most 524288 bytes; for chipped
        // files it stays at QUERYUPLOADURL, so a resume re-queries the host instead of resending
        // one chip.
        if (totalSize <= 1024 * 512)
            stage = Stage.STARTUPLOADFILE;
        proxy.post(context, url, params, new AsyncHttpResponseHandler() {
            // Bytes written by this request alone; each chip has its own handler, hence its own
            // counter.
            private long sent;

            @Override
            public void onStart() {
                super.onStart();
                uploadFileResponse.setUploadFileStatus(UpDownloadFileStatus.ONSTART);
                bus.post(uploadFileResponse);
            }

            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                super.onProgress(bytesWritten, totalSize);
                // Progress is posted only when the library's total equals the host-reported total;
                // other callbacks are dropped.
                if (UploadFileWorker.this.totalSize == totalSize) {
                    sent = bytesWritten;
                    // Combines finished chips with this one; for example hasSend 1048576, sent
                    // 524288 and total 2500000 give 1572864 / 2500000 * 100 = 62.9 percent.
                    double progress = (hasSend + sent) * 1.0 / totalSize * 100;
                    uploadFileResponse.setUploadFileStatus(UpDownloadFileStatus.ONPROGRESS);
                    // The stored progress only moves forward, so a lower figure from another
                    // chip's callback cannot make it go back.
                    if (progress >= uploadFileResponse.getProgress())
                        uploadFileResponse.setProgress(progress);
                    bus.post(uploadFileResponse);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The last reported byte count of this chip is folded into the running total
                // before anything is posted.
                hasSend += sent;
                uploadFileResponse.setUploadFileStatus(UpDownloadFileStatus.ONSUCCESS);
                bus.post(uploadFileResponse);
                if (responseBody != null) {
                    try {
                        // The host's reply body is read as JSON; a parse error is only printed and
                        // leaves the response as last posted.
                        JSONObject response = new JSONObject(new String(responseBody));
                        int mErrorCode = response.optInt("code");
                        // On code 2000 the host's own progress figure replaces the locally
                        // computed one.
                        if (mErrorCode == 2000) {
                            JSONObject result = response.optJSONObject("result");
                            String pro = result.optString("progress");
                            double progress = Double.parseDouble(pro);
                            uploadFileResponse.setProgress(progress);
                            uploadFileResponse.setUploadFileStatus(UpDownloadFileStatus.ONPROGRESS);
                            bus.post(uploadFileResponse);
                        } else {
                            // Any other code marks the response failed with the host's code.
                            uploadFileResponse.setFailed(true);
                            uploadFileResponse.setErrorCode(mErrorCode);
                            bus.post(uploadFileResponse);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Posted each time the library retries this chip.
            @Override
            public void onRetry(int retryNo) {
                super.onRetry(retryNo);
                uploadFileResponse.setUploadFileStatus(UpDownloadFileStatus.ONRETRY);
                bus.post(uploadFileResponse);
            }

            // A failed chip marks the whole upload failed.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                uploadFileResponse.setUploadFileStatus(UpDownloadFileStatus.ONFAILURE);
                uploadFileResponse.setFailed(true);
                bus.post(uploadFileResponse);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                uploadFileResponse.setUploadFileStatus(UpDownloadFileStatus.ONFINISH);
                bus.post(uploadFileResponse);
            }
        });
    }

    /**
     * Sends a file of at most 524288 bytes in one request covering the whole byte range; for
     * example a total of 300000 appends &chip=1&fstart=0&fstop=299999 to the host URL.
     */
    private void sendOneChipFile(String filePath, String totalSize, String uploadUrl) {
        String s = "&fstop=" + (Long.parseLong(totalSize) - 1);
        File file = new File(filePath);
        UpFileRequestParams params = new UpFileRequestParams();
        // The chip entity is given the file's length for both of its size arguments, since the one
        // chip is the whole file.
        params.setUploadFileChipEntity(new UploadFileChipEntity(filePath, file.length(), file.length()));
        startUploadFile(uploadUrl + "&chip=1&fstart=0" + s, params);
    }

    /**
     * Works out the byte range of chip number filechip, counting from 1, and sends it. For example
     * with chipsize 1048576 and totalsize 2500000, chip 3 gives nend 3145728 capped to 2500000,
     * nbegin 2097152, nsize 402848 and fstop 2499999.
     */
    private void sendMoreChipsFile(String uploadUrl, String filePath, long chipsize, long totalsize, int filechip) {
        long nend;
        // The last chip is clipped to the end of the file; earlier chips end at filechip *
        // chipsize.
        if ((filechip * chipsize) > totalsize) {
            nend = totalsize;
        } else {
            nend = filechip * chipsize;
        }
        long nbegin = chipsize * (filechip - 1);
        // Byte count of this chip, taken before nend is turned into an inclusive index below.
        int nsize = (int) (nend - nbegin);
        // fstop is the inclusive index of the chip's last byte
        nend -= 1;

        String s = "&chip=" + String.valueOf(filechip);
        String s1 = "&fstart=" + String.valueOf(nbegin);
        String s2 = "&fstop=" + String.valueOf(nend);

        UpFileRequestParams params = new UpFileRequestParams();
        // The entity gets the path, this chip's size, its number, the chip size and the total so
        // it can read just this range of the file.
        params.setUploadFileChipEntity(new UploadFileChipEntity(filePath, nsize, filechip, chipsize, totalsize));
        startUploadFile(uploadUrl + s + s1 + s2, params);
    }

    /**
     * Second step of a photo upload: asks the photo URL for upload details using the item's file
     * name, then builds the query URL from the file at the item's path and continues in
     * queryUploadUrl like the other entry points.
     */
    private void startUploadPhoto(final UploadFileItem item) {
        String sso_tk = item.getSsoTk();
        String fname = item.getFileName();
        final int phoneUA = item.getPhotoUA();
        final String versionName = item.getVersionName();
        String photoUrl = item.getPhotoUrl();

        Utils.asserts(!TextUtils.isEmpty(photoUrl), "photoUrl in UploadFileItem for uploadPhoto must not be empty");
        Utils.asserts(!TextUtils.isEmpty(sso_tk), "sso_tk in UploadFileItem for uploadPhoto must not be empty");
        Utils.asserts(!TextUtils.isEmpty(fname), "fname in UploadFileItem for uploadPhoto must not be empty");

        Map<String, String> map = new HashMap<>();
        map.put("token", sso_tk);
        map.put("fname", fname);
        // uploadClient is always sent as 1 for photos, unlike uploadFile, which takes it from the
        // item.
        map.put("uploadClient", "1");
        map.put("ua", String.valueOf(phoneUA));
        map.put("v", versionName);
        uploadFileItem = item;
        uploadFileItem.setTag(uploadFileResponse.getTag());
        // Resuming from this stage repeats only this request, skipping the existence check of
        // uploadPhoto.
        stage = Stage.UPLOADPTOTO;
        proxy.get(context, photoUrl, new RequestParams(map), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                int mErrorCode = response.optInt("errorCode");
                // errorCode 0, or none at all, leads to building the query URL; without data
                // nothing is posted.
                if (mErrorCode == 0) {
                    JSONObject data = response.optJSONObject("data");
                    if (data != null) {
                        String fid = data.optString("fid");
                        String uploadToken = data.optString("uploadToken");
                        String uploadUrl = data.optString("uploadUrl");
                        String appkey = data.optString("appkey");
                        try {
                            // The bytes hashed and later sent come from the item's file path, not
                            // from the file name sent above.
                            FileID fobj = FileID.calc(item.getFilePath());
                            StringBuilder addr = new StringBuilder();
                            // Trailing slash removed before the query string is appended.
                            if (uploadUrl.substring(uploadUrl.length() - 1).equals("/")) {
                                addr.append(uploadUrl.substring(0, uploadUrl.length() - 1));
                            } else {
                                addr.append(uploadUrl);
                            }
                            addr.append("?appkey=" + appkey);
                            addr.append("&token=" + uploadToken);
                            addr.append("&filename=" + fobj.getName());
                            addr.append("&fileid=" + fobj.getId());
                            addr.append("&size=" + fobj.getSize());
                            // Files over 524288 bytes ask for 1048576-byte chips on one thread;
                            // smaller ones a single chip.
                            if (fobj.getSize() > 1024 * 512) {
                                addr.append("&chip=-1&chipsize=1048576&threadnum=1");
                            } else {
                                addr.append("&chip=1");
                            }
                            queryUploadUrl(addr.toString(), item.getFilePath());
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            uploadFileResponse.setFailed(true);
                            bus.post(uploadFileResponse);
                        } catch (NoSuchAlgorithmException e) {
                            e.printStackTrace();
                            uploadFileResponse.setFailed(true);
                            bus.post(uploadFileResponse);
                        } catch (IOException e) {
                            e.printStackTrace();
                            uploadFileResponse.setFailed(true);
                            bus.post(uploadFileResponse);
                        }
                    }
                } else {
                    // A non-zero code posts the server's code and message.
                    String message = response.optString("message");
                    uploadFileResponse.setErrorCode(mErrorCode);
                    uploadFileResponse.setToastMessage(message);
                    bus.post(uploadFileResponse);
                }
            }

            // Network failure of the photo upload-details request.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                uploadFileResponse.setFailed(true);
                bus.post(uploadFileResponse);
            }
        });
    }

    /**
     * Cancels through the proxy and posts ONPAUSE; the stage and saved URLs are left as they were
     * so resumeUploadFile can pick up from the same step.
     */
    public void stopUploadFile() {
        proxy.cancelRequest();
        uploadFileResponse.setUploadFileStatus(UpDownloadFileStatus.ONPAUSE);
        bus.post(uploadFileResponse);
    }

    /**
     * Repeats the step recorded in stage with the saved item, URLs and params; stage is set by
     * each entry point and by queryUploadUrl, so call this only after one of them has run.
     */
    public void resumeUploadFile() {
        switch (stage) {
            case UPLOADFILE:
                uploadFile(uploadFileItem);
                break;
            // Replays the query with the saved URL, so the service API is not called again.
            case QUERYUPLOADURL:
                queryUploadUrl(queryUrl, uploadFileItem.getFilePath());
                break;
            case UPLOADCONTACTS:
                uploadContacts(uploadFileItem);
                break;
            case UPLOADCALENDAR:
                uploadCalendar(uploadFileItem);
                break;
            case QUERYUPLOADPHOTO:
                uploadPhoto(uploadFileItem);
                break;
            case UPLOADPTOTO:
                startUploadPhoto(uploadFileItem);
                break;
            case UPLOADAPP:
                uploadAPP(uploadFileItem);
                break;
            // Resends only the saved single-chip request; chipped uploads never reach this case
            // because their stage stays QUERYUPLOADURL.
            case STARTUPLOADFILE:
                startUploadFile(startUrl, startParams);
                break;
        }
    }

    /**
     * One constant per step that resumeUploadFile can replay; each is set just before the request
     * for that step is sent.
     */
    enum Stage {
        UPLOADFILE, QUERYUPLOADURL, UPLOADCONTACTS, UPLOADCALENDAR, QUERYUPLOADPHOTO, UPLOADPTOTO, UPLOADAPP, STARTUPLOADFILE
    }
}
