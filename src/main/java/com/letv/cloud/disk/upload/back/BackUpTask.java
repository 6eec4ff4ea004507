/*
 * Runs one backup upload as an AsyncTask. doInBackground posts the file and device details to the
 * backup init endpoint, takes the upload URL, app key and token from the reply, then passes the
 * file path to Upload, which reports back through callback. onPostExecute maps the "ok" or "error"
 * result to status 3 or 6 and fires the job's end event. callback stores progress and can also end
 * the job itself on codes 10 and -30.
 */
package com.letv.cloud.disk.upload.back;

import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.letv.cloud.disk.DiskApplication;
import com.letv.cloud.disk.constants.AppConstants;
import com.letv.cloud.disk.database.FileJobItem;
import com.letv.cloud.disk.network.toolbox.NetTools;
import com.letv.cloud.disk.uitls.LoginUtils;
import com.letv.cloud.disk.uitls.MLog;
import com.letv.cloud.disk.uitls.NetWorkTypeUtils;
import com.letv.cloud.disk.uitls.SharedPreferencesHelper;
import com.letv.cloud.disk.uitls.Tools;
import com.letv.cloud.disk.upload.tool.ICallBack;
import com.letv.cloud.disk.upload.tool.Upload;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BackUpTask extends AsyncTask<Void, Integer, String> implements ICallBack {

    private BackUPJob mJob;
    int iRet = 0;
    int mProgress = 0;
    Upload mUpload;

    public BackUpTask(BackUPJob job) {
        mJob = job;
    }

    @Override
    public void onPreExecute() {
        // The start event fires on the main thread before any check, so a job that then fails the
        // Wi-Fi test is still reported as started and later ended.
        mJob.notifyBackUpStarted();

        super.onPreExecute();
    }

    @Override
    protected String doInBackground(Void... params) {
        String res = "error";

        SharedPreferencesHelper.getIsAutoBackupPhoto(true);
        // Failing this repeated Wi-Fi and login check returns "error", which onPostExecute turns
        // into status 6.
        if (!NetWorkTypeUtils.isWifi() || LoginUtils.getInstance().getSSoTk().equals("-1")) {
            return res;
        }

        try {

            FileJobItem fileJobInfo = mJob.getFileJobItem();
            String appVersionName = Tools.getAPPVersion(DiskApplication.getInstance().getApplicationContext());
            String appChannel = Tools.getChannel(DiskApplication.getInstance().getApplicationContext());

            String mPid = SharedPreferencesHelper.getSharedPreferences().getString("back_up_pid", "");
            String fName = fileJobInfo.getName();
            String sso_tk = LoginUtils.getInstance().getSSoTk();
            String fSha1 = fileJobInfo.getId();
            String mMOBILE_MODEL = Tools.getMOBILE_MODEL();
            Map<String, String> mMapParams = new HashMap<String, String>();
            mMapParams.put("sso_tk", sso_tk);
            mMapParams.put("fname", Uri.encode(fName));
            mMapParams.put("fsha1", fSha1);
            mMapParams.put("model", mMOBILE_MODEL);
            mMapParams.put("pid", mPid);
            mMapParams.put("platformid", "100102");
            mMapParams.put("uploadClient", "1");
            mMapParams.put("version_code", appVersionName);
            mMapParams.put("channel", appChannel);
            mMapParams.put("platform", "android");
            URL apiURL = new URL(AppConstants.DISK_BACK_INIT_URL);
            String backPosInfoStr = NetTools.submitPostData(apiURL, mMapParams);
            JSONObject jsonObject = new JSONObject(backPosInfoStr);
            int mErrorCode = jsonObject.optInt("errorCode");
            // With code 0 and a data object, the returned pid is saved for the next call, and the
            // pid, app key, token and upload URL are copied onto the item; without data the item
            // keeps what it had.
            if (mErrorCode == 0) {
                JSONObject dataObject = jsonObject.optJSONObject("data");
                if (dataObject != null) {
                    dataObject.optString("fid");
                    String pid = dataObject.optString("pid");
                    String appkey = dataObject.optString("appkey");
                    String token = dataObject.optString("uploadToken");
                    String uploadurl = dataObject.optString("uploadurl");
                    SharedPreferencesHelper.getEditor().putString("back_up_pid", pid);
                    SharedPreferencesHelper.getEditor().commit();
                    mJob.getFileJobItem().setPid(pid);
                    mJob.getFileJobItem().setAppkey(appkey);
                    mJob.getFileJobItem().setToken(token);
                    mJob.getFileJobItem().setRemoteUrl(uploadurl);
                }
            } else if (mErrorCode == 300001) {
                // 直接视为成功
                res = "ok";
                return res;
            } else if (mErrorCode == 300003) {// 清空保存的pid
                SharedPreferencesHelper.getEditor().putString("back_up_pid", "");
                SharedPreferencesHelper.getEditor().commit();
                res = "error";
                return res;
            }
            // Other error codes also reach this point, so the upload still runs if the item
            // already carries a URL, app key and token.
            String url = mJob.getFileJobItem().getRemoteUrl();
            String appkey = mJob.getFileJobItem().getAppkey();
            String token = mJob.getFileJobItem().getToken();
            if (TextUtils.isEmpty(url) || TextUtils.isEmpty(appkey) || TextUtils.isEmpty(token)) {

                return res;
            }
            mUpload = new Upload(url, appkey, token);
            mUpload.setCb(this);

            String filePath = mJob.getFileJobItem().getPath();

            iRet = mUpload.beginUpload(filePath);

            // Any return of 0 or more from beginUpload counts as success; a negative one leaves
            // "error".
            if (iRet >= 0) {
                res = "ok";
            }

        } catch (Exception e) {

        }
        // Any exception in the block above, such as a reply that is not JSON, is dropped and
        // leaves "error".
        return res;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        mJob.getFileJobItem().setProgresize(mProgress);
    }

    @Override
    public void onPostExecute(String result) {
        super.onPostExecute(result);
        // Success also bumps the provider's static counter. The status set here decides whether
        // BackUpProviderImpl.backUpEnded completes or drops the job.
        if (result.equals("ok")) {
            BackUpProviderImpl.count++;
            mJob.getFileJobItem().setStatus(3);
        } else {
            mJob.getFileJobItem().setStatus(6);
        }
        mJob.notifyBackUpEnded();
    }

    @Override
    public void callback(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            int code = jsonObject.optInt("code");

            if (code == 0) {
                String mMsgStr = jsonObject.optString("msg");
                // The fraction is cut before parsing, so "42.5" gives 42. A msg that is not a
                // number throws NumberFormatException, which the JSONException handler does not
                // catch.
                int index = mMsgStr.lastIndexOf(".");
                if (index != -1) {
                    mMsgStr = mMsgStr.substring(0, index);
                }
                mProgress = Integer.valueOf(mMsgStr);
                // A progress of 0 is not stored, so the item keeps its previous value.
                if (mProgress != 0) {
                    mJob.getFileJobItem().setProgresize(mProgress);
                }
            } else if (code == 10) {
                //上传成功
                mJob.getFileJobItem().setStatus(3);
                // The end event fires here as soon as Upload reports the outcome. onPostExecute,
                // run when doInBackground returns, sets the status from its result and fires the
                // event as well.
                mJob.notifyBackUpEnded();

            } else if (code == -30) {
                //上传错误
                mJob.getFileJobItem().setStatus(6);
                mJob.notifyBackUpEnded();

            }
        } catch (JSONException e) {
            MLog.e("error", e.getMessage(), e);
        }
    }
}
