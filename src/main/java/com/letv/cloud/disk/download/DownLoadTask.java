/*
 * Resumes one file download in the background, writing into a ".tmp" file from the offset already
 * stored on the job's item and renaming it to the final name once the stream ends. doInBackground
 * returns a result code that onPostExecute turns into a status and a toast: 1 finished, -1 bad URL
 * or progress overrun, -2 file or network failure, -3 too little storage, and null for stopped or
 * skipped. stopTask clears the run flag, which the read loop checks after each buffer, so a
 * stopped task leaves the partial file and its progress for a later run. Progress goes back to the
 * job through publishProgress, at most about once every three seconds.
 */
package com.letv.cloud.disk.download;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.letv.cloud.commonlibs.utils.StorageUtils;
import com.letv.cloud.commonlibs.utils.ToastUtils;
import com.letv.cloud.disk.DiskApplication;
import com.letv.cloud.disk.R;
import com.letv.cloud.disk.database.FileJobItem;
import com.letv.cloud.disk.uitls.MLog;
import com.letv.cloud.disk.uitls.StatisticsUtil;
import com.letv.cloud.disk.uitls.Tools;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 断点下载异步线程
 * 
 * @ClassName: DownLoadTask
 * @Description: 断点下载异步线程
 */
public class DownLoadTask extends AsyncTask<Void, Long, Integer> {
    private String TAG = "DownLoadTask";

    private DownLoadJob mJob;

    private HttpURLConnection connection = null;
    private InputStream is = null;

    /**
     * Cleared only by stopTask. doInBackground checks it before starting and after every buffer,
     * and a cleared flag ends with a null result.
     */
    private boolean mIsAllowRun = true;

    /**
     * Taken from the job when doInBackground starts and read again in onPostExecute for the name,
     * hash and status, so it stays null until the task has run.
     */
    FileJobItem fileJobItem = null;

    public DownLoadTask(DownLoadJob mJob) {
        this.mJob = mJob;
    }

    @Override
    public void onPreExecute() {
        mIsAllowRun = true;
        super.onPreExecute();
    }

    @Override
    protected Integer doInBackground(Void... params) {
        fileJobItem = mJob.getFileJobItem();
        // 1,普通完成
        // -1,URL地址为空
        // -2,下载失败
        // -3,空间不足
        // null,暂停
        MLog.i("dltrace", "fileJobItem下载====" +fileJobItem.getId()  + "==name==" +fileJobItem.getName());
        if (!mIsAllowRun)
            return null;
        // Progress already past the total size is treated like a pause, and nothing is fetched.
        if (fileJobItem.getProgresize() > fileJobItem.getSize()) {
            return null;
        } else if (StorageUtils.getSdcardAvailableSpace() < fileJobItem.getSize()) {
            // The whole file size is compared with free space, not just the bytes still missing,
            // so a nearly finished large file can still end with -3.
            return -3;
        } else {
            RandomAccessFile raFile = null;
            try {
                File file = null;
                if (TextUtils.isEmpty(fileJobItem.getPath())) {
                    // With no target path, the name is resolved against the download directory. A
                    // name that escapes it, such as one starting with "../", gives -2 before any
                    // file is created.
                    if (!isInsideDir(DownloadUtil.getDownloadDir(), new File(DownloadUtil.getDownloadDir(), fileJobItem.getName()))) {
                        return -2;
                    }
                    file = new File(DownloadUtil.getDownloadDir(), fileJobItem.getName() + ".tmp");
                } else {
                    // Creates the parent folders of the custom path, so the temp file can be
                    // opened there.
                    DownloadUtil.mKDownloadDir(fileJobItem.getPath() + ".tmp");
                    file = new File(fileJobItem.getPath() + ".tmp");
                }
                System.out.println("sdcardsdcard::" + fileJobItem.getPath());

                // 0长度创建空文件解决方案。
                if (fileJobItem.getSize() == 0) {
                    // Zero-byte files skip the temp file and the network. The final file is
                    // created empty and success is returned at once.
                    if (TextUtils.isEmpty(fileJobItem.getPath())) {
                        new File(DownloadUtil.getDownloadDir(), fileJobItem.getName()).createNewFile();
                    } else {
                        new File(fileJobItem.getPath()).createNewFile();
                    }
                    return 1;
                }

                // Mode "rw" creates the temp file or opens it without truncating, so earlier bytes
                // stay and the seek below resumes after them.
                raFile = new RandomAccessFile(file, "rw");
                MLog.i(TAG, "begin connection");

                // The byte range is requested as query parameters. For example, progress 4096 of
                // 10000 appends "&rstart=4096&rend=10000", and the leading "&" expects the remote
                // URL to carry a query already.
                URL url = new URL(fileJobItem.getRemoteUrl() + "&rstart=" + fileJobItem.getProgresize() + "&rend="
                        + fileJobItem.getSize());
                MLog.i(TAG, "url:" + fileJobItem.getRemoteUrl());
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                connection.setConnectTimeout(1000 * 15);
                connection.setDoInput(true);
                connection.setUseCaches(false);
                connection.setRequestProperty("User-Agent", "Android " + Tools.getStatisticsAPPVersion(DiskApplication.getInstance()));
                connection.setRequestProperty("Referer", "http://referer.example");
                MLog.i(TAG, "rstart-rend:" + fileJobItem.getProgresize() + "-" + fileJobItem.getSize());
                // Used only for logging; the loop ends at end of stream, not at this length.
                final long totleSize = connection.getContentLength();

                is = connection.getInputStream();
                raFile.seek(fileJobItem.getProgresize());

                MLog.i(TAG, "connection file content length::" + totleSize);
                int size = 0;
                int bufferSize = 100 * 1024;
                byte[] buffer = new byte[bufferSize];

                long beginTimeStamp = System.currentTimeMillis();
                long endTimeStame = 0;
                while ((size = is.read(buffer)) != -1) {
                    raFile.write(buffer, 0, size);
                    final int writeCount = size;
                    // The shared item is advanced after every buffer, so a later run or the job
                    // sees exactly how many bytes the temp file holds.
                    fileJobItem.setProgresize(fileJobItem.getProgresize() + writeCount);

                    if (mIsAllowRun) {
                        endTimeStame = System.currentTimeMillis();
                        // Progress is published only when three seconds have passed since the last
                        // publish. The value sent is just the last buffer's byte count.
                        if (endTimeStame - beginTimeStamp >= 1000 * 3) {
                            // If more bytes arrived than the expected size, progress is reset to 0
                            // and -1 is returned, so the next attempt starts the file over.
                            if (fileJobItem.getProgresize() > fileJobItem.getSize()) {
                                fileJobItem.setProgresize(0);
                                return -1;
                            }
                            publishProgress(new Long[] { (long) writeCount });
                            beginTimeStamp = endTimeStame;
                        }
                    } else {
                        // Leaving the loop here reaches the flag check below, which returns null
                        // and keeps the ".tmp" file.
                        break;
                    }
                }
                MLog.i(TAG, "read total size::" + fileJobItem.getProgresize());
                if (mIsAllowRun) {
                    // Renaming drops the ".tmp" suffix, in the same folder the temp file was
                    // created in.
                    if (TextUtils.isEmpty(fileJobItem.getPath())) {
                        file.renameTo(new File(DownloadUtil.getDownloadDir(), fileJobItem.getName()));
                    } else {
                        file.renameTo(new File(fileJobItem.getPath()));
                    }
                    System.out.println("正常下载完成");
                } else {
                    return null;
                }
            } catch (FileNotFoundException e) {
                MLog.e("error", e.getMessage(), e);
                return -2;
            } catch (MalformedURLException e) {
                MLog.e("error", e.getMessage(), e);
                // A malformed URL gets -1, the code also used for the size overrun; the other I/O
                // failures get -2.
                return -1;
            } catch (IOException e) {
                MLog.e("error", e.getMessage(), e);
                return -2;
            } finally {
                // Runs on every exit after the try starts, including the early returns, so the
                // stream, connection and file are closed each time.
                try {
                    if (is != null) {
                        is.close();
                    }
                    if (connection != null) {
                        connection.disconnect();
                    }
                    if (raFile != null) {
                        raFile.close();
                    }
                } catch (IOException e) {
                    MLog.e("error", e.getMessage(), e);
                }
            }
            return 1;
        }
    }

