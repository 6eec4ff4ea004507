/*
 * Keeps per-user file transfer job records in the SQLite table disk_file_job and turns rows back
 * into FileJobItem objects or wraps them as DownLoadJob and UploadJob. Every read builds a
 * FileJobItem by handing a positioned cursor to getFileJobItemByCursor, and every write goes
 * through getConentValues keyed on jobkey. Most queries add userkey equal to the LoginUtils UID,
 * so results depend on who is logged in when the call runs. Failures are caught as SQLException,
 * logged through MLog, and turned into a default return value instead of being thrown.
 */
package com.letv.cloud.disk.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.letv.cloud.disk.download.DownLoadJob;
import com.letv.cloud.disk.uitls.LoginUtils;
import com.letv.cloud.disk.uitls.MLog;
import com.letv.cloud.disk.upload.UploadJob;

import java.util.ArrayList;

/**
 * Static helpers only. The synchronized methods share the class lock, so at most one of them runs
 * at a time. isAdded, getPathById, getJobByAttr and the four loadOld methods take no lock and can
 * run alongside them.
 */
public class FileJobTable {
	/**
	 * Rewrites the columns from getConentValues on every row whose jobkey matches. Returns the
	 * number of rows changed, which is 0 when no row matches or a SQLException is caught.
	 */
	public synchronized static int updateFileJob(Context context, FileJobItem mFileJobItem) {
		SQLiteDatabase db = DBHelper.getWriteSQLiteDatabase(context);
		String whereClause = "jobkey = ?";
		int mRowID = 0;
		try {
			mRowID = db.update("disk_file_job", mFileJobItem.getConentValues(), whereClause,
					new String[] { mFileJobItem.getJobKey() });
		} catch (SQLException e) {
			MLog.e("error", e.getMessage(), e);
		}
		return mRowID;
	}

