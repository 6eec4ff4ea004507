/*
 * Defines the schema of the upgrade download store: a downloads table, and a parts table whose
 * download_id column references a download's _id. It also holds the mappers that turn DownloadInfo
 * and PartInfo into ContentValues. DownloadDBUtil uses these names in its queries and these
 * mappers for its inserts and updates. Neither mapper writes _id, so SQLite assigns the id and
 * updates never change it. Sizes and byte offsets live in text columns, so readers parse them back
 * from strings.
 */
package com.letv.android.client.upgrade.core.db;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.letv.android.client.upgrade.bean.DownloadInfo;
import com.letv.android.client.upgrade.bean.PartInfo;

public class DownloadDatabase {
	public static String AUTHORITY = "letvappupgrade";

	public static final String DATABASE_NAME = "letv_upgrade.db";
	public static final int DATABASE_VERSION = 1;

	public DownloadDatabase() {

	}

	private static Context mContext;

	private static DownloadDatabase instance = new DownloadDatabase();

	/**
	 * Overwrites the static context on each call and always returns the single instance created at
	 * class load.
	 */
	public static DownloadDatabase getInstance(Context context) {
		mContext = context;
		return instance;
	}

	public static final class DownloadsTable {
		public static final String TABLE_NAME = "upgrade_apkinfo";
		/**
		 * CONTENT_URI reads AUTHORITY when this nested class is first initialised, so changing
		 * AUTHORITY after that point does not affect it.
		 */
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);

		public static final String KEY_ROWID = "_id";
		public static final String KEY_ID = "id";
		public static final String KEY_URL = "url";
		public static final String KEY_FILE_DIR = "directory";
		public static final String KEY_FILE_NAME = "name";
		public static final String KEY_CREATED = "created";
		public static final String KEY_ELAPSED_TIME = "elapsed_time";
		public static final String KEY_DOWNLOADED = "downloaded";
		public static final String KEY_TOTAL = "total";
		public static final String KEY_THREADS = "threads";
		public static final String KEY_STATE = "state";
		public static final String KEY_INSTALL_TYPE = "install_type";

		/**
		 * _id autoincrements. created, elapsed_time, downloaded and total are text columns, while
		 * threads, state and install_type are integer columns.
		 */
		public static final String TABLE_CREATE = "create table " + TABLE_NAME + "(" + KEY_ROWID + " integer primary key autoincrement, " + KEY_ID + " text not null, " + KEY_URL + " text not null, " + KEY_FILE_DIR + " text not null, " + KEY_FILE_NAME + " text not null, " + KEY_CREATED + " text not null, " + KEY_ELAPSED_TIME + " text not null, " + KEY_DOWNLOADED + " text," + KEY_TOTAL + " text," + KEY_THREADS + " int," + KEY_STATE + " int," + KEY_INSTALL_TYPE + " int" + ");";

		public static final String[] columns = { KEY_ROWID, KEY_ID, KEY_URL, KEY_FILE_DIR, KEY_FILE_NAME, KEY_CREATED, KEY_ELAPSED_TIME, KEY_DOWNLOADED, KEY_TOTAL, KEY_THREADS, KEY_STATE, KEY_INSTALL_TYPE };

		public static void populateValues(ContentValues values, DownloadInfo download) {
			values.put(KEY_ID, download.id);
			values.put(KEY_URL, download.url);
			values.put(KEY_FILE_DIR, download.fileDir);
			values.put(KEY_FILE_NAME, download.fileName);
			values.put(KEY_CREATED, download.created);
			values.put(KEY_ELAPSED_TIME, download.elapsedTime);
			values.put(KEY_DOWNLOADED, download.downloaded);
			values.put(KEY_TOTAL, download.total);
			values.put(KEY_THREADS, download.threads);
			// State is stored through toInt(), so download.state must not be null.
			values.put(KEY_STATE, download.state.toInt());
			values.put(KEY_INSTALL_TYPE, download.installType);
		}
	}

	public static final class ThreadsTable {
		public static final String TABLE_NAME = "upgrade_section_info";
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);

		public static final String KEY_ROWID = "_id";
		public static final String KEY_FIRST_BYTE = "first_byte";
		public static final String KEY_LAST_BYTE = "last_byte";
		public static final String KEY_DOWNLOADED = "downloaded";
		public static final String KEY_DOWNLOAD_ROWID = "download_id";

		public static final String TABLE_CREATE = "create table " + TABLE_NAME + "(" + KEY_ROWID + " integer primary key autoincrement, " + KEY_FIRST_BYTE + " text not null, " + KEY_LAST_BYTE + " text not null, " + KEY_DOWNLOADED + " text not null, " + KEY_DOWNLOAD_ROWID + " integer not null, FOREIGN KEY(" + KEY_DOWNLOAD_ROWID + ") REFERENCES " + DownloadsTable.TABLE_NAME + "(" + DownloadsTable.KEY_ROWID + ")" + ");";

		public static final String[] columns = { KEY_ROWID, KEY_FIRST_BYTE, KEY_LAST_BYTE, KEY_DOWNLOADED, KEY_DOWNLOAD_ROWID };

		/**
		 * All three byte values are written as strings. download.rowId must already hold the
		 * inserted download's _id for the part row to link to it.
		 */
		public static void populateValues(ContentValues values, PartInfo part, DownloadInfo download) {
			values.put(KEY_DOWNLOADED, String.valueOf(part.downloaded));
			values.put(KEY_FIRST_BYTE, String.valueOf(part.firstByte));
			values.put(KEY_LAST_BYTE, String.valueOf(part.lastByte));
			values.put(KEY_DOWNLOAD_ROWID, download.rowId);
		}
	}
}
