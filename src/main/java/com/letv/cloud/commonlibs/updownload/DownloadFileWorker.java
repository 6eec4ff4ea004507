/*
 * Downloads a file or a folder from a server in two steps. First a POST carrying the session token
 * and file id returns either one file's source URL and name, or a list of folder entries. Then
 * each URL is fetched with a GET into a file under the item's target directory. Results are
 * reported by posting the current DownloadFileResponse, which carries this worker's UUID, on the
 * Otto bus. The stage field, together with the last item or the last URL, path and name, lets
 * resumeDownloadFile repeat the request last started. stopDownloadFile cancels through the proxy
 * and posts a pause status.
 */
package com.letv.cloud.commonlibs.updownload;

import android.content.Context;
import android.text.TextUtils;

import com.letv.cloud.disk.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RangeFileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.otto.Bus;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class DownloadFileWorker {

    private Context context;
    private Bus bus;
    private UpDownloadFileProxy proxy;
    private DownloadFileItem downloadFileItem;
    private DownloadFileItem downloadFolderItem;
    /**
     * The last arguments given to startDownloadFile, kept so that a resume in the
     * STARTDOWNLOADFILE stage can repeat exactly that call.
     */
    private String startDownUrl, startDownFilePath, startDownFileName;
    /**
     * Null until downloadFile, downloadFolder or startDownloadFile has run; resumeDownloadFile
     * switches on it, and a switch on a null enum throws NullPointerException, so one of those
     * must come first.
     */
    private Stage stage;
    /**
     * Replaced at the start of each request, except for a file started inside a folder download,
     * so subscribers should match events by tag rather than by object identity.
     */
    private DownloadFileResponse downloadFileResponse;
    private UUID tag;

    enum Stage {
        DOWNLOADFILE, DOWNLOADFOLDER, STARTDOWNLOADFILE
    }

    public UUID getTag() {
        return tag;
    }

    /**
     * The tag is created once per worker and passed to every response, so all events from this
     * worker share it. The initial response lets stopDownloadFile post something even before any
     * download has begun.
     */
    public DownloadFileWorker(Context context, AsyncHttpClient client, Bus bus) {
        this.context = context;
        this.bus = bus;
        this.proxy = new UpDownloadFileProxy(client);
        tag = UUID.randomUUID();
        downloadFileResponse = new DownloadFileResponse(tag);
    }

    public void downloadFile(final DownloadFileItem item) {
        String version_code = item.getVersionName();
        String channel = item.getChannel();
        String sso_tk = item.getSsoTk();
        String fid = item.getFileId();
        String platform = item.getPlatform();
        // Token, file id and platform are checked. Version and channel are sent unchecked,
        // possibly empty.
        Utils.asserts(!TextUtils.isEmpty(sso_tk), "sso_tk in DownloadFileItem for downloadFile must not be empty");
        Utils.asserts(!TextUtils.isEmpty(fid), "fid in DownloadFileItem for downloadFile must not be empty");
        Utils.asserts(!TextUtils.isEmpty(platform), "platform in DownloadFileItem for downloadFile must not be empty");
        Map<String, String> map = new HashMap<String, String>();
        map.put("version_code", version_code);
        map.put("channel", channel);
        map.put("sso_tk", sso_tk);
        map.put("fid", fid);
        map.put("platform", platform);
        // A fresh response keeps a failed flag or error code from an earlier attempt off this
        // request's events.
        downloadFileResponse = new DownloadFileResponse(tag);
        downloadFileItem = item;
        // Stamping the item with the tag lets the caller link its own item to the bus events for
        // it.
        downloadFileItem.setTag(downloadFileResponse.getTag());
        // The stage is recorded before posting, so a stop before the callback arrives makes resume
        // repeat this metadata request.
        stage = Stage.DOWNLOADFILE;
        proxy.post(context, item.getUrl(), new RequestParams(map), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                int mErrorCode = response.optInt("errorCode");
                String url, fileName;
                // optInt yields 0 when errorCode is absent, so such a response takes the success
                // branch. The server's source URL and file name then go to startDownloadFile,
                // which moves the stage to STARTDOWNLOADFILE.
                if (mErrorCode == 0) {
                    JSONObject data = response.optJSONObject("data");
                    url = data.optString("sourceurl");
                    fileName = data.optString("fname");
                    startDownloadFile(url, item.getFilePath(), fileName);
                } else {
                    // On a server error code, the server's message becomes the toast text and the
                    // response is marked failed.
                    String message = response.optString("message");
                    downloadFileResponse.setToastMessage(message);
                    downloadFileResponse.setErrorCode(mErrorCode);
                    downloadFileResponse.setFailed(true);
                    bus.post(downloadFileResponse);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                    JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                downloadFileResponse.setFailed(true);
                bus.post(downloadFileResponse);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Failures whose body is not JSON are routed to the JSON overload with a null
                // body, so both kinds post the same failure event.
                onFailure(statusCode, headers, throwable, (JSONObject) null);
            }

        });
    }

    public void downloadFolder(final DownloadFileItem item) {
        String version_code = item.getVersionName();
        String channel = item.getChannel();
        String sso_tk = item.getSsoTk();
        String fid = item.getFileId();
        String platform = item.getPlatform();
        Utils.asserts(!TextUtils.isEmpty(sso_tk), "sso_tk in DownloadFileItem for downloadFolder must not be empty");
        Utils.asserts(!TextUtils.isEmpty(fid), "fid in DownloadFileItem for downloadFolder must not be empty");
        Utils.asserts(!TextUtils.isEmpty(platform), "platform in DownloadFileItem for downloadFolder must not be empty");
        Map<String, String> map = new HashMap<String, String>();
        map.put("version_code", version_code);
        map.put("channel", channel);
        map.put("sso_tk", sso_tk);
        map.put("fid", fid);
        map.put("platform", platform);
        downloadFileResponse = new DownloadFileResponse(tag);
        downloadFolderItem = item;
        downloadFolderItem.setTag(downloadFileResponse.getTag());
        stage = Stage.DOWNLOADFOLDER;
        proxy.post(context, item.getUrl(), new RequestParams(map), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                String url, fileName;
                StringBuilder sBuilder = new StringBuilder();
                int mErrorCode = response.optInt("errorCode");
                if (mErrorCode == 0) {
                    JSONObject data = response.optJSONObject("data");
                    JSONArray mListData = data.optJSONArray("list");
                    // The number of entries the server withholds from download; optInt gives 0
                    // when the key is absent.
                    int notDownloadCount = data.optInt("not_allow_down");
                    if (mListData != null && mListData.length() > 0) {
                        // For example, a list of 3 entries with not_allow_down 2 first posts a
                        // dialog built from dialog_hint_two, then "2", then dialog_hint_three, and
                        // then starts all 3 entries.
                        if (notDownloadCount > 0) {
                            sBuilder.append(context.getString(R.string.dialog_hint_two));
                            sBuilder.append(String.valueOf(notDownloadCount));
                            sBuilder.append(context.getString(R.string.dialog_hint_three));
                            downloadFileResponse.setDialogMessage(sBuilder.toString());
                            bus.post(downloadFileResponse);
                        }
                        if(mListData.length() > 0) {
                            for (int i = 0; i < mListData.length(); i++) {
                                JSONObject obj = mListData.optJSONObject(i);
                                obj.optString("fid");
                                fileName = obj.optString("fname");
                                obj.optLong("fsize", 0);
                                url = obj.optString("sourceurl");
                                obj.optString("category");
                                obj.optString("fsha1");
                                obj.optString("path");
                                // Every entry goes to the same target directory. Because the stage
                                // stays DOWNLOADFOLDER, all entries post through the folder's
                                // single response object, and the start fields end up holding only
                                // the last entry.
                                startDownloadFile(url, item.getFilePath(), fileName);
                            }
                        } else {
                            downloadFileResponse.setToastMessage(context.getString(R.string.download_error2));
                            bus.post(downloadFileResponse);
                        }
                    } else {
                        // An empty or missing list with withheld entries shows a dialog starting
                        // with dialog_hint_one. With none withheld, a do_downfolder_msg1 toast is
                        // shown.
                        if (notDownloadCount > 0) {
                            sBuilder.append(context.getString(R.string.dialog_hint_one));
                            sBuilder.append(String.valueOf(notDownloadCount));
                            sBuilder.append(context.getString(R.string.dialog_hint_three));
                            downloadFileResponse.setDialogMessage(sBuilder.toString());
                            bus.post(downloadFileResponse);
                        } else {
                            downloadFileResponse.setToastMessage(context.getString(R.string.do_downfolder_msg1));
                            bus.post(downloadFileResponse);
                        }
                    }
                } else {
                    // Unlike downloadFile, no server message is copied here; only the error code
                    // and the failed flag are set.
                    downloadFileResponse.setErrorCode(mErrorCode);
                    downloadFileResponse.setFailed(true);
                    bus.post(downloadFileResponse);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                    JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                downloadFileResponse.setFailed(true);
                bus.post(downloadFileResponse);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                onFailure(statusCode, headers, throwable, (JSONObject) null);
            }

        });
    }

    public void startDownloadFile(String url, String filePath, String fileName) {
        startDownUrl = url;
        startDownFilePath = filePath;
        startDownFileName = fileName;
        // a folder download keeps its stage so that resuming re-requests the whole folder
        if (stage != Stage.DOWNLOADFOLDER) {
            stage = Stage.STARTDOWNLOADFILE;
            downloadFileResponse = new DownloadFileResponse(tag);
        }
        // The file name comes from the server, so the resolved target is checked before any
        // request. A name such as "../x" that lands outside filePath posts a failure and returns
        // without downloading.
        File targetFile = new File(filePath, fileName);
        if (!isInsideFolder(new File(filePath), targetFile)) {
            downloadFileResponse.setDownloadFileStatus(UpDownloadFileStatus.ONFAILURE);
            downloadFileResponse.setFailed(true);
            bus.post(downloadFileResponse);
            return;
        }
        // The handler writes into targetFile. The loopj range handler resumes from the length
        // already on disk, which is what lets a paused file continue.
        proxy.get(context, url, new RangeFileAsyncHttpResponseHandler(targetFile) {

            @Override
            public void onStart() {
                super.onStart();
                downloadFileResponse.setDownloadFileStatus(UpDownloadFileStatus.ONSTART);
                bus.post(downloadFileResponse);
            }

            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                super.onProgress(bytesWritten, totalSize);
                double progress;
                // For example, 512 of 2048 bytes gives 25.0. When the total size is unknown (0 or
                // less), -1 is sent instead of a percentage.
                if (totalSize > 0) {
                    progress = (bytesWritten * 1.0 / totalSize) * 100;
                } else {
                    progress = -1;
                }
                downloadFileResponse.setDownloadFileStatus(UpDownloadFileStatus.ONPROGRESS);
                downloadFileResponse.setProgress(progress);
                bus.post(downloadFileResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
                // A zero-length file counts as failure even on HTTP success, though only the
                // status is set and the failed flag is left as it was.
                if (file.length() < 1) {
                    downloadFileResponse.setDownloadFileStatus(UpDownloadFileStatus.ONFAILURE);
                } else {
                    downloadFileResponse.setDownloadFileStatus(UpDownloadFileStatus.ONSUCCESS);
                }
                bus.post(downloadFileResponse);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // loopj calls onFinish after onSuccess or onFailure, so subscribers see the
                // outcome status and then ONFINISH on the same object.
                downloadFileResponse.setDownloadFileStatus(UpDownloadFileStatus.ONFINISH);
                bus.post(downloadFileResponse);
            }

            @Override
            public void onRetry(int retryNo) {
                super.onRetry(retryNo);
                downloadFileResponse.setDownloadFileStatus(UpDownloadFileStatus.ONRETRY);
                bus.post(downloadFileResponse);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                downloadFileResponse.setDownloadFileStatus(UpDownloadFileStatus.ONFAILURE);
                downloadFileResponse.setFailed(true);
                bus.post(downloadFileResponse);
            }

        });
    }

    /**
     * Canonical paths resolve ".." segments and symbolic links before the prefix test. The
     * appended separator stops "/a/b" from matching "/a/bc/x". A file equal to the folder itself,
     * such as when the name is empty, fails the test. An IOException also counts as outside.
     */
    private static boolean isInsideFolder(File folder, File file) {
        try {
            String base = folder.getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    public void stopDownloadFile() {
        // Only the request is cancelled; stage and the saved arguments stay, so resumeDownloadFile
        // can restart the same step.
        proxy.cancelRequest();
        downloadFileResponse.setDownloadFileStatus(UpDownloadFileStatus.ONPAUSE);
        bus.post(downloadFileResponse);
    }

    public void resumeDownloadFile() {
        // Resuming a folder re-requests the whole listing and restarts every entry, not just the
        // one that was interrupted.
        switch (stage) {
            case DOWNLOADFILE:
                downloadFile(downloadFileItem);
                break;
            case DOWNLOADFOLDER:
                downloadFolder(downloadFolderItem);
                break;
            case STARTDOWNLOADFILE:
                startDownloadFile(startDownUrl, startDownFilePath, startDownFileName);
                break;
        }
    }

}
