/*
 * Performs one file upload in the background for an UploadJob. It first posts the file name, size,
 * login token and client details to the multi-upload endpoint and stores the returned upload URL,
 * app key, file id and token on the job's item; without those it ends with error. Upload then
 * sends the file and reports progress as JSON through callback, which saves whole percentages on
 * the job. A done code sets progress to 100, and onProgressUpdate marks the job complete; an error
 * result marks it failed instead, and both reach the listener only if the task was not cancelled.
 */
package com.letv.cloud.disk.upload;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.text.TextUtils;

import com.letv.cloud.commonlibs.utils.ToastUtils;
import com.letv.cloud.disk.DiskApplication;
import com.letv.cloud.disk.constants.AppConstants;
import com.letv.cloud.disk.network.toolbox.NetTools;
import com.letv.cloud.disk.uitls.LoginUtils;
import com.letv.cloud.disk.uitls.MLog;
import com.letv.cloud.disk.uitls.Tools;
import com.letv.cloud.disk.upload.tool.FileID;
import com.letv.cloud.disk.upload.tool.ICallBack;
import com.letv.cloud.disk.upload.tool.Upload;
import com.letv.cloud.disk.upload.tool.UploadServerException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadTask extends AsyncTask<Void, Integer, String> implements ICallBack {
    Upload mUpload;
    /**
     * Result of beginUpload; reset to -1 before the call, so any exception yields error.
     */
    int iRet = 0;
    /**
     * Last progress reported by callback, read by onProgressUpdate instead of the published
     * values.
     */
    int mProgress = 0;
    private UploadJob mJob;

    public UploadTask(UploadJob mUploadJob) {
        mJob = mUploadJob;
    }

    @Override
    public void onPreExecute() {
        // Runs on the UI thread before the background work, so observers see the job start first.
        mJob.notifyUploadStarted();
        super.onPreExecute();
    }

    /**
     * Gives a JSON object keyed by local path, e.g. {"/sdcard/a.jpg":"a.jpg"}; the response's list
     * is read back with the same path key.
     */
    private String getName() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        String path = mJob.getFileJobItem().getPath();

        String name = mJob.getFileJobItem().getName();
        jsonObject.put(path, name);
        return jsonObject.toString();
    }

    @Override
    protected String doInBackground(Void... params) {
        MLog.i("开始上传线程", "开始");
        String token = LoginUtils.getInstance().getSSoTk();
        String versionName = Tools.getAPPVersion(DiskApplication.getInstance().getApplicationContext());
        String channel = Tools.getChannel(DiskApplication.getInstance().getApplicationContext());
        String mPid = mJob.getFileJobItem().getPid();
        Map<String, String> map = new HashMap<>();
        try {
            FileID fileId = FileID.calc(mJob.getFileJobItem().getPath());
            // The JSON is URL-encoded before going into the form.
            map.put("fname", Uri.encode(getName()));
            map.put("pid", mPid);
            map.put("sso_tk", token);
            map.put("platformid", "100102");
            map.put("uploadClient", "1");
            map.put("version_code", versionName );
            map.put("channel", channel);
            map.put("platform", "android");
            // A one-element array of the file size, e.g. [1048576].
            map.put("fsizearr", "[" + fileId.getSize() + "]");
            URL url = new URL(AppConstants.DISK_UPLOAD_MULTI_URL);
            String responseStr = NetTools.submitPostData(url, map);
            JSONObject response = new JSONObject(responseStr);
            // A non-zero errorCode shows the server message and ends the task as failed without
            // uploading.
            if (response.optInt("errorCode") != 0) {
                //Toast出错信息
                toastError(response.optString("message"));
                return "error";
            }
            JSONObject data = response.optJSONObject("data");
            if (data != null) {
                String uploadurl = data.optString("uploadurl");
                String appkey = data.optString("appkey");
                JSONObject listData = data.optJSONObject("list");
                if (listData != null) {
                    // The per-file entry is keyed by the same path sent in fname.
                    JSONObject uplaodData = listData.optJSONObject(mJob.getFileJobItem().getPath());
                    String fid = uplaodData.optString("fid");
                    String uploadToken = uplaodData.optString("uploadToken");
                    mJob.getFileJobItem().setRemoteUrl(uploadurl);
                    mJob.getFileJobItem().setToken(uploadToken);
                    mJob.getFileJobItem().setId(fid);
                    mJob.getFileJobItem().setAppkey(appkey);
                }
            }

        } catch (JSONException e) {
            MLog.e("error", e.getMessage(), e);
        }catch (MalformedURLException e) {
            MLog.e("error", e.getMessage(), e);

        }catch (Exception e) {
            MLog.e("error", e.getMessage(), e);

        }

        String url = mJob.getFileJobItem().getRemoteUrl();
        String appkey = mJob.getFileJobItem().getAppkey();
        String jobToken = mJob.getFileJobItem().getToken();
        // Any failure above is only logged, so this check decides: without a URL, app key and
        // token on the item the upload is not attempted.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(appkey) || TextUtils.isEmpty(jobToken)) {
            return "error";
        }

        mUpload = new Upload(url, appkey, jobToken);

        // Progress and completion come back through callback.
        mUpload.setCb(this);


        String path = mJob.getFileJobItem().getPath();
        iRet = -1;
        try {
            iRet = mUpload.beginUpload(path);
        } catch (FileNotFoundException e) {
            MLog.e("error", e.getMessage(), e);
        } catch (NoSuchAlgorithmException e) {
            MLog.e("error", e.getMessage(), e);
        } catch (IOException e) {
            MLog.e("error", e.getMessage(), e);
        } catch (UploadServerException e) {
            MLog.e("error", e.getMessage(), e);
            mUpload.stopUpload();

            /**
             * 云盘直接Toast出错的提示
             */
            if (!TextUtils.isEmpty(e.getMessage()) && e.getMessage().contains("code:2110")) {
                if (!e.getMessage().contains("unknow")) {
                    String[] msgs = e.getMessage().split(" ");
                    if (msgs.length > 1 && !TextUtils.isEmpty(msgs[1])) {
                        //Toast出错信息
                        toastError(msgs[1]);
                    }
                } else {
                    //Toast出错信息
                    toastError("剩余上传空间不足");
                }
            }
        } catch (JSONException e) {
            MLog.e("error", e.getMessage(), e);
        } catch (InterruptedException e) {
            // cancel(true) interrupts this thread, and the running upload is stopped here.
            mUpload.stopUpload();
        }

        // A cancelled task never reaches onPostExecute, so this value then goes to onCancelled.
        return iRet >= 0 ? "ok" : "error";
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();

    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        // Only the 100 set by the done code in callback completes the job here; ordinary
        // percentages were already saved by callback.
        if (mProgress == 100) {
            mJob.getFileJobItem().setProgresize(mProgress);
            mJob.setmProgress(mProgress);
            mJob.setStatus(ITaskStatus.STATUS_COMPLETE);
            mJob.getFileJobItem().setStatus(ITaskStatus.STATUS_COMPLETE);
            mJob.notifyUploadEnded();
        }
    }

    @Override
    public void onPostExecute(String result) {
        super.onPostExecute(result);
        // Only failure is handled here; success is finished through onProgressUpdate, since ok
        // alone does not mark the job complete.
        if (result.equals("error")) {
            mJob.setStatus(ITaskStatus.STATUS_FAILURE);
            mJob.getFileJobItem().setStatus(ITaskStatus.STATUS_FAILURE);
            mJob.notifyUploadEnded();
        }
    }

    @Override
    public void callback(String progress) {
        try {
            MLog.e("==========", "====" + progress);
            JSONObject json = new JSONObject(progress);
            int code = json.optInt("code");
            // Code 0 carries a percentage in msg; decimals are cut off, so 42.7 becomes 42, and a
            // 0 is neither published nor saved.
            if (code == 0) {
                String mMsgStr = json.optString("msg");
                int index = mMsgStr.lastIndexOf(".");
                if (index != -1) {
                    mMsgStr = mMsgStr.substring(0, index);
                }
                mProgress = Integer.valueOf(mMsgStr);
                if (mProgress != 0) {
                    publishProgress(mProgress);
                    mJob.setmProgress(mProgress);
                }
            } else if (code == 10) {
                mProgress = 100;
                publishProgress(mProgress);
            }
        } catch (JSONException e) {
            MLog.e("error", e.getMessage(), e);
        }
    }

    /**
     * 在新线程中直接弹出Toast
     */
    private void toastError(final String msg) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The new thread needs its own Looper for a Toast to be built off the UI thread.
                Looper.prepare();
                ToastUtils.showShort(msg);
                Looper.loop();
            }
        }).start();
    }
}
