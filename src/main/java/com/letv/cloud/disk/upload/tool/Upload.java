/*
 * Runs one upload: it checks its settings, asks the server how to split a file, then uploads each
 * chip the server lists on its own thread and reports the outcome. FileID.calc supplies the file's
 * name, id and size, which go into a GET query through HttpOpt. The JSON reply says whether the
 * file is already stored and, if not, which chips to send. Every chip runs as an UploadThread kept
 * in v, so stopUpload can halt them. The rflag field marks a run in progress and freezes the
 * setters until it ends.
 */
package com.letv.cloud.disk.upload.tool;

import android.net.Uri;

import com.letv.cloud.disk.DiskApplication;
import com.letv.cloud.disk.uitls.StatisticsUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Upload {
    private String baseURL;
    private String appKey;
    private String token;
    private ICallBack cb;
    /**
     * Thread count sent to the server; below zero means the default of 1.
     */
    private int tNum;
    /**
     * Chip size in bytes sent to the server; below zero means the default of 1048576.
     */
    private long cSize;
    private long chipline;
    /**
     * True only while beginUpload is between its checks and its return, which the finally block
     * makes sure of even on exceptions.
     */
    private boolean rflag;
    /**
     * Chip workers of the current run, cleared at the start of each run and by stopUpload.
     */
    private Vector<UploadThread> v;

    public Upload() {
        baseURL = null;
        appKey = null;
        token = null;
        cb = null;
        tNum = -1;
        cSize = -1;
        chipline = -1;
        rflag = false;
        v = new Vector<UploadThread>();
    }

    public Upload(String baseurl, String appkey, String token, ICallBack cb, int tnum, long csize, long chipline) {
        this.baseURL = baseurl;
        this.appKey = appkey;
        this.token = token;
        this.cb = cb;
        this.tNum = tnum;
        this.cSize = csize;
        this.chipline = chipline;
        this.rflag = false;
        this.v = new Vector<UploadThread>();
    }

    public Upload(String baseurl, String appkey, String token) {
        this.baseURL = baseurl;
        this.appKey = appkey;
        this.token = token;
        this.cb = null;
        this.tNum = -1;
        this.cSize = -1;
        this.chipline = -1;
        this.rflag = false;
        this.v = new Vector<UploadThread>();
    }

    public String getBaseURL() {
        return baseURL;
    }

    /**
     * Like every setter here, this does nothing while an upload runs, so a run always uses the
     * settings it began with.
     */
    public void setBaseURL(String baseURL) {
        if (!rflag) this.baseURL = baseURL;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        if (!rflag) this.appKey = appKey;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        if (!rflag) this.token = token;
    }

    public ICallBack getCb() {
        return cb;
    }

    public void setCb(ICallBack cb) {
        if (!rflag) this.cb = cb;
    }

    public int gettNum() {
        return tNum;
    }

    public void settNum(int tNum) {
        if (!rflag) this.tNum = tNum;
    }

    public long getcSize() {
        return cSize;
    }

    public void setcSize(long cSize) {
        if (!rflag) this.cSize = cSize;
    }

    public long getChipline() {
        return chipline;
    }

    public void setChipline(long chipline) {
        if (!rflag) this.chipline = chipline;

    }

    /**
     * Only asks each worker to leave its loop after the current request; it does not wait for
     * them, and beginUpload still returns once its joins finish.
     */
    public void stopUpload() {
        for (int i = 0; i < v.size(); i++) {
            v.get(i).setRun(false);
        }
        v.clear();
    }

    /**
     * Blocks until every chip thread ends. It returns 0 on success, 1 if the server already has
     * the file, -1 if already running, -2 to -5 for an empty filename, URL, app key or token, -101
     * if the file id cannot be computed, -6 for an empty reply and -7 if any chip failed. A reply
     * code other than 2000 throws UploadServerException.
     */
    public int beginUpload(String filename) throws FileNotFoundException, NoSuchAlgorithmException, IOException, UploadServerException, JSONException, InterruptedException {
        StringBuilder addr = new StringBuilder();

        if (rflag) return -1;
        if (filename == null || filename.equals("")) return -2;
        if (baseURL == null || baseURL.equals("")) return -3;
        if (appKey == null || appKey.equals("")) return -4;
        if (token == null || token.equals("")) return -5;

        rflag = true;

        v.clear();
        // Set the running flag before the slow file hashing, so a second call made meanwhile gets
        // -1.
        FileID fobj = FileID.calc(filename);
        if (fobj == null) {
            rflag = false;
            return -101;
        }

        // Drops one trailing slash before the query is added, so a base ending in "/up/" gives
        // "/up?appkey=...".
        if (baseURL.substring(baseURL.length() - 1).equals("/")) {
            addr.append(baseURL.substring(0, baseURL.length() - 1));
        } else {
            addr.append(baseURL);
        }
        addr.append("?");
        addr.append("appkey=" + appKey + "&");
        addr.append("token=" + token + "&");
        addr.append("filename=" + Uri.encode(fobj.getName()) + "&");
        addr.append("fileid=" + fobj.getId() + "&");
        addr.append("size=" + fobj.getSize() + "&");
        // files above 512 KB are uploaded in chips
        if (fobj.getSize() > 512 * 1024) {
            addr.append("chip=-1" + "&");
            // With neither value set, a 2 MB file asks for 1048576-byte chips on one thread.
            addr.append("chipsize=" + (cSize < 0 ? 1024 * 1024 : cSize) + "&");
            addr.append("threadnum=" + (tNum < 0 ? 1 : tNum));
        } else {
            addr.append("chip=1");
        }

        try {
        String strRet = HttpOpt.doGet(addr.toString());
        if (strRet == null || strRet.equals("")) {
            rflag = false;
            return -6;
        }
        JSONObject json_obj = new JSONObject(strRet);
        JSONObject json_result = json_obj.getJSONObject("result");

        if (json_obj.getInt("code") != 2000) {
            StatisticsUtil.uploadErrorInfo(DiskApplication.getInstance(), fobj.getId(),
                    json_result.getString("uploadId"), json_obj.getInt("code"));
            if (json_obj.has("msg")) {
                throw new UploadServerException("code:" + String.valueOf(json_obj.getInt("code") + " ")
                        + json_obj.getString("msg"));
            } else {
                throw new UploadServerException("code:" +
                        String.valueOf(json_obj.getInt("code")) + " unknow error");
            }

        }

        // the server already has this file
        if (json_result.getInt("upload") == 1) {
            if (cb != null) cb.callback("{\"code\":10, \"msg\": \"uploaded\"}");
            rflag = false;
            return 1;
        }

        // Each entry is a chip index; the chip size, total size, upload id and upload URL come
        // from the same result and are shared by all chips.
        JSONArray json_array = json_result.getJSONArray("fileChips");
        Thread[] uthread = new Thread[json_array.length()];
        UploadThread[] ut = new UploadThread[json_array.length()];

        int i = 0;
        for (i = 0; i < json_array.length(); i++) {
            ut[i] = new UploadThread(
                    filename,
                    json_array.getInt(i),
                    Integer.parseInt(json_result.getString("chipSize")),
                    Long.parseLong(json_result.getString("totalSize")),
                    json_result.getString("uploadId"),
                    json_result.getString("uploadUrl"),
                    cb
            );
            v.add(ut[i]);
            uthread[i] = new Thread(ut[i]);
            uthread[i].start();
        }

        // Wait for every chip before counting failures, since a chip's status is final only when
        // its thread has ended.
        for (i = 0; i < json_array.length(); i++) {
            uthread[i].join();
        }

        // One failed chip is enough to report code -30 and return -7 for the whole file.
        int errortimes = 0;
        for (i = 0; i < json_array.length(); i++) {
            if (ut[i].getStatus() != 0) {
                errortimes++;
            }
        }
        if (errortimes > 0) {
            if (cb != null) {
                cb.callback("{\"code\":-30, \"msg\": \"failured\"}");
            }
            rflag = false;
            return -7;
        } else {
            if (cb != null) cb.callback("{\"code\":30, \"msg\": \"uploaded\"}");
        }

        rflag = false;
        return 0;
        } finally {
            rflag = false;
        }
    }
}
