/*
 * Stores the app's settings in the private preferences file "disk_rd": auto-backup flags for
 * photos, calendar and contacts, an entry flag, the root folder id, a download path tag and the
 * list sort. The file and one Editor are opened on first use from the application instance and
 * cached in static fields. Each getter returns the caller's default when the key is unset, and
 * each commit method puts the value and commits synchronously.
 */
package com.letv.cloud.disk.uitls;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.letv.cloud.disk.DiskApplication;

public class SharedPreferencesHelper {

	private static SharedPreferences mSharedPreferences;
	/**
	 * One editor shared by every commit method, so a commit writes whatever else was put through
	 * it and not yet committed.
	 */
	private static Editor mEditor;

	public final static String APP_SHARD = "disk_rd";

	public static SharedPreferences getSharedPreferences() {
		if (mSharedPreferences == null)
			mSharedPreferences = DiskApplication.getInstance().getSharedPreferences(APP_SHARD,
					Context.MODE_PRIVATE);
		return mSharedPreferences;
	}

	public static Editor getEditor() {
		if (mEditor == null)
			mEditor = getSharedPreferences().edit();
		return mEditor;
	}

	/**
	 * The argument is only the fallback, returned when "isautobackup" has never been stored.
	 */
	public static boolean getIsAutoBackupPhoto(boolean setIsAutoBackup) {
		return getSharedPreferences().getBoolean("isautobackup", setIsAutoBackup);
	}

	public static void commitIsAutoBackupPhoto(boolean isAutoBackup) {
		getEditor().putBoolean("isautobackup", isAutoBackup);
		// commit writes to disk before returning; its boolean result is ignored here.
		getEditor().commit();
	}

	public static boolean getIsAutoBackupCalendar(boolean setIsAutoBackup) {
		return getSharedPreferences().getBoolean("isautobackupcalendar",
				setIsAutoBackup);
	}

	public static void commitIsAutoBackupCalendar(boolean isAutoBackup) {
		getEditor().putBoolean("isautobackupcalendar", isAutoBackup);
		getEditor().commit();
	}

	public static boolean getIsAutoBackupContacts(boolean setIsAutoBackup) {
		return getSharedPreferences().getBoolean("isautobackupcontacts",
				setIsAutoBackup);
	}

	public static void commitIsAutoBackupContacts(boolean isAutoBackup) {
		getEditor().putBoolean("isautobackupcontacts", isAutoBackup);
		getEditor().commit();
	}

	public static boolean getIsEnter(boolean def) {
		return getSharedPreferences().getBoolean("isenter", def);
	}

	public static void commitIsEnter(boolean flag) {
		getEditor().putBoolean("isenter", flag);
		getEditor().commit();
	}

	public static String getROOTPID() {
		// Returns "0" when no root id has been stored.
		return getSharedPreferences().getString("rootID", "0");
	}

	public static void commitROOTPID(String id) {
		getEditor().putString("rootID", id).commit();
	}

	public static String getDownloadPathTag(String def) {
		return getSharedPreferences().getString("download_path_tag", def);
	}

	public static void commitDownloadPathTag(String downloadPathTag) {
		getEditor().putString("download_path_tag", downloadPathTag).commit();
	}

	public static String getFileListSort(String defaultSort) {
		return getSharedPreferences().getString("sort", defaultSort);
	}

	public static void commitFileListSort(String sort) {
		getEditor().putString("sort", sort).commit();
	}
}
