/*
 * Runs automatic photo backup. A singleton holds the DCIM path and a queue of file ids already
 * known, loaded from FileBackTable. doBackUp asks a server whether the user is blacklisted. An
 * errorCode of 0 turns auto backup off in preferences; any other code logs analytics and starts
 * UpLoadThread. The thread may first reset the stored ids. When backup is enabled, first launch is
 * over, Wi-Fi is on, the token is not "-1" and a DCIM path exists, it starts the backup provider
 * and walks DCIM. Each .jpg with an id not yet in the queue becomes a backup job.
 */
package com.letv.cloud.disk.upload.back;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;

import com.letv.cloud.commonlibs.umeng.AnalyticsUtils;
import com.letv.cloud.disk.DiskApplication;
import com.letv.cloud.disk.database.FileBackTable;
import com.letv.cloud.disk.database.FileJobItem;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.letv.cloud.disk.network.toolbox.JsonObjectRequest;
import com.letv.cloud.disk.uitls.LoginUtils;
import com.letv.cloud.disk.uitls.MLog;
import com.letv.cloud.disk.uitls.NetWorkTypeUtils;
import com.letv.cloud.disk.uitls.SharedPreferencesHelper;
import com.letv.cloud.disk.uitls.StatisticsUtil;
import com.letv.cloud.disk.uitls.Tools;
import com.letv.cloud.disk.upload.tool.FileID;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONObject;

/**
 * 自动备份工具类
 */
public class BackUtils {

	/**
	 * Shared across threads, so it is a concurrent queue; initBackUpIDs replaces the whole
	 * reference.
	 */
	public static ConcurrentLinkedQueue<String> mBackUpIDs = null;

	private static Context mContext = null;

	private static BackUtils instatnce = null;

	/**
	 * Public DCIM directory, read once when the singleton is built; the walk starts here.
	 */
	private static String mPath = null;

	/**
	 * The static fields are filled by this constructor, so the first context given to getInstance
	 * is the one kept.
	 */
	private BackUtils(Context context) {
		mContext = context;
		mPath = Environment
				.getExternalStoragePublicDirectory(
						Environment.DIRECTORY_DCIM).getPath();
		mBackUpIDs = FileBackTable.loadFileIDs(context);
	}

	/**
	 * Synchronized so two first calls cannot build two instances; the context argument is ignored
	 * once an instance exists.
	 */
	public static synchronized BackUtils getInstance(Context context) {
		if (instatnce == null) {
			instatnce = new BackUtils(context);
		}
		return instatnce;
	}

	/**
	 * Clears the table, then reloads the queue from it, so photos seen before can be queued again
	 * on the next walk.
	 */
	public void initBackUpIDs() {
		FileBackTable.clearFile(mContext);
		mBackUpIDs = FileBackTable.loadFileIDs(mContext);
	}

	public void doBackUp(final boolean initFlag) {
		String uid = LoginUtils.getInstance().getUID();
		final String url = "http://cloud-disk.example/ledisk/Blacklimit/getblackuser?uid="
				+ uid;
		// Method 0 is a GET in Volley.
		JsonObjectRequest request = new JsonObjectRequest(0, url,
				null, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						// optInt returns 0 when errorCode is absent, so a reply without it also
						// turns auto backup off.
						int mErrorCode = response.optInt("errorCode");
						// errorCode 0: user is blacklisted, auto backup gets switched off
						if (mErrorCode == 0) {
							SharedPreferences.Editor edit = SharedPreferencesHelper.getEditor();
							edit.putBoolean("isautobackup", false);
							edit.commit();
						} else {

							AnalyticsUtils.getInstance().onEvent(mContext, "dobackup");
							StatisticsUtil.photoInfo(mContext);
							// The walk and id hashing run on their own thread rather than in this
							// response callback.
							new UpLoadThread(initFlag).start();
						}
					}
				}, new Response.ErrorListener() {

					// A failed request starts no backup in this round.
					@Override
					public void onErrorResponse(VolleyError error) {

					}
				});
		DiskApplication.getInstance().addToRequestQueue(request);
	}

	private class UpLoadThread extends Thread {

		private boolean initFlag = false;

		public UpLoadThread(boolean initFlag) {
			this.initFlag = initFlag;
		}

		@Override
		public void run() {
			super.run();
			if (initFlag) {
				BackUtils.getInstance(mContext).initBackUpIDs();
			}
			boolean flag = SharedPreferencesHelper.getSharedPreferences()
					.getBoolean("isautobackup", true);
			boolean first = SharedPreferencesHelper.getSharedPreferences()
					.getBoolean("launchappfirst", true);
			// Nothing is backed up until the first-launch flag has been cleared; the flag defaults
			// to true.
			if (first)
				return;
			if (flag && NetWorkTypeUtils.isWifi()
					&& !LoginUtils.getInstance().getSSoTk().equals("-1")
					&& !TextUtils.isEmpty(mPath)) {
				DiskApplication.getInstance().getBackUpManager().getProvider()
						.init();
				getFiles(DiskApplication.getInstance().getApplicationContext(),
						mPath);
			}
		}
	}

	/**
	 * Recurses depth-first into every non-hidden directory, then looks at the entry's own name; a
	 * match such as IMG_01.JPG passes because the name is lowercased first.
	 */
	public void getFiles(Context context, String filePath) {
		File relPath = new File(filePath);
		File[] files = relPath.listFiles();
		if (files == null) {
			return;
		}
		for (int i = 0; i < files.length; i++) {
			if (files[i].isDirectory()) {
				if (!files[i].isHidden()) {
					String dirPath = files[i].toString() + "/";
					getFiles(context, dirPath);
				}
			}
			if (!files[i].getName().toLowerCase().endsWith(".jpg")) {
				continue;
			}
			try {
				String path = files[i].getPath();
				File file = new File(path);
				if (file.exists()) {
					FileID fileId = FileID.calc(files[i].getPath());
					// A file whose id cannot be computed gets "", so after the first such file
					// every later one is already in the queue and is skipped.
					String s = fileId == null ? "" : fileId.getId();
					if (!mBackUpIDs.contains(s)) {
						// The id is queued before the job is sent, so the same photo is not queued
						// twice in this or any later walk until the ids are reset.
						mBackUpIDs.add(s);
						FileJobItem mFileJobItem = new FileJobItem();
						mFileJobItem.setJobKey(Tools.getUUID());
						mFileJobItem.setJobType("1");
						mFileJobItem.setName(files[i].getName());
						mFileJobItem.setPath(path);
						mFileJobItem.setTimestamp(files[i].lastModified());
						mFileJobItem.setSize(files[i].length());
						mFileJobItem.setId(s);
						mFileJobItem.setPid(DiskApplication.getInstance()
								.getROOTPID());
						mFileJobItem.setStatus(1);
						mFileJobItem
								.setUserKey(LoginUtils.getInstance().getUID());
						DiskApplication.getInstance().getBackUpManager()
								.backup(mFileJobItem);
					}
				}
			} catch (FileNotFoundException e) {
				MLog.e("error", e.getMessage(), e);
			} catch (NoSuchAlgorithmException e) {
				MLog.e("error", e.getMessage(), e);
			} catch (IOException e) {
				MLog.e("error", e.getMessage(), e);
			}

		}
	}

}
