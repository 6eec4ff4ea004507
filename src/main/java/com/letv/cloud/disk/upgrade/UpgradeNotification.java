/*
 * Keeps one status-bar notification for the APK download. A lazily created singleton holds the
 * context, the NotificationManager and a single Notification object that every call changes and
 * reposts under NOTIFICATION_UPGRADE. updateNotification rebuilds the custom layout on each
 * progress tick: it shows a bar while bytes remain, and a completion text with an install intent
 * once current equals total. updateFailNotification reuses the last layout to show a failure text.
 * getInstance must run before any other method, because the others read the static fields it sets.
 */
package com.letv.cloud.disk.upgrade;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.RemoteViews;

import com.letv.cloud.disk.R;
import com.letv.cloud.disk.activity.LoginActivity;
import com.letv.cloud.disk.activity.NewGuideActivity;
import com.letv.cloud.disk.uitls.LoginTypeFitterUtil;

import java.io.File;

public class UpgradeNotification {
	private static final String TAG = "UpgradeNotification";

	
	/**
	 * Set only by the first getInstance call; contexts passed to later calls are ignored.
	 */
	private static Context sContext = null;
	private static UpgradeNotification sInstance = null;
	private static Notification sNotification = null;
	private static NotificationManager sNotificationMgr = null;
	private static Object sLock = new Object();

	
	public static UpgradeNotification getInstance(Context context){
		// The lock makes concurrent first calls share one instance.
		synchronized (sLock) {
			if (sInstance == null) {
				sInstance = new UpgradeNotification(context);
			}
			return sInstance;
		}
	}
	
	private UpgradeNotification(Context ctx) {
		sContext = ctx;
		sNotificationMgr = (NotificationManager) sContext.getSystemService(Context.NOTIFICATION_SERVICE);
		sNotification = new Notification();
	}

	public  void updateNotification(String url, int totLength,
			int curLength, String downLoadPath) {
		// 设置通知栏显示内容
		sNotification.icon = R.drawable.ic_launcher;
		// FLAG_AUTO_CANCEL removes the notification when the user taps it.
		sNotification.flags |= Notification.FLAG_AUTO_CANCEL;

		RemoteViews expandedView = new RemoteViews(sContext.getPackageName(), R.layout.notification_upgrade);

		String apkName = UpgradeTool.getApkVersionName(url);
		// The name is joined directly to the directory, the same way DownloadThread builds its
		// file path.
		String apkPath = downLoadPath+apkName;
		
		expandedView.setTextViewText(R.id.title, apkName);
		expandedView.setTextViewText(R.id.progress_text, getDownloadingText(
				totLength, curLength));
		expandedView.setImageViewResource(R.id.appIcon, sNotification.icon);

		sNotification.contentView = expandedView;

		// Equality is the completion test; for example 8,600,000 of 8,600,000 bytes takes the
		// finished branch. DownloadThread never posts a zero total, so 0 of 0 does not reach here
		// from it.
		if (totLength != curLength) {
			expandedView.setViewVisibility(R.id.download_update, View.VISIBLE);
			expandedView.setViewVisibility(R.id.progress_layout, View.VISIBLE);
			expandedView.setProgressBar(R.id.progress_bar, totLength,
					curLength, false);
			expandedView.setViewVisibility(R.id.download_result, View.GONE);
			// While downloading, a tap opens NewGuideActivity or LoginActivity, depending on
			// LoginTypeFitterUtil.
			sNotification.contentIntent = getDownloadFailIntent();

		} else {
			expandedView.setViewVisibility(R.id.download_update, View.GONE);
			expandedView.setViewVisibility(R.id.progress_layout, View.GONE);
			expandedView.setViewVisibility(R.id.download_result, View.VISIBLE);
			String downloadSuccess = "下载完毕";
			expandedView.setTextViewText(R.id.download_result, downloadSuccess);
			sNotification.contentIntent = getDownloadSuccessIntent(apkPath);
		}
		sNotificationMgr.notify(Upgrade_Msg.NOTIFICATION_UPGRADE, sNotification);
	}
	
	public   void updateFailNotification() {
		// Does nothing until updateNotification has set contentView at least once.
		RemoteViews expandedView = sNotification.contentView;
		if (expandedView != null) {
			expandedView.setViewVisibility(R.id.download_update, View.GONE);
			expandedView.setViewVisibility(R.id.progress_layout, View.GONE);
			expandedView.setViewVisibility(R.id.download_result, View.VISIBLE);
			String downloadSuccess = "下载失败";
			expandedView.setTextViewText(R.id.download_result, downloadSuccess);
			sNotificationMgr.notify(Upgrade_Msg.NOTIFICATION_UPGRADE, sNotification);
		}
	}

	private  PendingIntent getDownloadFailIntent() {
		Intent intent = new Intent();
		if (LoginTypeFitterUtil.isFitterCoolpad()) {
			intent.setClass(sContext, NewGuideActivity.class);
		} else {
			intent.setClass(sContext, LoginActivity.class);
		}
		return PendingIntent.getActivity(sContext, 0, intent,
				Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
	}

	public  void cancelNotification(){
		if(sNotificationMgr!=null){
			sNotificationMgr.cancel(Upgrade_Msg.NOTIFICATION_UPGRADE);
		}
	}
	
	private  PendingIntent getDownloadSuccessIntent(String apkPath) {
		Intent intent = new Intent();
		intent.setAction(android.content.Intent.ACTION_VIEW); 
		File apkfile = new File(apkPath);  
		// The package-archive MIME type lets the system offer an installer for the file when the
		// finished notification is tapped.
		intent.setDataAndType(Uri.fromFile(apkfile), "application/vnd.android.package-archive");
		return PendingIntent.getActivity(sContext, 0, intent,
				Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
	}

	/**
	 * Returns an empty string when the total is zero or negative; otherwise an integer percent,
	 * for example 3,000 of 12,000 bytes gives "25%".
	 */
	private  String getDownloadingText(long totalBytes, long currentBytes) {
		if (totalBytes <= 0) {
			return "";
		}
		long progress = currentBytes * 100 / totalBytes;
		StringBuilder sb = new StringBuilder();
		sb.append(progress);
		sb.append('%');
		return sb.toString();
	}
}