    /**
     * Canonical paths resolve ".." and links. The separator is added so that "/a/dl" does not
     * match "/a/dl2/x". A path that cannot be resolved counts as outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            String target = file.getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    protected void onProgressUpdate(Long... values) {
        MLog.i(TAG, TAG + " update UI::" + values[0]);
        // Runs on the UI thread and asks the job to refresh its downloaded size. The published
        // value itself is only logged.
        mJob.setDownLoadedSize();
        super.onProgressUpdate(values);
    }

    @Override
    public void onPostExecute(Integer result) {
        super.onPostExecute(result);
        Context context = DiskApplication.getInstance().getApplicationContext();
        // A null result means stopped or skipped, so no status change and no toast.
        if (result != null) {
            switch (result) {
                case 1:
                    mJob.setDownLoadedSize();

                    ToastUtils.showShort(String.format(context.getString(R.string.down_load_notify_content_success), fileJobItem.getName()));
                    break;

                case -1:
                case -2:
                    // Codes -1 and -2 are both reported to statistics with the code, and get
                    // status 6 like the -3 branch.
                    StatisticsUtil.downloadErrorInfo(context, fileJobItem.getFsha1(), result);
                    fileJobItem.setStatus(6);
                    mJob.setDownLoadedSize();

                    ToastUtils.showShort(String.format(context.getString(R.string.down_load_notify_content_file_not_found), fileJobItem.getName()));
                    break;

                case -3:
                    fileJobItem.setStatus(6);
                    mJob.setDownLoadedSize();
                    ToastUtils.showShort(String.format(context.getString(R.string.down_load_notify_content_file_lack_space), fileJobItem.getName()));
                    break;
                default:
                    break;
            }
        } else {
            MLog.i(TAG, "asyn pause!");
        }

        MLog.i(TAG, "asyn down load end....");
    }

    /**
     * cancel(true) makes AsyncTask call onCancelled instead of onPostExecute, and the cleared flag
     * makes the read loop exit after its current buffer.
     */
    public void stopTask() {
        cancel(true);
        mIsAllowRun = false;
    }
}
