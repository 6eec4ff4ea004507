/*
 * Uploads a calendar file in three chained HTTP steps through one proxy. Each event is reported by
 * posting the same UploadFileResponse on an Otto bus. uploadCalendar sends the item's fields and,
 * on errorCode 0, builds a query address from the returned uploadUrl, appkey and token plus FileID
 * data. queryUploadUrl sends that address; on code 2000 the server either accepts the file at once
 * or the file goes out as one chip or many through startUploadFile. The volatile isCancled flag
 * mutes callbacks after stopUploadFile, and stage, queryUrl, startUrl and startParams tell
 * resumeUploadFile which request to send again.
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

public class UploadCalendarWorker {

    /**
     * Marks which request resumeUploadFile reissues; any stage other than QUERYUPLOADURL or
     * STARTUPLOADFILE, including null, restarts from uploadCalendar.
     */
    enum Stage {
        QUERYUPLOADURL,UPLOADCALENDAR,STARTUPLOADFILE
    }

    private Stage stage;

    /**
     * Set by stopUploadFile and cleared by resumeUploadFile; each callback here checks it before
     * posting, so requests still in flight after a stop post nothing.
     */
    private volatile boolean isCancled;

    private Context context;

    private UpDownloadFileProxy proxy;
    /**
     * One instance is changed and posted again for every event, so subscribers always receive the
     * same object with its latest fields.
     */
    private UploadFileResponse uploadFileResponse;

    /**
     * Bytes counted as sent by finished chip requests, added in onSuccess; ONSUCCESS and ONFINISH
     * depend on it reaching totalSize exactly.
     */
    private volatile long hasSend;
    /**
     * Last progress percentage posted; a new ONPROGRESS is posted only when progress has risen at
     * least one point above it.
     */
    private double tempProgress;
    /**
     * Latest bytesWritten from whichever request reported last, shared by all chip requests.
     */
    private long temp;

    private UploadFileItem uploadFileItem;

    private String queryUrl;
    private String startUrl;

    private RequestParams startParams;

    /**
     * Whole file size from the query response, 0 until then; it filters onProgress events and
     * decides whether startUploadFile records STARTUPLOADFILE.
     */
    private long totalSize = 0;

    private Bus bus;

    private Map<Object,Object> map = new HashMap<>();

    /**
     * The same tag goes to the proxy and to the response, and uploadCalendar later copies it into
     * the item.
     */
    public UploadCalendarWorker(final Context context, final AsyncHttpClient client, final Bus bus,
                                final String tag) {
        this.context = context;
        this.bus = bus;
        proxy = new UpDownloadFileProxy(client,tag);
        uploadFileResponse = new UploadFileResponse(tag);
        isCancled = false;
    }

    public Map<Object, Object> getMap() {
        return map;
    }

    /**
     * Also pushes the map into the shared response so posted events carry it.
     */
    public void setMap(Map<Object, Object> map) {
        this.map = map;
        if(uploadFileResponse != null){
            uploadFileResponse.setMap(map);
        }
    }

    public UploadFileItem getUploadFileItem() {
        return uploadFileItem;
    }

    /**
     * First step: sends the item's fields as query parameters and, on success, goes on to
     * queryUploadUrl.
     */
    public void uploadCalendar(final UploadFileItem uploadFileItem) {

        String sso_tk = uploadFileItem.getSsoTk();
        String fname = uploadFileItem.getFilePath();
        String dname = uploadFileItem.getDname();
        String uniqid = uploadFileItem.getUniqid();
        String ua = uploadFileItem.getUa();
        int schedule_num = uploadFileItem.getSchedule_num();

        String url = uploadFileItem.getUrl();
        // The six string fields must be non-empty; schedule_num is sent as given.
        Utils.asserts(!TextUtils.isEmpty(url), "url in UploadFileItem for uploadCalendar must not be empty");
        Utils.asserts(!TextUtils.isEmpty(sso_tk), "sso_tk in UploadFileItem for uploadCalendar must not be empty");
        Utils.asserts(!TextUtils.isEmpty(fname), "fname in UploadFileItem for uploadCalendar must not be empty");
        Utils.asserts(!TextUtils.isEmpty(dname), "dname in UploadFileItem for uploadCalendar must not be empty");
        Utils.asserts(!TextUtils.isEmpty(uniqid), "uniqid in UploadFileItem for uploadCalendar must not be empty");
        Utils.asserts(!TextUtils.isEmpty(ua), "ua in UploadFileItem for uploadCalendar must not be empty");

        Map<String, String> params = new HashMap<String, String>();
        params.put("sso_tk", sso_tk);
        params.put("fname", fname);
        params.put("dname", dname);
        params.put("uniqid", uniqid);
        params.put("ua", ua);
        params.put("schedule_num", String.valueOf(schedule_num));

        // Kept so resumeUploadFile can restart from this item.
        this.uploadFileItem = uploadFileItem;
        this.uploadFileItem.setTag(uploadFileResponse.getTag());

        stage = Stage.UPLOADCALENDAR;

        proxy.get(context, url, new RequestParams(params), new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (!isCancled) {
                    // optInt yields 0 for a missing key, so a reply without errorCode is treated
                    // as success.
                    int mErrorCode = response.optInt("errorCode");
                    if (mErrorCode == 0) {
                        JSONObject data = response.optJSONObject("data");
                        // With no data object nothing is posted and the chain stops here.
                        if (data != null) {
                            data.optString("fid");
                            String uploadToken = data.optString("uploadToken");
                            String uploadUrl = data.optString("uploadUrl");
                            String appkey = data.optString("appkey");
                            try {
                                // Reading the file can throw; each exception marks the response
                                // failed and posts it instead of continuing.
                                FileID fobj = FileID.calc(uploadFileItem.getFilePath());
                                StringBuilder addr = new StringBuilder();
                                // A trailing slash is dropped so "?appkey=" follows the path
                                // directly, e.g. "up/" becomes "up?appkey=...".
                                if (uploadUrl.substring(uploadUrl.length()-1).equals("/")){
                                    addr.append(uploadUrl.substring(0,uploadUrl.length()-1));
                                } else {
                                    addr.append(uploadUrl);
                                }
                                addr.append("?appkey=" + appkey);
                                addr.append("&token=" + uploadToken);
                                addr.append("&filename=" + fobj.getName());
                                addr.append("&fileid=" + fobj.getId());
                                addr.append("&size=" + fobj.getSize());
                                // Files over 512 KiB (524,288 bytes) ask for chip=-1 with
                                // 1,048,576-byte chips and one thread; e.g. 3,000,000 bytes takes
                                // this branch, 400,000 bytes asks for chip=1.
                                if(fobj.getSize()>(512*1024)){
                                    addr.append("&chip=-1&chipsize=" + (1024*1024) + "&threadnum=" + 1);
                                }else {
                                    addr.append("&chip=" + 1);
                                }
                                queryUploadUrl(addr.toString(), uploadFileItem.getFilePath());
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
                        // A nonzero errorCode posts its code and message without setting the
                        // failed flag.
                        String toastMessage = response.optString("message");
                        uploadFileResponse.setErrorCode(mErrorCode);
                        uploadFileResponse.setToastMessage(toastMessage);
                        bus.post(uploadFileResponse);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                if (!isCancled) {
                    uploadFileResponse.setFailed(true);
                    bus.post(uploadFileResponse);
                }
            }
        });
    }

    /**
     * Builds a one-entry JSON object mapping filePath to fid, e.g. path "a.ics" and fid "x" give
     * {"a.ics":"x"}; a JSONException is only logged.
     */
    private String getName(String filePath, String fid) {
        JSONObject jsonArray = new JSONObject();
        try {
            jsonArray.put(filePath, fid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonArray.toString();
    }

    /**
     * Second step: the address is stored first so a resume in this stage can resend it.
     */
    private void queryUploadUrl(String url, final String filePath) {

        this.queryUrl = url;

        stage = Stage.QUERYUPLOADURL;

        proxy.get(context, url, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (!isCancled) {
                    int mErrorCode = response.optInt("code");
                    // 2000 is this server's success code; anything else is posted with that code
                    // and without the failed flag.
                    if (mErrorCode == 2000) {
                        JSONObject result = response.optJSONObject("result");
                        int upload = result.optInt("upload");
                        // Both statuses are set before a single post, so subscribers read ONFINISH
                        // with passUpload true.
                        if (upload == 1) {//秒传
                            uploadFileResponse.setUploadFileStatus(UpDownloadFileStatus.ONSUCCESS);
                            uploadFileResponse.setUploadFileStatus(UpDownloadFileStatus.ONFINISH);
                            uploadFileResponse.setPassUpload(true);
                            bus.post(uploadFileResponse);
                        } else {
                            String chipSize = result.optString("chipSize");
                            String totalSize = result.optString("totalSize");
                            String uploadUrl = result.optString("uploadUrl");

                            // Stored before any chip is sent because startUploadFile and its
                            // progress filter read this field.
                            UploadCalendarWorker.this.totalSize = Long.parseLong(totalSize);

                            if(Long.parseLong(totalSize)<=(512*1024)){//小切片
                                sendOneChipFile(filePath, totalSize, uploadUrl);
                            }else{
                                // Chip count rounds up: total 2,500,000 with chipSize 1,048,576
                                // gives 2.38, so 3 chips, and the loop starts all of them at once
                                // without waiting for earlier ones.
                                int chipnums = (int) Math.ceil(Double.parseDouble(totalSize)/ Double.parseDouble(chipSize));
                                for (int i = 1; i <= chipnums; i++) {
                                    sendMoreChipsFile(uploadUrl, filePath, Long.parseLong(chipSize), Long.parseLong(totalSize), i);
                                }
                            }
                        }
                    } else {
                        uploadFileResponse.setErrorCode(mErrorCode);
                        bus.post(uploadFileResponse);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                if (!isCancled) {
                    uploadFileResponse.setFailed(true);
                    bus.post(uploadFileResponse);
                }
            }
        });
    }

    /**
     * Posts one chip; both the single-chip and many-chip paths call it, and the URL and params are
     * kept for a resume.
     */
    public void startUploadFile(String url, RequestParams params) {

        this.startParams = params;
        this.startUrl = url;

        // Only small files record STARTUPLOADFILE; a chipped upload keeps QUERYUPLOADURL, so a
        // resume sends the query and every chip again.
        if(totalSize<=(512*1024)) {
            stage = Stage.STARTUPLOADFILE;
        }
        proxy.post(context, url, params, new AsyncHttpResponseHandler() {

            // Per-request byte count, added to hasSend once this request succeeds.
            private long written;

            @Override
            public void onStart() {
                super.onStart();
                if (!isCancled) {
                    uploadFileResponse.setUploadFileStatus(UpDownloadFileStatus.ONSTART);
                    bus.post(uploadFileResponse);
                }
            }

            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                super.onProgress(bytesWritten, totalSize);
                // Only events whose reported total equals the stored file size count; events from
                // requests with any other total are ignored.
                if (!isCancled && UploadCalendarWorker.this.totalSize == totalSize) {
                    written = bytesWritten;
                    temp = bytesWritten;
                    // Example: hasSend 0, temp 262,144, total 524,288 gives 50.0 percent.
                    double progress = 1.0 * (hasSend + temp) / totalSize * 100.0;
                    if(progress-tempProgress>=1) {
                        tempProgress = progress;
                        uploadFileResponse.setUploadFileStatus(UpDownloadFileStatus.ONPROGRESS);
                        // Progress is only raised, never lowered, and any value above 100 is
                        // reported as 99.
                        if(progress>=uploadFileResponse.getProgress()) {
                            progress = progress>100?99:progress;
                            uploadFileResponse.setProgress(progress);
                        }
                        bus.post(uploadFileResponse);
                    }
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (!isCancled) {
                    // ONSUCCESS is set only when the running sum equals the file size exactly; the
                    // response is posted after every chip either way.
                    hasSend += written;
                    if(hasSend==UploadCalendarWorker.this.totalSize){
                        uploadFileResponse.setUploadFileStatus(UpDownloadFileStatus.ONSUCCESS);
                    }
                    bus.post(uploadFileResponse);
                    if (responseBody != null) {
                        try {
                            // The body is parsed as JSON: 2000 carries a server progress value
                            // that replaces the local one, 2001 and 2002 change nothing, and other
                            // codes fail the upload.
                            JSONObject response = new JSONObject(new String(responseBody));
                            int mErrorCode = response.optInt("code");
                            if (mErrorCode == 2000){
                                JSONObject result = response.optJSONObject("result");
                                String pro = result.optString("progress");
                                double progress = Double.parseDouble(pro);
                                tempProgress = progress;
                                uploadFileResponse.setProgress(progress);
                                uploadFileResponse.setUploadFileStatus(UpDownloadFileStatus.ONPROGRESS);
                                bus.post(uploadFileResponse);
                            }else if(mErrorCode == 2001 || mErrorCode == 2002) {

                            } else {
                                // The failure with its code is posted first; stopUploadFile then
                                // posts again with ONFAILURE, error code -1 and failed false.
                                uploadFileResponse.setUploadFileStatus(UpDownloadFileStatus.ONFAILURE);
                                uploadFileResponse.setFailed(true);
                                uploadFileResponse.setErrorCode(mErrorCode);
                                bus.post(uploadFileResponse);
                                stopUploadFile(true);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onRetry(int retryNo) {
                super.onRetry(retryNo);
                if (!isCancled) {
                    uploadFileResponse.setUploadFileStatus(UpDownloadFileStatus.ONRETRY);
                    bus.post(uploadFileResponse);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (!isCancled) {
                    uploadFileResponse.setUploadFileStatus(UpDownloadFileStatus.ONFAILURE);
                    uploadFileResponse.setFailed(true);
                    bus.post(uploadFileResponse);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // ONFINISH is posted only by a request that ends once hasSend has reached the file
                // size.
                if (!isCancled && UploadCalendarWorker.this.totalSize == hasSend) {
                    uploadFileResponse.setUploadFileStatus(UpDownloadFileStatus.ONFINISH);
                    bus.post(uploadFileResponse);
                }
            }
        });
    }

    /**
     * Sends the whole file as chip 1; fstop is the last byte index, e.g. size 400,000 gives fstart
     * 0 and fstop 399,999, while the chip entity uses the length read from disk.
     */
    private void sendOneChipFile(String filePath, String totalSize, String uploadUrl){//chipnums<=1

        long fstop = Long.parseLong(totalSize)-1;
        String fstopa = "&fstop=" + fstop;

        File file = new File(filePath);

        UpFileRequestParams params = new UpFileRequestParams();
        UploadFileChipEntity chip = new UploadFileChipEntity(filePath, file.length(), file.length());

        params.setUploadFileChipEntity(chip);

        startUploadFile(uploadUrl + "&chip=1" + "&fstart=" + 0 + fstopa, params);

    }

    private void sendMoreChipsFile(String uploadUrl, String filePath, long chipSize, long totalSize, int i) {

        // Chip i covers bytes (i-1)*chipSize up to min(i*chipSize, total); with chipSize
        // 1,048,576, total 2,500,000 and i=3, nbegin is 2,097,152, nsize 402,848 and fstop
        // 2,499,999.
        long nend = i * chipSize;

        if(nend>totalSize) {
            nend = totalSize;
        }
        long nbegin = chipSize * (i - 1);

        int nsize = (int) (nend - nbegin);

        nend = nend - 1;

        String chip = "&chip=" + String.valueOf(i);
        String fstart = "&fstart=" + String.valueOf(nbegin);
        String fstop = "&fstop=" + String.valueOf(nend);

        UpFileRequestParams params = new UpFileRequestParams();
        UploadFileChipEntity chipEntity = new UploadFileChipEntity(filePath, nsize, i, chipSize, totalSize);

        params.setUploadFileChipEntity(chipEntity);

        startUploadFile(uploadUrl + chip + fstart + fstop, params);
    }

    /**
     * The flag is set before anything else so callbacks of the cancelled requests stay silent;
     * isFailed picks ONFAILURE or ONPAUSE, and error code, message and failed flag are reset
     * before the post.
     */
    public void stopUploadFile(boolean isFailed) {
        isCancled = true;
        if (isFailed) {
            uploadFileResponse.setUploadFileStatus(UpDownloadFileStatus.ONFAILURE);
        } else {
            uploadFileResponse.setUploadFileStatus(UpDownloadFileStatus.ONPAUSE);
        }
        uploadFileResponse.setErrorCode(-1);
        uploadFileResponse.setToastMessage(null);
        uploadFileResponse.setFailed(false);
        bus.post(uploadFileResponse);
        proxy.cancelRequest();
    }

    /**
     * Reports the proxy's own cancel state, not the isCancled field.
     */
    public boolean isCancled() {
        return proxy.isCanaled();
    }

    /**
     * Clears the flag, then reissues the request for the recorded stage using the stored URL,
     * params or item.
     */
    public void resumeUploadFile() {
        isCancled = false;
        if(stage == Stage.QUERYUPLOADURL){
            queryUploadUrl(queryUrl, uploadFileItem.getFilePath());
        }else if(stage == Stage.STARTUPLOADFILE){
            startUploadFile(startUrl, startParams);
        }else {
            uploadCalendar(uploadFileItem);
        }
    }
}
