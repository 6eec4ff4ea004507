/*
 * Uploads an app file in three steps, reporting every state change by posting one shared
 * UploadFileResponse on an Otto Bus. uploadAPP posts the item's metadata and gets back an upload
 * address and token. It then hands a query URL to queryUploadUrl, which either learns the file is
 * already stored or gets the chip size and target URL. startUploadFile then sends the file as one
 * chip or as several chips through sendOneChipFile and sendMoreChipsFile. stage, queryUrl,
 * startUrl and startParams record the last step started, so resumeUploadFile can repeat it after
 * stopUploadFile has set isCancled and cancelled the proxy's requests.
 */
package com.letv.cloud.commonlibs.updownload;

import android.content.Context;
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

import org.json.JSONException;
import org.json.JSONObject;

public class UploadAppWorker {

    private UpDownloadFileProxy proxy;
    private Context context;
    private Bus bus;
    private UploadFileResponse uploadFileResponse;
    /**
     * Bytes confirmed by finished chip requests, added up across chips and used as the base when
     * computing overall progress.
     */
    private volatile long hasSend;
    private volatile boolean isCancled;
    private UploadFileItem uploadFileItem;
    /**
     * Last progress value posted, so progress events are only posted after a rise of at least one
     * point.
     */
    private double tempProgress;
    /**
     * Whole-file size taken from the query reply; it stays 0 until queryUploadUrl succeeds.
     */
    private long totalSize = 0;
    private String startUrl;
    private String queryUrl;
    private RequestParams startParams;
    private Stage stage;
    private Map<Object, Object> map = new HashMap<>();
    private long temp;

    enum Stage {
        QUERYUPLOADURL, UPLOADAPP, STARTUPLOADFILE
    }

    /**
     * Each worker owns one proxy and one response object, and that same response instance is
     * changed and re-posted for every event, so subscribers should read it when the event arrives.
     */
    public UploadAppWorker(Context context, AsyncHttpClient client, Bus bus, String notifyName) {
        this.context = context;
        this.bus = bus;
        proxy = new UpDownloadFileProxy(client, notifyName);
        uploadFileResponse = new UploadFileResponse(notifyName);
        isCancled = false;
    }

    public Map<Object, Object> getMap() {
        return map;
    }

    /**
     * The response object is given the same map reference, so later changes to this map are seen
     * through the response too.
     */
    public void setMap(Map<Object, Object> map) {
        this.map = map;
        if (uploadFileResponse != null) {
            uploadFileResponse.setMap(map);
        }
    }

    public UploadFileItem getUploadFileItem() {
        return uploadFileItem;
    }

