/*
 * Downloads an upgrade APK over HTTP into a chosen or fallback directory, shows its progress in a
 * notification, and hands the finished file to the system installer. The constructor validates
 * input and creates the notification, and onPreExecute posts it at 0%. doInBackground streams the
 * body to disk while updating the progress field, and onProgressUpdate throttles refreshes through
 * the handler. onPostExecute then sends FINISH or WAIT depending on whether progress reached 100.
 * The static state field is shared by every instance, and close() ends the copy loop early by
 * clearing flag.
 */
package com.letv.android.client.upgrade.core.upgrade.host;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RemoteViews;

import com.letv.android.client.upgrade.utils.ResourceUtil;
import com.letv.component.core.async.LetvAsyncTask;
import com.letv.component.utils.DebugLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpgradeDownloadAsyncTask extends LetvAsyncTask<Integer, Void> {

	private static final String TAG = "UpgradeDownloadAsyncTask";
	/** 正在运行 **/
	public static final int RUNNING = 0;
	/** 下载完成 **/
	public static final int FINISH = 1;
	/** 准备执行 **/
	public static final int WAIT = 2;
	/** 下载状态 **/
	public static int state = WAIT;

	// 网络状态
	public static int networkState;

	private Activity activity;

	private NotificationManager notificationManager;

	/**
	 * 开始位置
	 */
	public int startPosition = 0;

	/**
	 * 应用名称
	 */
	private String appName = "LetvAndroidChient.apk";

	/**
	 * 最新版本号
	 */
	private String newV;

	/**
	 * 下载链接
	 */
	private String url;

	private int oldProgress;

	/**
	 * 通知中实时刷新进度条显示
	 */
	private Notification notification;

	/**
	 * 通知唯一标识ID
	 */
	public static final int NOTIFICATION_ID = 2236;

	/**
	 * 当前进度，也是更新已下载的进度条显示
	 */
	public int progress;

	/**
	 * 控制是否继续下载
	 */
	private boolean flag = true;
	/**
	 * 下载路径
	 */
	private String path;

	private DownloadHostCallBack callback;

	/**
	 * Created with no Looper argument, so messages run on the thread that constructs the task;
	 * each case reads the progress and path fields as they are when it runs.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
			// Redraws the bar and percentage text and re-posts under the same ID, replacing the
			// existing notification rather than adding another.
			case RUNNING:
				notification.contentView.setProgressBar(
						ResourceUtil.getId(activity, "upgrade_progress_value"),
						100, progress, false);
				notification.contentView.setTextViewText(
						ResourceUtil.getId(activity, "upgrade_progress_text"),
						progress + "%");
				notificationManager.notify(NOTIFICATION_ID, notification);
				break;
			// Switches the notification to its finished look with the bar hidden, then opens the
			// downloaded file with the APK MIME type; NEW_TASK lets it start outside the
			// activity's task.
			case FINISH:
				notificationManager.cancel(NOTIFICATION_ID);
				notification.icon = ResourceUtil.getDrawableId(activity,
						"upgrade_notification01");
				notification.tickerText = activity.getString(ResourceUtil
						.getStringId(activity, "upgrade_update_finish"));

				notification.contentView.setProgressBar(
						ResourceUtil.getId(activity, "upgrade_progress_value"),
						100, 100, false);
				notification.contentView.setTextViewText(
						ResourceUtil.getId(activity, "upgrade_progress_text"),
						activity.getString(ResourceUtil.getStringId(activity,
								"upgrade_update_finish_install")));
				notification.contentView.setViewVisibility(
						ResourceUtil.getId(activity, "upgrade_progress_value"),
						View.GONE);

				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				String type = "application/vnd.android.package-archive";
				File file = new File(path + "/" + appName);
				intent.setDataAndType(Uri.fromFile(file), type);
				activity.startActivity(intent);

				break;

			case WAIT:
				// Reached when the download ended below 100%, so the notification is removed and
				// the shared state returns to idle.
				notificationManager.cancel(NOTIFICATION_ID);
				state = WAIT;
				break;
			default:
				break;
			}
		};

	};

    public UpgradeDownloadAsyncTask(Activity pContext, String url, String newV,
                                    DownloadHostCallBack callback, String path)
            throws UpdataAppException {
        super();
        if (url == null || url.length() <= 0 || pContext == null) {
            throw new UpdataAppException();
        }
        this.url = url;
        this.newV = newV;
        activity = pContext;
        notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        notification = new Notification();
        this.callback = callback;
        this.path = path;
    }

	@Override
	protected Void doInBackground() {
        state = RUNNING;
        // With no target directory given, the external storage root is used when mounted,
        // otherwise the app-private directory "updata".
        if (path == null || "".equalsIgnoreCase(path)) {
            if (!android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
                path = activity.getDir("updata", Context.MODE_PRIVATE).getPath();
            } else {
                path = android.os.Environment.getExternalStorageDirectory()
                        .getPath();
            }
        }
        try {
            URL url = new URL(this.url);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setAllowUserInteraction(true);
            // Is -1 when the server sends no length; the loop then relies on end of stream, where
            // progress is forced to 100.
            int fileLength = conn.getContentLength();
            InputStream is = conn.getInputStream();
            File fp = new File(path);
            if (!fp.exists()) {
                fp.mkdirs(); // 创建文件夹
            }
            File file = new File(path + File.separator + appName);
            if(file.exists()&&file.isFile()){
            	file.delete();
            }

            FileOutputStream fos = new FileOutputStream(file);
            int read = 0;
            byte[] buf = new byte[1024 * 1024];
            int finishSize = startPosition;
            while (flag) {
                // Publishes the value from the previous chunk at the top of each pass;
                // onProgressUpdate ignores the argument and reads the field.
                publishProgress(this.progress);// 更新下载进度条
                if ((read = is.read(buf)) == -1) {
                    if (fileLength <= 0) {
                        this.progress = 100;
                    }
                    publishProgress(this.progress);
                    break;

                }
                fos.write(buf, 0, read);
                finishSize += read;
                // Example: fileLength 2,000,000 and finishSize 1,048,576 give 52.4, truncated to
                // 52.
                this.progress = (int) (finishSize * 100.0f / fileLength);
                if (finishSize == fileLength) {
                    this.progress = 100;
                    publishProgress(this.progress);
                    break;
                }
            }
            is.close();
            fos.close();
            conn.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.log(TAG, "host down error");
        }
        return null;
	}

	/**
	 * 方法描述：停止下载
	 */
	public void close() {
		flag = false;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		// 100 is the only success signal: it comes from matching the declared length, or from end
		// of stream when no length was sent; an early end of stream with a known length stays
		// below 100.
		if (progress == 100) {
			// Mode 644 lets other processes, such as the installer launched by FINISH, read the
			// file even when it sits in the app-private directory; the process is started but not
			// waited for.
			String[] args = { "chmod", "644", path + "/" + appName };
			ProcessBuilder builder = new ProcessBuilder(args);
			try {
				builder.start();
			} catch (IOException e) {
				e.printStackTrace();
			}
			handler.sendEmptyMessage(FINISH);
			state = FINISH;
		} else {
			handler.sendEmptyMessage(WAIT);

		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		Intent intent = new Intent();
		PendingIntent pendingIntent = PendingIntent.getActivity(activity, 0, intent, 0);

		notification.icon = ResourceUtil.getAnimId(activity,
				"upgrade_notification_download");
		notification.tickerText = activity.getApplicationContext().getString(
				ResourceUtil.getStringId(activity,
						"upgrade_update_asynctask_downloading"));
		notification.flags = Notification.FLAG_AUTO_CANCEL;

		RemoteViews contentView = new RemoteViews(activity.getPackageName(),
				ResourceUtil.getLayoutId(activity,
						"upgrade_notification_layout"));
		contentView
				.setTextViewText(ResourceUtil.getId(activity,
						"upgrade_app_name"), "letv v" + newV);
		contentView.setTextViewText(ResourceUtil.getId(activity,
				"upgrade_progress_text"), "0%");
		contentView.setProgressBar(ResourceUtil.getId(activity,
				"upgrade_progress_value"), 100, 0, false);
		notification.contentView = contentView;
		notification.contentIntent = pendingIntent;
		notificationManager.notify(NOTIFICATION_ID, notification);
	}

	@Override
	protected void onProgressUpdate(Integer... values) {

		// Refreshes only when progress exceeds the last refreshed value by more than 2, e.g. from
		// 0 the first refresh is at 3 or more; a final 100 may be skipped, but FINISH sets the bar
		// to full.
		if (notification != null && progress > oldProgress + 2) {
			oldProgress = progress;
			handler.sendEmptyMessage(RUNNING);
		}
		super.onProgressUpdate(values);
	}

    /**
     * Thrown by the constructor for a null or empty url or a null activity; printStackTrace prints
     * one fixed line instead of a trace.
     */
    public static class UpdataAppException extends Exception {
        private static final long serialVersionUID = 1L;

        @Override
        public void printStackTrace() {
            System.err
                    .println("Updata fail , parameters not initialized");
        }
    }
}
