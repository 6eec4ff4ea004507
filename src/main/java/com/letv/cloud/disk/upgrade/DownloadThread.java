/*
 * Downloads an update APK on a worker thread. The file name is taken from the URL and appended to
 * the target directory, and the response body is streamed into that file in 8 KB chunks. Each
 * change in whole-percent progress is posted to the handler as UPDATA_DL_UPDATE with the byte
 * counts. A finished, unstopped download is handed to UpgradeTool.installApk, while a non-200
 * response or an IOException posts UPDATA_DL_ERROR. setIsStop lets the UI thread end the copy loop
 * early.
 */
package com.letv.cloud.disk.upgrade;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class DownloadThread extends Thread {

	private static final String TAG = "DownloadThread";

	private String stringUrl;
	private Context context;
	private String downLoadPath;
	private Handler handler;
	/**
	 * Set from another thread via setIsStop and checked after every read; a stopped download is
	 * not installed.
	 */
	private boolean mIsStop;
	/**
	 * Last whole percent that was computed, so setDownloadedSize can skip repeats.
	 */
	private int mProgress;

	public void setIsStop(boolean mIsStop) {
		this.mIsStop = mIsStop;
	}

	public DownloadThread(Context context, Handler hander, String stringUrl, String downLoadPath) {
		this.handler = hander;
		this.stringUrl = stringUrl;
		this.context = context;
		this.downLoadPath = downLoadPath;
	}

	@Override
	public void run() {
		try {
			String apkName = UpgradeTool.getApkVersionName(stringUrl);

			downLoadPath += apkName;
			// When createFile reports failure nothing is downloaded and no message is posted.
			if (UpgradeTool.createFile(downLoadPath)) {

				InputStream inStream = null;
				FileOutputStream outStream = null;
				File file = null;
				try {
					ConnectivityManager connectMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo netWrokInfo = connectMgr.getActiveNetworkInfo();
					netWrokInfo.getExtraInfo();

					HttpParams httpParams = new BasicHttpParams();
					// 设置连接超时和 Socket 超时
					HttpConnectionParams.setConnectionTimeout(httpParams, 5 * 1000);
					HttpConnectionParams.setSoTimeout(httpParams, 5 * 1000);
					HttpConnectionParams.setStaleCheckingEnabled(httpParams, false);

					HttpClient client = new DefaultHttpClient(httpParams);
					HttpGet get = new HttpGet(stringUrl);
					HttpResponse response = null;
					response = client.execute(get);
					int stateCode = response.getStatusLine().getStatusCode();
					HttpEntity entity = response.getEntity();
					if (stateCode == HttpStatus.SC_OK && entity != null) {
						inStream = entity.getContent();
						file = new File(downLoadPath);
						outStream = new FileOutputStream(file);

						int len = 0;
						byte[] mybyte = new byte[8192];// 1024 8192 2048 16384
						long curLength = 0;
						long totLength = entity.getContentLength();
						// The read happens before the flag test, so on a stop the chunk just read
						// is dropped and the partial file stays on disk.
						while ((len = inStream.read(mybyte)) != -1 && !mIsStop) {

							outStream.write(mybyte, 0, len);

							curLength += len;
							setDownloadedSize((int) curLength, (int) totLength);

						}

						entity.consumeContent();

						// A stopped download ends here with no message to the handler.
						if (!mIsStop) {
							UpgradeTool.installApk(context, file);
						}

					} else {
						UpgradeTool.sendMsg(handler, Upgrade_Msg.UPDATA_DL_ERROR);
					}

				} finally {

					if (outStream != null) {
						outStream.close();
					}
					if (inStream != null) {
						inStream.close();
					}
				}
			}

		} catch (IOException e) {
			UpgradeTool.sendMsg(handler, Upgrade_Msg.UPDATA_DL_ERROR);
		}
	}

	/**
	 * Returns early on a zero total to avoid dividing by zero. The long cast keeps curlength * 100
	 * from overflowing int on files above about 21 MB. Example: 4,300,000 of 8,600,000 bytes gives
	 * 50, and a next chunk that still gives 50 posts nothing. A result of 0 is always posted, so
	 * every chunk before the first whole percent sends an update.
	 */
	public void setDownloadedSize(int curlength, int totlength) {
		if (totlength == 0) {
			return;
		}
		int oldProgress = mProgress;
		mProgress = (int) ((long) curlength * 100 / totlength);

		if (mProgress == 0 || mProgress != oldProgress) {

			sendMsg(Upgrade_Msg.UPDATA_DL_UPDATE, curlength, totlength, stringUrl);
		}

	}

	/**
	 * Builds its own Bundle message; the facade reads these three keys in its UPDATA_DL_UPDATE
	 * case.
	 */
	private void sendMsg(int what, int curlength, int totlength, String apkUrl) {
		if (handler != null) {
			Message updateMsg = new Message();
			updateMsg.what = what;
			Bundle data = new Bundle();
			data.putInt(Upgrade_Msg.KEY_APK_CURRENT, curlength);
			data.putInt(Upgrade_Msg.KEY_APK_TOTAL, totlength);
			data.putString(Upgrade_Msg.KEY_APK_URL, apkUrl);

			updateMsg.setData(data);
			handler.sendMessage(updateMsg);
		}
	}
}