    /**
     * Every field except versionName, channel, client_ip and icon must be non-empty, or
     * Utils.asserts rejects the call before any request is sent. time and type come from
     * String.valueOf, so they are never empty.
     */
    public void uploadAPP(final UploadFileItem item) {
        String url = item.getUrl();
        String fileName=item.getFileName();
        String ssoTk = item.getSsoTk();
        String versionName = item.getVersionName();
        String channel = item.getChannel();
        String platform = item.getPlatform();
        String dname = item.getDname();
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
        map.put("model", dname);
        map.put("type", type);
        map.put("package", packages);
        map.put("apk_name", apk_name);
        map.put("file_name", fileName);
        map.put("apk_v", apk_v);
        map.put("icon", icon);
        // The item is kept so resumeUploadFile can restart from it or read its file path.
        uploadFileItem = item;
        // Copying the response's tag onto the item lets bus subscribers match posted responses to
        // this item.
        uploadFileItem.setTag(uploadFileResponse.getTag());
        // Marking this stage first means a pause during the metadata post makes resume start again
        // from uploadAPP.
        stage = Stage.UPLOADAPP;
        proxy.post(context, url, new RequestParams(map), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (isCancled) {
                    return;
                }
                // errorCode 0 means the metadata was accepted. Any other code is posted together
                // with the server's message. A 0 code with no data object posts nothing.
                int mErrorCode = response.optInt("errorCode");
                if (mErrorCode == 0) {
                    JSONObject data = response.optJSONObject("data");
                    if (data != null) {
                        String appKey = data.optString("appkey");
                        String uploadUrl = data.optString("uploadurl");
                        String uploadToken = data.optString("uploadToken");
                        try {
                            // FileID.calc reads the file at the item's path to get the name, id
                            // and size put into the query string below.
                            FileID fobj = FileID.calc(item.getFilePath());
                            StringBuilder addr = new StringBuilder();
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
                            // files up to 512 KB are sent as a single chip
                            if (fobj.getSize() > 524288L) {
                                // Larger files ask for 1048576-byte chips on one thread. The chip
                                // size actually used for splitting comes from the query reply in
                                // queryUploadUrl.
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
                    String message = response.optString("message");
                    uploadFileResponse.setErrorCode(mErrorCode);
                    uploadFileResponse.setToastMessage(message);
                    bus.post(uploadFileResponse);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                if (isCancled) {
                    return;
                }
                uploadFileResponse.setFailed(true);
                bus.post(uploadFileResponse);
            }
        });
    }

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
     * queryUrl and the stage are stored before the GET is sent, so a resume during this step
     * repeats the same query.
     */
    private void queryUploadUrl(String url, final String filePath) {
        queryUrl = url;
        stage = Stage.QUERYUPLOADURL;
        proxy.get(context, url, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (isCancled) {
                    return;
                }
                int mErrorCode = response.optInt("code");
                // Code 2000 is the success code for the upload service. Any other code is posted
                // as the error code without a message.
                if (mErrorCode == 2000) {
                    JSONObject result = response.optJSONObject("result");
                    // upload == 1 means the server already holds the file, so success and finish
                    // are posted at once with passUpload set, and no bytes are sent.
                    if (result.optInt("upload") == 1) {
                        uploadFileResponse.setUploadFileStatus(UpDownloadFileStatus.ONSUCCESS);
                        uploadFileResponse.setUploadFileStatus(UpDownloadFileStatus.ONFINISH);
                        uploadFileResponse.setPassUpload(true);
                        bus.post(uploadFileResponse);
                    } else {
                        String chipSize = result.optString("chipSize");
                        String totalSize = result.optString("totalSize");
                        String uploadUrl = result.optString("uploadUrl");
                        // The field is set before any chip request starts, because onProgress and
                        // onFinish in startUploadFile compare against it.
                        UploadAppWorker.this.totalSize = Long.parseLong(totalSize);
                        if (Long.parseLong(totalSize) <= 524288L) {
                            sendOneChipFile(filePath, totalSize, uploadUrl);
                        } else {
                            // Example: totalSize 2500000 and chipSize 1048576 give ceil(2.38) = 3
                            // chips. The loop starts a request for each chip and does not wait for
                            // earlier ones to finish.
                            int chipnums = (int) Math.ceil(Double.parseDouble(totalSize) / Double.parseDouble(chipSize));
                            for (int i = 1; i <= chipnums; i++)
                                sendMoreChipsFile(uploadUrl, filePath, Long.parseLong(chipSize), Long.parseLong(totalSize), i);
                        }
                    }

                } else {
                    uploadFileResponse.setErrorCode(mErrorCode);
                    bus.post(uploadFileResponse);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                if (isCancled) {
                    return;
                }
                uploadFileResponse.setFailed(true);
                bus.post(uploadFileResponse);
            }
        });
    }


    /**
     * url and params are saved so resumeUploadFile can resend the same request.
     */
    public void startUploadFile(String url, final RequestParams params) {
        startParams = params;
        startUrl = url;
        // Only the single-chip path is marked STARTUPLOADFILE. For multi-chip uploads the stage
        // stays QUERYUPLOADURL, so a resume repeats the query rather than resending one saved
        // chip.
        if (totalSize <= 524288L) {
            stage = Stage.STARTUPLOADFILE;
        }
        proxy.post(context, url, params, new AsyncHttpResponseHandler() {
            // Bytes written by this request, from its last progress callback. They are added to
            // hasSend when the request succeeds.
            private long sent;

            @Override
            public void onStart() {
                super.onStart();
                if (isCancled) {
                    return;
                }
                uploadFileResponse.setUploadFileStatus(UpDownloadFileStatus.ONSTART);
                bus.post(uploadFileResponse);
            }

            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                super.onProgress(bytesWritten, totalSize);
                if (isCancled) {
                    return;
                }
                // Progress is reported only when this request's total equals the whole-file size
                // from the query reply. Other callbacks are ignored.
                if (UploadAppWorker.this.totalSize != totalSize) {
                    return;
                }
                sent = bytesWritten;
                // Example: totalSize 400000, hasSend 0 and bytesWritten 8000 give 2.0. That is at
                // least one point above a tempProgress of 0, so it is posted.
                double progress = (hasSend + sent) * 1.0 / totalSize * 100;
                if (progress - tempProgress >= 1.00) {
                    tempProgress = progress;
                    uploadFileResponse.setUploadFileStatus(UpDownloadFileStatus.ONPROGRESS);
                    // The posted value only moves upward, and a value above 100 is held at 99
                    // rather than shown past complete.
                    if (progress >= uploadFileResponse.getProgress()) {
                        if (progress > 100) {
                            progress = 99;
                        }
                        uploadFileResponse.setProgress(progress);
                    }
                    bus.post(uploadFileResponse);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (isCancled) {
                    return;
                }
                // The total is counted complete only when the bytes added up from successful
                // requests reach totalSize exactly.
                hasSend += sent;
                if (hasSend == totalSize) {
                    uploadFileResponse.setUploadFileStatus(UpDownloadFileStatus.ONSUCCESS);
                }
                bus.post(uploadFileResponse);
                // The body is read as JSON. With code 2000 the server's own progress figure
                // replaces the locally computed one. A body that is not JSON is only logged.
                if (responseBody != null) {
                    try {
                        JSONObject response = new JSONObject(new String(responseBody));
                        int mErrorCode = response.optInt("code");
                        if (mErrorCode == 2000) {
                            String pro = response.optJSONObject("result").optString("progress");
                            double progress = Double.parseDouble(pro);
                            tempProgress = progress;
                            uploadFileResponse.setProgress(progress);
                            uploadFileResponse.setUploadFileStatus(UpDownloadFileStatus.ONPROGRESS);
                            bus.post(uploadFileResponse);
                        } else if (mErrorCode == 2001 || mErrorCode == 2002) {
                            //继续上传
                        } else {
                            uploadFileResponse.setUploadFileStatus(UpDownloadFileStatus.ONFAILURE);
                            uploadFileResponse.setFailed(true);
                            uploadFileResponse.setErrorCode(mErrorCode);
                            bus.post(uploadFileResponse);
                            // Any other server code ends the upload through stopUploadFile(true).
                            // That posts ONFAILURE again, then resets failed to false and the
                            // error code to -1.
                            stopUploadFile(true);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onRetry(int retryNo) {
                super.onRetry(retryNo);
                if (isCancled) {
                    return;
                }
                uploadFileResponse.setUploadFileStatus(UpDownloadFileStatus.ONRETRY);
                bus.post(uploadFileResponse);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (isCancled) {
                    return;
                }
                uploadFileResponse.setUploadFileStatus(UpDownloadFileStatus.ONFAILURE);
                uploadFileResponse.setFailed(true);
                bus.post(uploadFileResponse);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (isCancled) {
                    return;
                }
                // ONFINISH is posted only once the confirmed bytes equal the whole-file size, so a
                // finished chip request does not report the whole upload as finished.
                if (UploadAppWorker.this.totalSize == hasSend) {
                    uploadFileResponse.setUploadFileStatus(UpDownloadFileStatus.ONFINISH);
                    bus.post(uploadFileResponse);
                }
            }
        });
    }


    /**
     * Sends the whole file as chip 1 with an inclusive byte range. Example: totalSize 1000 gives
     * fstart=0 and fstop=999.
     */
    private void sendOneChipFile(String filePath, String totalSize, String uploadUrl) {
        String s = "&fstop=" + (Long.parseLong(totalSize) - 1);
        File file = new File(filePath);
        UpFileRequestParams params = new UpFileRequestParams();
        params.setUploadFileChipEntity(new UploadFileChipEntity(filePath, file.length(), file.length()));
        startUploadFile(uploadUrl + "&chip=1" + "&fstart=" + 0 + s, params);
    }

    /**
     * Works out the inclusive byte range of chip number filechip, counting from 1. Example:
     * chipsize 1048576, totalsize 2500000 and chip 3 give nbegin 2097152, nend capped at 2500000,
     * nsize 402848 and fstop 2499999.
     */
    private void sendMoreChipsFile(String uploadUrl, String filePath, long chipsize, long totalsize, int filechip) {

        long nend, nbegin, nsize;
        if (filechip * chipsize > totalsize) {
            nend = totalsize;
        } else {
            nend = filechip * chipsize;
        }
        nbegin = chipsize * (filechip - 1);
        nsize = nend - nbegin;
        nend = nend - 1;
        String s = "&chip=" + String.valueOf(filechip);
        String s1 = "&fstart=" + String.valueOf(nbegin);
        String s2 = "&fstop=" + String.valueOf(nend);
        UpFileRequestParams params = new UpFileRequestParams();
        params.setUploadFileChipEntity(new UploadFileChipEntity(filePath, (int) nsize, filechip, chipsize, totalsize));
        startUploadFile(uploadUrl + s + s1 + s2, params);
    }

    /**
     * The flag is set before anything else, so callbacks that arrive while requests are being
     * cancelled return early and post nothing.
     */
    public void stopUploadFile(boolean isFailed) {
        isCancled = true;
        if (isFailed) {
            uploadFileResponse.setUploadFileStatus(UpDownloadFileStatus.ONFAILURE);
        } else {
            uploadFileResponse.setUploadFileStatus(UpDownloadFileStatus.ONPAUSE);
        }
        // The error fields are reset so subscribers see a pause or stop rather than a stale server
        // error. isFailed only chooses between ONFAILURE and ONPAUSE.
        uploadFileResponse.setErrorCode(-1);
        uploadFileResponse.setToastMessage(null);
        uploadFileResponse.setFailed(false);
        bus.post(uploadFileResponse);
        proxy.cancelRequest();
    }

    /**
     * Reports the proxy's cancel state, not the isCancled field.
     */
    public boolean isCancled() {
        return proxy.isCanaled();
    }

    /**
     * Picks the step to repeat from stage. With UPLOADAPP, or before any step has run, it calls
     * uploadAPP with the stored item. That needs uploadAPP to have been called at least once.
     */
    public void resumeUploadFile() {
        isCancled = false;
        if (stage == Stage.QUERYUPLOADURL) {
            queryUploadUrl(queryUrl, uploadFileItem.getFilePath());
        } else if (stage == Stage.STARTUPLOADFILE) {
            startUploadFile(startUrl, startParams);
        } else {
            uploadAPP(uploadFileItem);
        }
    }
}
