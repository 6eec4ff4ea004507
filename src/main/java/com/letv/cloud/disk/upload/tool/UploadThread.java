/*
 * Uploads a single chip of a file, then keeps uploading whatever chip the server names next, until
 * the server reports the file complete or the owner stops it. HttpOpt.doPOSTReal sends the data
 * and calls back into uploadedData with byte counts, which are turned into percentage callbacks.
 * The result is left in status for Upload to read after join.
 */
package com.letv.cloud.disk.upload.tool;

import com.letv.cloud.disk.uitls.MLog;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadThread  implements Runnable , HttpOpt.UploadedData {
    private String filename;
    /**
     * Stays -1 unless the loop ends on completion or on reply code 2001; Upload counts any
     * non-zero value as a failure.
     */
    private int status = -1;
    /**
     * Starts as the chip given by the server and is replaced by the next chip the server names
     * after each partial reply.
     */
    private long filechip;
    private long chipsize;
    private long totalsize;
    private String uploadid;
    private String uploadurl;
    private ICallBack cb;
    /**
     * Checked only at the top of each loop pass, so clearing it lets the current request finish
     * first.
     */
    private boolean isRun;
    private long uploaded;
    /**
     * Last server progress percentage, the base that uploadedData adds live bytes to.
     */
    private double progress;
    private double progressCb;

    public UploadThread(String filename,
                        int filechip,
                        long chipsize,
                        long totalsize,
                        String uploadid,
                        String uploadurl,
                        ICallBack cb) {
        this.filename = filename;
        this.filechip = filechip;
        this.chipsize = chipsize;
        this.totalsize = totalsize;
        this.uploadid = uploadid;
        this.uploadurl = uploadurl;
        this.cb = cb;
        this.isRun = true;
    }

    /**
     * Leaves every field unset, so run returns at once and status stays -1.
     */
    public UploadThread() {
        this.filename = null;
        this.filechip = -1;
        this.chipsize = -1;
        this.totalsize = -1;
        this.uploadid = null;
        this.uploadurl = null;
        this.cb = null;
        this.isRun = true;
    }

    public boolean isRun() {
        return isRun;
    }

    public void setRun(boolean isRun) {
        this.isRun = isRun;
    }

    public int getStatus() {
        return status;
    }

    @Override
    public void run() {
        boolean f = true;
        String strRet = null;

        // Any missing field ends the thread silently, with status still -1.
        if (filename == null || filename.equals("")) return;
        if (filechip == -1) return;
        if (chipsize == -1) return;
        if (totalsize == -1) return;
        if (uploadid == null || uploadid.equals("")) return;
        if (uploadurl == null || uploadurl.equals("")) return;
        // One counter covers both empty replies and error codes, so they share the retry limit.
        int retimes = 0;
        JSONObject json_obj = null;
        try {
            for (; f && isRun; ) {

                strRet = HttpOpt.doPOSTReal(uploadurl, filename, filechip, chipsize, totalsize,UploadThread.this);
                if (strRet == null || strRet.equals("")) {
                    // An empty reply is retried at once, without a pause, until the counter
                    // reaches 5, which means six tries at most.
                    if (retimes >= 5) {
                        this.status = -1;
                        return;
                    } else {
                        retimes += 1;
                        continue;
                    }
                }
                json_obj = new JSONObject(strRet);

                if (json_obj.getInt("code") != 2000) {
                    // Code 2001 ends this thread as a success without reading a result, while code
                    // 2002 falls through and is handled like a normal reply.
                    if (json_obj.getInt("code") == 2001) {
                        this.status = 0;
                        return;
                    } else if (json_obj.getInt("code") == 2002) {
                    } else {
                        // Other codes are retried every 100 ms; at 10 the exception thrown is
                        // caught below, which sets status -1.
                        if (retimes >= 10) {
                            if (json_obj.has("msg")) {
                                throw new UploadServerException("code:" + String.valueOf(json_obj.getInt("code") + " ")
                                        + json_obj.getString("msg"));
                            } else {
                                throw new UploadServerException("code:" +
                                        String.valueOf(json_obj.getInt("code")) + " unknow error");
                            }
                        } else {
                            retimes += 1;
                            Thread.sleep(100);
                            continue;
                        }
                    }
                }

                JSONObject json_result = json_obj.getJSONObject("result");

                if (json_result.has("complete") && json_result.getBoolean("complete")) {
                    if (cb != null)
                        cb.callback("{\"code\":10, \"msg\": \"" + json_result.getString("downloadUrl") + "\"}");
                    f = false;
                } else {
                    if (cb != null)
                        cb.callback("{\"code\":0, \"msg\": \"" + json_result.getString("progress") + "\"}");
                    f = true;
                    progress = json_result.optDouble("progress");
                    filechip = json_result.getJSONArray("fileChips").getInt(0);
                }
            }
            // Leaving because isRun was cleared keeps f true, so a stopped chip counts as failed.
            this.status = f ? -1 : 0;
        } catch (UnsupportedEncodingException e) {
            this.status = -1;
            MLog.e("error",e.getMessage(),e);
        } catch (FileNotFoundException e) {
            this.status = -1;
            MLog.e("error",e.getMessage(),e);
        } catch (IOException e) {
            this.status = -1;
            MLog.e("error",e.getMessage(),e);
        } catch (JSONException e) {
            this.status = -1;
            MLog.e("error",e.getMessage(),e);
        } catch (UploadServerException e) {
            this.status = -1;
            MLog.e("error",e.getMessage(),e);
        } catch (InterruptedException e) {
            this.status = -1;
            MLog.e("error",e.getMessage(),e);
        }
    }

    @Override
    public void uploadedData(long data) {
        if (progress != 0) {
            uploaded = (long) ((progress / 100.0) * totalsize) + data;
            double tt = uploaded * 100 / totalsize;
            if (progressCb != tt) {
                if (cb != null)
                    cb.callback("{\"code\":0, \"msg\": \"" + tt + "\"}");
                progressCb = tt;
            }
        }

    }
}