	/**
	 * Returns a new FileJobItem for the first row with this jobkey, or null when there is no such
	 * row or the query fails. Callers must handle null.
	 */
	public synchronized static FileJobItem queryFileJobByJobkey(Context context, String jobkey) {
		FileJobItem mFileJobItem = null;
		SQLiteDatabase db = DBHelper.getReadSQLiteDatabase(context);
		String sql = null;
		Cursor cursor = null;
		sql = "select * from disk_file_job where jobkey = ?;";

		try {
			cursor = db.rawQuery(sql, new String[] { jobkey });
			// Checking getCount first means an empty result leaves mFileJobItem null instead of
			// creating an empty item.
			if (cursor != null && cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					mFileJobItem = new FileJobItem();
					mFileJobItem.getFileJobItemByCursor(cursor);
				}
			}
		} catch (SQLException e) {
			MLog.e("error", e.getMessage(), e);
		} finally {
			// Runs on both the success and the exception path, so the cursor is handed back to
			// DBHelper either way.
			DBHelper.getInstance(context).closeCursor(cursor);
		}
		return mFileJobItem;
	}

	/**
	 * Lists the current user's rows with status 2 and the given jobtype. jobtype and the UID are
	 * pasted into the SQL text without quotes. Returns an empty list, never null, when nothing
	 * matches or the query fails.
	 */
	public synchronized static ArrayList<FileJobItem> queryAllUploadingFileJob(Context context, String jobtype) {
		SQLiteDatabase db = DBHelper.getReadSQLiteDatabase(context);
		
		Cursor cursor = null;
		String sql = "select * from disk_file_job where status = 2 and jobtype = " + jobtype + " and userkey = "
				+ LoginUtils.getInstance().getUID() +";";
		ArrayList<FileJobItem> list = new ArrayList<FileJobItem>();
		try {
			cursor = db.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				FileJobItem mFileJobItem = new FileJobItem();
				mFileJobItem.getFileJobItemByCursor(cursor);
				list.add(mFileJobItem);
			}
			// Closes the cursor on the normal path. The finally block still passes the same cursor
			// to DBHelper.closeCursor, and that call is also the only close when the loop throws.
			if (!cursor.isClosed()) {
				cursor.close();
			}
		} catch (SQLException e) {
			MLog.e("error", e.getMessage(), e);
		} finally {
			DBHelper.getInstance(context).closeCursor(cursor);
		}
		return list;
	}
	
	/**
	 * Builds exactly the same SQL as queryAllUploadingFileJob, so for the same jobtype and user
	 * the two methods return the same rows.
	 */
	public synchronized static ArrayList<FileJobItem> queryAllDownloadingFileJob(Context context, String jobtype) {
		SQLiteDatabase db = DBHelper.getReadSQLiteDatabase(context);
		
		Cursor cursor = null;
		String sql = "select * from disk_file_job where status = 2 and jobtype = " + jobtype + " and userkey = "
				+ LoginUtils.getInstance().getUID() +";";
		ArrayList<FileJobItem> list = new ArrayList<FileJobItem>();
		try {
			cursor = db.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				FileJobItem mFileJobItem = new FileJobItem();
				mFileJobItem.getFileJobItemByCursor(cursor);
				list.add(mFileJobItem);
			}
			if (!cursor.isClosed()) {
				cursor.close();
			}
		} catch (SQLException e) {
			MLog.e("error", e.getMessage(), e);
		} finally {
			DBHelper.getInstance(context).closeCursor(cursor);
		}
		return list;
	}

	/**
	 * Same pattern as the other list queries, but it selects status 1 only.
	 */
	public synchronized static ArrayList<FileJobItem> queryAllWaitingFileJob(Context context, String jobtype) {
		SQLiteDatabase db = DBHelper.getReadSQLiteDatabase(context);

		Cursor cursor = null;
		String sql = "select * from disk_file_job"
				+ " where ( status = 1) and jobtype = " + jobtype + " and userkey = "
				+ LoginUtils.getInstance().getUID() + ";";
		ArrayList<FileJobItem> list = new ArrayList<FileJobItem>();
		try {
			cursor = db.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				FileJobItem mFileJobItem = new FileJobItem();
				mFileJobItem.getFileJobItemByCursor(cursor);
				list.add(mFileJobItem);
			}
			if (!cursor.isClosed()) {
				cursor.close();
			}
		} catch (SQLException e) {
			MLog.e("error", e.getMessage(), e);
		} finally {
			DBHelper.getInstance(context).closeCursor(cursor);
		}
		return list;
	}

	/**
	 * Selects rows whose status is 5 or 6. The parentheses keep the OR from escaping the jobtype
	 * and userkey conditions, which would otherwise let every status-6 row of any type or user
	 * through.
	 */
	public synchronized static ArrayList<FileJobItem> queryAllUnLoadingFileJob(Context context, String jobtype) {
		SQLiteDatabase db = DBHelper.getReadSQLiteDatabase(context);
		
		Cursor cursor = null;
		String sql = "select * from disk_file_job" 
				+ " where ( status = 5 or status = 6) and jobtype = " + jobtype
				    + " and userkey = " + LoginUtils.getInstance().getUID() +";";
		ArrayList<FileJobItem> list = new ArrayList<FileJobItem>();
		try {
			cursor = db.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				FileJobItem mFileJobItem = new FileJobItem();
				mFileJobItem.getFileJobItemByCursor(cursor);
				list.add(mFileJobItem);
			}
			if (!cursor.isClosed()) {
				cursor.close();
			}
		} catch (SQLException e) {
			MLog.e("error", e.getMessage(), e);
		} finally {
			DBHelper.getInstance(context).closeCursor(cursor);
		}
		return list;
	}
	
	/**
	 * Selects status 3 for the given jobtype and current user, and returns an empty list on
	 * failure.
	 */
	public synchronized static ArrayList<FileJobItem> queryAllCompletedFileJob(Context context, String jobtype) {
		SQLiteDatabase db = DBHelper.getReadSQLiteDatabase(context);
		
		Cursor cursor = null;
		String sql = "select * from disk_file_job where status = 3 and jobtype = " + jobtype
			    + " and userkey = " + LoginUtils.getInstance().getUID() +";";
		ArrayList<FileJobItem> list = new ArrayList<FileJobItem>();
		try {
			cursor = db.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				FileJobItem mFileJobItem = new FileJobItem();
				mFileJobItem.getFileJobItemByCursor(cursor);
				list.add(mFileJobItem);
			}
			if (!cursor.isClosed()) {
				cursor.close();
			}
		} catch (SQLException e) {
			MLog.e("error", e.getMessage(), e);
		} finally {
			DBHelper.getInstance(context).closeCursor(cursor);
		}
		return list;
	}

	/**
	 * Tests whether any row has this item's jobkey, regardless of user or type. Only the jobkey
	 * column is fetched, because only the presence of a row matters.
	 */
	public synchronized static boolean queryFileJob(Context context, FileJobItem mFileJobItem) {
		boolean exist = false;
		SQLiteDatabase db = DBHelper.getReadSQLiteDatabase(context);
		String whereClause = "jobkey = ?";
		try {
			Cursor cursor = db.query("disk_file_job", new String[] { "jobkey" },
					whereClause, new String[] { mFileJobItem.getJobKey() }, null, null, null);
			// One successful moveToNext is enough to mark the row as present, so duplicate jobkeys
			// still give true.
			if (cursor.moveToNext()) {
				exist = true;
			}
			cursor.close();
		} catch (SQLException e) {
			MLog.e("error", e.getMessage(), e);
		}
		return exist;
	}

	/**
	 * Also selects status 3, but it quotes the status and the UID, while jobtype stays unquoted.
	 */
	public synchronized static ArrayList<FileJobItem> queryAllUploadConpleted(Context context, String jobtype) {
		SQLiteDatabase db = DBHelper.getReadSQLiteDatabase(context);
		
		Cursor cursor = null;
		String sql = "select * from disk_file_job where status == '3' and jobtype == " + jobtype+" and userkey = '"+LoginUtils.getInstance().getUID()+"';";
		ArrayList<FileJobItem> list = new ArrayList<FileJobItem>();
		try {
			cursor = db.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				FileJobItem mFileJobItem = new FileJobItem();
				mFileJobItem.getFileJobItemByCursor(cursor);
				list.add(mFileJobItem);
			}
			if (!cursor.isClosed()) {
				cursor.close();
			}
		} catch (SQLException e) {
			MLog.e("error", e.getMessage(), e);
		} finally {
			DBHelper.getInstance(context).closeCursor(cursor);
		}
		return list;
	}

	/**
	 * Selects status 1, 2 or 5 in one list. Unlike the other list queries, the jobtype here is
	 * quoted as a string literal.
	 */
	public synchronized static ArrayList<FileJobItem> queryAllUploading(Context context, String jobtype) {
		SQLiteDatabase db = DBHelper.getReadSQLiteDatabase(context);
		
		Cursor cursor = null;
		String sql = "select * from disk_file_job where (status == '2' or status == '1' or status == '5') and jobtype = '"
				+ jobtype + "' and userkey = '" + LoginUtils.getInstance().getUID() + "';";
		ArrayList<FileJobItem> list = new ArrayList<FileJobItem>();
		try {
			cursor = db.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				FileJobItem mFileJobItem = new FileJobItem();
				mFileJobItem.getFileJobItemByCursor(cursor);
				list.add(mFileJobItem);
			}
			if (!cursor.isClosed()) {
				cursor.close();
			}
		} catch (SQLException e) {
			MLog.e("error", e.getMessage(), e);
		} finally {
			DBHelper.getInstance(context).closeCursor(cursor);
		}
		return list;
	}

	/**
	 * Deletes by jobkey with a bound argument and returns the number of rows removed, or 0 when
	 * none match or the delete fails.
	 */
	public synchronized static int deleteFileJob(Context context, FileJobItem mFileJobItem) {
		SQLiteDatabase db = DBHelper.getWriteSQLiteDatabase(context);
		String whereClause = "jobkey = ?";
		int mRowID = 0;
		try {
			mRowID = db.delete("disk_file_job", whereClause, new String[] { mFileJobItem.getJobKey() });
		} catch (SQLException e) {
			MLog.e("error", e.getMessage(), e);
		}
		return mRowID;
	}

	/**
	 * SQLiteDatabase.insert returns the new rowid, or -1 when the insert fails inside it. The
	 * value stays 0 only if a SQLException escapes to this catch.
	 */
	public synchronized static long insertFileJob(Context context, FileJobItem mFileJobItem) {
		SQLiteDatabase db = DBHelper.getWriteSQLiteDatabase(context);
		long mRowID = 0;
		try {
			mRowID = db.insert("disk_file_job", null, mFileJobItem.getConentValues());
		} catch (SQLException e) {
			MLog.e("error", e.getMessage(), e);
		}
		return mRowID;
	}

	/**
	 * Passing a null where clause deletes every row of every user and type. Returns how many rows
	 * were removed.
	 */
	public synchronized static int clearFile(Context context) {
		SQLiteDatabase db = DBHelper.getWriteSQLiteDatabase(context);
		int mRowID = 0;
		try {
			mRowID = db.delete("disk_file_job", null, null);
		} catch (SQLException e) {
			MLog.e("error", e.getMessage(), e);
		}
		return mRowID;
	}
	
	/**
	 * Returns true when at least one row matches jobkey, jobtype and the current UID. Both
	 * arguments are bound, and String.valueOf turns a null argument into the text "null".
	 */
	public static boolean isAdded(Context context, String jobkey, String jobtype) {
		SQLiteDatabase db = DBHelper.getReadSQLiteDatabase(context);
		
		Cursor cursor = null;
		String sql = "select * from disk_file_job where jobkey == ? and jobtype = ? and userkey = '"
				+ LoginUtils.getInstance().getUID() + "';";
		boolean flag = false;
		try {
			cursor = db.rawQuery(sql, new String[] { String.valueOf(jobkey), String.valueOf(jobtype) });
			if (cursor != null && cursor.getCount() > 0) {
				flag = true;
			}
		} catch (SQLException e) {
			MLog.e("error", e.getMessage(), e);
		} finally {
			DBHelper.getInstance(context).closeCursor(cursor);
		}
		return flag;
	}
	
	/**
	 * Looks up by the id column with jobtype fixed to '0' and no userkey filter. Returns the path
	 * of the first match, or an empty string when nothing matches or the query fails.
	 */
	public static String getPathById(Context context, String fid) {
		SQLiteDatabase db = DBHelper.getReadSQLiteDatabase(context);
		
		Cursor cursor = null;
		String sql = "select * from disk_file_job where id == ? and jobtype = '0' ;";
		String path = "";
		try {
			cursor = db.rawQuery(sql, new String[] { String.valueOf(fid) });
			if (cursor != null && cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					FileJobItem mFileJobItem = new FileJobItem();
					mFileJobItem.getFileJobItemByCursor(cursor);
					path = mFileJobItem.getPath();
				}
			}
		} catch (SQLException e) {
			MLog.e("error", e.getMessage(), e);
		} finally {
			DBHelper.getInstance(context).closeCursor(cursor);
		}
		return path;
	}
	
	/**
	 * Wraps each row whose attrName column equals attrValue, for the current user, in a
	 * DownLoadJob built with the flag true. The list is created only after rawQuery returns, so a
	 * SQLException thrown by rawQuery gives null.
	 */
	public static ArrayList<DownLoadJob> getJobByAttr(Context context, String attrName, String attrValue) {
		ArrayList<DownLoadJob> flieJobList = null;
		SQLiteDatabase db = DBHelper.getReadSQLiteDatabase(context);
		Cursor cursor = null;
		// attrName is a column name and cannot be bound as an argument
		String sql = "select * from disk_file_job where " + attrName + " = ? and userKey = '"
				+ LoginUtils.getInstance().getUID() + "'";
		
		try {
			cursor = db.rawQuery(sql, new String[] { String.valueOf(attrValue) });
			if (cursor != null) {
				flieJobList = new ArrayList<DownLoadJob>();
				// With zero rows, moveToFirst fails and isAfterLast is already true, so the loop
				// is skipped and an empty list comes back.
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					FileJobItem fileJobItem = new FileJobItem();
					fileJobItem.getFileJobItemByCursor(cursor);
					DownLoadJob mDownLoadJob = new DownLoadJob(fileJobItem, true);
					flieJobList.add(mDownLoadJob);
					cursor.moveToNext();
				}
				if (!cursor.isClosed()) {
					cursor.close();
				}
			}
		} catch (SQLException e) {
			MLog.e("error", e.getMessage(), e);
		} finally {
			DBHelper.getInstance(context).closeCursor(cursor);
		}
		return flieJobList;
	}
	
	/**
	 * 展示旧版的已经完成的上传记录
	 */
	public static ArrayList<UploadJob> loadOldCompleteUploads(Context context) {
		// Stays null unless rawQuery returns a cursor, so on a query failure callers get null,
		// where the queryAll methods return an empty list.
		ArrayList<UploadJob> jobs = null;
		SQLiteDatabase db = DBHelper.getReadSQLiteDatabase(context);
		Cursor cursor = null;

		String sql = "select * from disk_file_job where status = '3'  and jobtype == '1'  and userkey = '"
				+ LoginUtils.getInstance().getUID() + "';";
		try {
			cursor = db.rawQuery(sql, null);
			if (cursor != null) {
				jobs = new ArrayList<UploadJob>();
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					FileJobItem fileJobItem = new FileJobItem();
					fileJobItem.getFileJobItemByCursor(cursor);
					// The progress is forced to 100 on both the item and the job, and the status
					// to 3, whatever the stored progress value is.
					fileJobItem.setProgresize(100);
					UploadJob uploadJob = new UploadJob(fileJobItem);
					uploadJob.setmProgress(100);
					uploadJob.setStatus(3);
					jobs.add(uploadJob);
					cursor.moveToNext();
				}
				if (!cursor.isClosed()) {
					cursor.close();
				}
			}
		} catch (SQLException e) {
			MLog.e("error", e.getMessage(), e);
		} finally {
			DBHelper.getInstance(context).closeCursor(cursor);
		}
		return jobs;
	}
	
	/**
	 * 展示旧版的正在上传的记录
	 */
	public static ArrayList<UploadJob> loadOldUploading(Context context) {
		// Null on query failure, as in loadOldCompleteUploads.
		ArrayList<UploadJob> jobs = null;
		SQLiteDatabase db = DBHelper.getReadSQLiteDatabase(context);
		Cursor cursor = null;

		// Selects status 2 with jobtype '1' for the current user.
		String sql = "select * from disk_file_job where (status = '2' ) and jobtype == '1' and userkey = '"
				+ LoginUtils.getInstance().getUID() + "';";
		try {
			cursor = db.rawQuery(sql, null);
			if (cursor != null) {
				jobs = new ArrayList<UploadJob>();
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					FileJobItem fileJobItem = new FileJobItem();
					fileJobItem.getFileJobItemByCursor(cursor);
					UploadJob uploadJob = new UploadJob(fileJobItem);
					// Status and progress come from the stored row. Given the filter, the copied
					// status is always 2. The progress is narrowed to int before it is set.
					uploadJob.setStatus(fileJobItem.getStatus());
					uploadJob.setmProgress((int) fileJobItem.getProgresize());
					jobs.add(uploadJob);
					cursor.moveToNext();
				}
				if (!cursor.isClosed()) {
					cursor.close();
				}
			}
		} catch (SQLException e) {
			MLog.e("error", e.getMessage(), e);
		} finally {
			DBHelper.getInstance(context).closeCursor(cursor);
		}
		return jobs;
	}

	/**
	 * 展示旧版的等待上传的记录
	 */
	public static ArrayList<UploadJob> loadOldWaitUploads(Context context) {
		// Null on query failure. Rows with status 1, 5 or 6 are collected into one list.
		ArrayList<UploadJob> jobs = null;
		SQLiteDatabase db = DBHelper.getReadSQLiteDatabase(context);
		Cursor cursor = null;

		String sql = "select * from disk_file_job where (status = '1' or  status = '5' or  status = '6') and jobtype == '1' and userkey = '"
				+ LoginUtils.getInstance().getUID() + "';";
		try {
			cursor = db.rawQuery(sql, null);
			if (cursor != null) {
				jobs = new ArrayList<UploadJob>();
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					FileJobItem fileJobItem = new FileJobItem();
					fileJobItem.getFileJobItemByCursor(cursor);
					UploadJob uploadJob = new UploadJob(fileJobItem);
					// Keeps the stored status, so callers can still tell apart the three statuses
					// the query merged.
					uploadJob.setStatus(fileJobItem.getStatus());
					uploadJob.setmProgress((int) fileJobItem.getProgresize());
					jobs.add(uploadJob);
					cursor.moveToNext();
				}
				if (!cursor.isClosed()) {
					cursor.close();
				}
			}
		} catch (SQLException e) {
			MLog.e("error", e.getMessage(), e);
		} finally {
			DBHelper.getInstance(context).closeCursor(cursor);
		}
		return jobs;
	}
	
	/**
	 * 查询旧版的uploading的状态
	 */
	public static ArrayList<UploadJob> loadOldUpLoadingUploads(Context context) {
		// Runs the same selection as loadOldUploading and returns null on query failure.
		ArrayList<UploadJob> jobs = null;
		SQLiteDatabase db = DBHelper.getReadSQLiteDatabase(context);
		Cursor cursor = null;

		String sql = "select * from disk_file_job where status = '2'  and jobtype == '1' and userkey = '"
				+ LoginUtils.getInstance().getUID() + "';";
		try {
			cursor = db.rawQuery(sql, null);
			if (cursor != null) {
				jobs = new ArrayList<UploadJob>();
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					FileJobItem fileJobItem = new FileJobItem();
					fileJobItem.getFileJobItemByCursor(cursor);
					UploadJob uploadJob = new UploadJob(fileJobItem);
					uploadJob.setmProgress((int) fileJobItem.getProgresize());
					// Sets the status to the constant 2 instead of copying it. The filter
					// guarantees the stored value is 2 as well, so the result matches
					// loadOldUploading.
					uploadJob.setStatus(2);
					jobs.add(uploadJob);
					cursor.moveToNext();
				}
				if (!cursor.isClosed()) {
					cursor.close();
				}
			}
		} catch (SQLException e) {
			MLog.e("error", e.getMessage(), e);
		} finally {
			DBHelper.getInstance(context).closeCursor(cursor);
		}
		return jobs;
	}
}
