/*
 * Lazily opens and caches a second private preferences file, "disk_rd_permanent", along with its
 * own Editor, separate from the one in SharedPreferencesHelper. Callers put values through
 * getEditor and must commit them themselves.
 */
package com.letv.cloud.disk.uitls;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.letv.cloud.disk.DiskApplication;

public class SharedPreferencesPermanentHelper {

	private static SharedPreferences mSharedPreferencesPermanent;
	private static Editor mEditor;

	public final static String APP_SHARD = "disk_rd_permanent";

	public static SharedPreferences getSharedPreferences() {
		if (mSharedPreferencesPermanent == null)
			mSharedPreferencesPermanent = DiskApplication.getInstance()
					.getSharedPreferences(APP_SHARD, Context.MODE_PRIVATE);
		return mSharedPreferencesPermanent;
	}

	public static Editor getEditor() {
		if (mEditor == null)
			mEditor = getSharedPreferences().edit();
		return mEditor;
	}

}
