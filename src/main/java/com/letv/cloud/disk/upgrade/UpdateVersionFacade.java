/*
 * Drives the update flow for an Activity. checkVersion starts CheckVersionThread, whose result
 * arrives on the handler and becomes a "latest" toast, an error dialog or an update dialog.
 * Confirming that dialog starts DownloadThread, whose progress and failures come back to the same
 * handler and are forwarded to the shared UpgradeNotification. The download thread, check progress
 * dialog and notifier are static, so a new facade replaces the ones an earlier instance left. The
 * handler binds to the Looper of the constructing thread, so the facade must be created on a
 * thread that has one, normally the main thread.
 */
package com.letv.cloud.disk.upgrade;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.letv.cloud.commonlibs.utils.ToastUtils;
import com.letv.cloud.disk.R;
import com.letv.cloud.disk.download.DownloadUtil;

import java.util.HashMap;

public class UpdateVersionFacade {
	private Activity context;
	/**
	 * Passed to the notifier so it can rebuild the APK path; DownloadThread is given the same
	 * directory separately.
	 */
	private String downLoadPath = DownloadUtil.getDownloadDir().getPath() ;
	/**
	 * Handed to CheckVersionThread as the version-check URI; the APK address comes later from the
	 * check result.
	 */
	private String downLoadUrl = null;
	private static DownloadThread mDownloadThread;
	private static ProgressDialog checkUpdateInfoProgress;
	private static UpgradeNotification mNotifier;

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// These strings are resolved on every message, including progress ticks that do not
			// use them.
			String downLoadFail = context.getResources().getString(R.string.check_version_download_fail);
			String failBotton = context.getResources().getString(R.string.check_version_confirm) ;
			String lastestVersionTxt = context.getResources().getString(R.string.check_version_latest);
			switch (msg.what) {

			case Upgrade_Msg.UPDATA_CLIENT_FORCE:
				// 版本检测进度条取消
				dismissCheckProgress();
				// The cast relies on CheckVersionThread posting a HashMap with "url" and "msg"
				// keys.
				HashMap<String, String> map1 = (HashMap<String, String>) msg.obj;
				String url1 = map1.get("url");
				String newsmsg1 = map1.get("msg");
				showUpdataDialog(url1, false, newsmsg1);
				break;

			case Upgrade_Msg.UPDATA_IS_NEWEST:
				// 版本检测进度条取消
				dismissCheckProgress();
				ToastUtils.showShort(lastestVersionTxt);
				break;
			case Upgrade_Msg.UPDATA_GET_UNDATAINFO_ERROR:
				// 版本检测进度条取消
				dismissCheckProgress();
				showDownLoadTip(downLoadFail,failBotton);
				break;
			case Upgrade_Msg.UPDATA_CLIENT:
				// 版本检测进度条取消
				dismissCheckProgress();
				HashMap<String, String> map = (HashMap<String, String>) msg.obj;
				String url = map.get("url");
				String newmsg = map.get("msg");
				showUpdataDialog(url, true, newmsg);
				break;

			case Upgrade_Msg.UPDATA_DL_ERROR:

				// A still-running download is told to stop so it will not go on to install.
				if (mDownloadThread != null && mDownloadThread.isAlive()) {
					mDownloadThread.setIsStop(true);
				}
				showDownLoadTip(downLoadFail,failBotton);
				// mNotifier is set in the constructor, so it is non-null once any facade has been
				// created.
				mNotifier.updateFailNotification();

				break;

			case Upgrade_Msg.UPDATA_DL_UPDATE:// 更新通知栏的进度
				Bundle bundle = msg.getData();
				int curlength = bundle.getInt(Upgrade_Msg.KEY_APK_CURRENT);
				int totlength = bundle.getInt(Upgrade_Msg.KEY_APK_TOTAL);
				String apkUrl = bundle.getString(Upgrade_Msg.KEY_APK_URL);
				// Each tick rebuilds the notification; equal current and total bytes switch it to
				// the finished view.
				mNotifier.updateNotification(apkUrl, totlength, curlength, downLoadPath);
				break;

			default:
				break;
			}
		}

		private void dismissCheckProgress() {
			if (checkUpdateInfoProgress != null && checkUpdateInfoProgress.isShowing()) {
				checkUpdateInfoProgress.dismiss();
			}
		}
	};

	public UpdateVersionFacade(Activity ctx, String downLoadUrl) {
		context = ctx;
		this.downLoadUrl =  downLoadUrl;
		mNotifier = UpgradeNotification.getInstance(context);
	}

	/**
	 * flag is true for optional updates, which can be dismissed; false makes the dialog
	 * non-cancelable, and its negative button also finishes the Activity.
	 */
	private void showUpdataDialog(final String dlUrl, final boolean flag, String msg) {
		String titleTxt = context.getResources().getString(R.string.check_version_title);
		String contentTxt = context.getResources().getString(R.string.check_version_msg);
		String confirmTxt = context.getResources().getString(R.string.check_version_confirm);
		String cancellTxt = context.getResources().getString(R.string.check_version_concell);

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setCancelable(flag);
		builder.setTitle(titleTxt);
		builder.setMessage(msg);
		builder.setPositiveButton(confirmTxt, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int i) {
				dialog.dismiss();
				downLoadApk(dlUrl);
			}
		});
		// 强制更新时取消则关闭当前界面
		builder.setNegativeButton(cancellTxt, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int i) {
				dialog.dismiss();
				if (!flag) {
					context.finish();
				}
			}
		});
		builder.show();
	}

	private void downLoadApk(String url) {
		// Without mounted external storage, or without a network, the download is skipped with no
		// message.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return;
		}
		if (UpgradeTool.isNetworkAvaliable(context)) {
			mDownloadThread = new DownloadThread(context, handler, url, DownloadUtil.getDownloadDir().getPath());
			mDownloadThread.start();
		}
		
	}

	/**
	 * Only a user-started check shows the progress dialog; an automatic one passes true to
	 * CheckVersionThread, which then reports only available updates.
	 */
	public void checkVersion(boolean isAutoCheck){
		if(!isAutoCheck){
			String checkVersionTxt = context.getResources().getString(R.string.check_version);
			checkUpdateInfoProgress = new ProgressDialog(context);
			checkUpdateInfoProgress.setMessage(checkVersionTxt);
			checkUpdateInfoProgress.show();
		}
		
		CheckVersionThread checkVersionTask = new CheckVersionThread(context, handler,isAutoCheck,downLoadUrl);
		checkVersionTask.start();
	}

	private void showDownLoadTip(String tips,String buttonTxt) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(tips);
		// A null listener means the button only closes the dialog.
		builder.setPositiveButton(buttonTxt, null);
		builder.show();
	}

}
