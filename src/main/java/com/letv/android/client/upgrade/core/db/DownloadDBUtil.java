/*
 * Stores upgrade download records and their byte-range parts in two SQLite tables, using the
 * column names and value mappers defined in DownloadDatabase. Writers fill ContentValues through
 * the table populateValues helpers and store the generated row id back into the bean; later
 * updates and part inserts depend on that id. Readers run a query and resolve column indexes once,
 * then parse the numbers that are kept as text. They attach the parts loaded by the download's row
 * id and point each part back at its download. Query and write failures are caught inside each
 * method and come back as false, null, zero or a partial list rather than as exceptions.
 */
package com.letv.android.client.upgrade.core.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.letv.android.client.upgrade.bean.DownloadInfo;
import com.letv.android.client.upgrade.bean.PartInfo;
import com.letv.android.client.upgrade.core.db.DownloadDatabase.DownloadsTable;
import com.letv.android.client.upgrade.core.db.DownloadDatabase.ThreadsTable;
import com.letv.component.core.database.LetvDatebase;
import com.letv.component.utils.DebugLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Database handles come from the inherited getReadableDatabase and getWritableDatabase.
 */
public class DownloadDBUtil extends LetvDatebase {

	/**
	 * Log tag used by the DebugLog calls in this class.
	 */
	public static final String TAG = DownloadDBUtil.class.getSimpleName();

	public DownloadDBUtil(Context paramContext) {
	}

	/**
	 * 向数据库中插入DownloadInfo记录.
	 * @param download DownloadInfo对象
	 */
	public boolean insertDownload(DownloadInfo download) {
		// Returns true once the insert call completes without an exception; a null download gives
		// false.
		boolean ret = false;

		if (download != null) {
			// A negative total is clamped to 0 on the caller's own object before copying, so the
			// stored row and the bean agree.
			if (download.total < 0) {
				download.total = 0;
			}
			ContentValues values = new ContentValues();
			// populateValues calls download.state.toInt(), and this line is outside the try, so a
			// null state throws to the caller.
			DownloadDatabase.DownloadsTable.populateValues(values, download);

			try {
				long rowID = getWritableDatabase().insert(DownloadsTable.TABLE_NAME, null, values);
				// The generated _id is kept in the bean. updateDownload matches on it, and
				// ThreadsTable.populateValues writes it into each part row, so parts must be
				// inserted after this call.
				download.rowId = rowID;
				ret = true;
			} catch (Exception e) {
				DebugLog.log(TAG, e.getMessage());
			}
		}

		return ret;
	}

	/**
	 * 向数据库中插入PartInfo记录.
	 * @param download DownloadInfo对象
	 * @param part PartInfo对象
	 */
	public boolean insertPart(DownloadInfo download, PartInfo part) {
		// There is no null check here: a null part or download throws from populateValues, which
		// runs before the try.
		boolean ret = false;
		ContentValues values = new ContentValues();
		DownloadDatabase.ThreadsTable.populateValues(values, part, download);

		try {
			long rowID = getWritableDatabase().insert(ThreadsTable.TABLE_NAME, null, values);
			// The part's own _id is stored so that updatePart can match the row later.
			part.rowId = rowID;
			ret = true;
		} catch (Exception e) {
			DebugLog.log(TAG, e.getMessage());
		}

		return ret;
	}

	/**
	 * 删除下载记录.
	 * @param id
	 */
	public void deleteDownloadById(String id) {
		Cursor cversion = null;
		// The string id is looked up first to find the numeric _id, because part rows refer to
		// downloads by _id rather than by id.
		String sql = "select * from " + DownloadsTable.TABLE_NAME + " where " + DownloadsTable.KEY_ID + "=?";
		try {
			cversion = getReadableDatabase().rawQuery(sql, new String[] { String.valueOf(id) });
			// Deletion happens only when exactly one row has this id; with zero or several matches
			// nothing is removed.
			if (null != cversion && 1 == cversion.getCount()) {
				cversion.moveToFirst();
				String rowID = cversion.getString(cversion.getColumnIndex(DownloadsTable.KEY_ROWID));
				DebugLog.log(TAG, "deleteDownloadById: " + id + "--" + rowID);
				if (null != rowID) {
					// The download row is removed before its parts, in two separate statements; if
					// the second one throws, the exception is logged and the part rows remain.
					String downloadSql = "delete from " + DownloadsTable.TABLE_NAME + " where " + DownloadsTable.KEY_ROWID + "='" + rowID + "'";
					getWritableDatabase().execSQL(downloadSql);
					String threadSql = "delete from " + ThreadsTable.TABLE_NAME + " where " + ThreadsTable.KEY_DOWNLOAD_ROWID + "='" + rowID + "'";
					getWritableDatabase().execSQL(threadSql);
				}
			}
		} catch (Exception localException) {
			DebugLog.log(TAG, localException);
		} finally {
			closeCursor(cversion);
		}
	}
	
	/**
	 * 由fileid判断下载项是否存在
	 *
	 * @param fileid
	 * @return
	 */
	public boolean isExistById(String fileid) {
		Cursor cursor = null;
		boolean isExist = false;
		try {
			String sql = "select * from " + DownloadsTable.TABLE_NAME + " where " + DownloadsTable.KEY_ID + "=?";

			cursor = getReadableDatabase().rawQuery(sql, new String[] { String.valueOf(fileid) });
			// Returns true when at least one row has this id; a query error is printed and
			// reported as false.
			if (null != cursor && cursor.getCount() > 0) {
				isExist = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
		}

		return isExist;
	}
	
	/**
	 * 获取正在下载项的数量
	 * @return
	 */
	public int getDownloadingInfoNum(){
		int num = 0;
		Cursor c = null;
		try {
			// Counts rows whose state column equals the string form of DownloadState.STARTED as
			// concatenated into the SQL; a failure gives 0.
			String sql = "select * from " + DownloadsTable.TABLE_NAME + " where " + DownloadsTable.KEY_STATE + "='" + DownloadInfo.DownloadState.STARTED + "'";

			c = getReadableDatabase().rawQuery(sql, null);
			if (c != null) {
				num = c.getCount();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(c);
		}
		return num;
	}

	/**
	 * 完全更新数据库中记录，如果不存在，则插入.
	 * @param info DownloadInfo对象
	 */
	public void updateDownloadAll(DownloadInfo info) {
		// The update itself serves as the existence test, since it succeeds only when a row with
		// info.rowId exists. Each part is then updated by its own rowId and inserted when no row
		// matched.
		if (updateDownload(info)) {
			if (info.parts != null) {
				for (int i = 0; i < info.parts.length; i++) {
					PartInfo part = info.parts[i];
					boolean updateSucess = updatePart(part, info);
					if (!updateSucess) {
						insertPart(info, part);
					}
				}
			}
		} else {
			// When no download row matched, only the download is inserted; its parts are not
			// written in this call.
			insertDownload(info);
		}
	}

	/**
	 * 更新DownloadInfo记录.
	 * @param download DownloadInfo对象
	 */
	public boolean updateDownload(DownloadInfo download) {
		boolean ret = false;
		if (download != null) {
			ContentValues values = new ContentValues();
			DownloadDatabase.DownloadsTable.populateValues(values, download);
			try {
				// Rows are matched by _id, so download.rowId must hold the value set by
				// insertDownload or loaded from the database. Returns true only when at least one
				// row changed; populateValues omits _id, so the key itself is never rewritten.
				if (getWritableDatabase().update(DownloadsTable.TABLE_NAME, values, DownloadsTable.KEY_ROWID + "='" + download.rowId + "'", null) > 0) {
					ret = true;
				}
			} catch (Exception e) {
				DebugLog.log("update():Excepiton=", e.getMessage());
			}
		}
		return ret;
	}

	/**
	 * 更新PartInfo记录.
	 * @param part PartInfo对象
	 */
	public boolean updatePart(PartInfo part, DownloadInfo info) {
		boolean ret = false;

		ContentValues values = new ContentValues();
		DownloadDatabase.ThreadsTable.populateValues(values, part, info);

		try {
			// Matches the part row by its own _id; the values also rewrite download_id from
			// info.rowId.
			if (getWritableDatabase().update(ThreadsTable.TABLE_NAME, values, ThreadsTable.KEY_ROWID + "='" + part.rowId + "'", null) > 0) {
				ret = true;
			}
		} catch (Exception e) {
			DebugLog.log("update():Excepiton=", e.getMessage());
		}

		return ret;
	}

	/**
	 * 由fileurl获取DownloadInfo对象.
	 * @param id
	 * @return
	 */
	public DownloadInfo getDownloadInfo(String id) {
		// Returns null when no row matches or when any read or parse step fails.
		DownloadInfo download = null;
		Cursor cversion = null;
		try {
			String sql = "select * from " + DownloadsTable.TABLE_NAME + " where " + DownloadsTable.KEY_ID + " = " + "?";
			cversion = getReadableDatabase().rawQuery(sql, new String[] { String.valueOf(id) });
			if (cversion != null && cversion.getCount() > 0) {
				int rowIDColumn = cversion.getColumnIndex(DownloadsTable.KEY_ROWID);
				int idColumn = cversion.getColumnIndex(DownloadsTable.KEY_ID);
				int urlColumn = cversion.getColumnIndex(DownloadsTable.KEY_URL);
				int fileDirColumn = cversion.getColumnIndex(DownloadsTable.KEY_FILE_DIR);
				int fileNameColumn = cversion.getColumnIndex(DownloadsTable.KEY_FILE_NAME);
				int createdColumn = cversion.getColumnIndex(DownloadsTable.KEY_CREATED);
				int elapsedTimeColumn = cversion.getColumnIndex(DownloadsTable.KEY_ELAPSED_TIME);
				int downloadedColumn = cversion.getColumnIndex(DownloadsTable.KEY_DOWNLOADED);
				int totalColumn = cversion.getColumnIndex(DownloadsTable.KEY_TOTAL);
				int threadsColumn = cversion.getColumnIndex(DownloadsTable.KEY_THREADS);
				int stateColumn = cversion.getColumnIndex(DownloadsTable.KEY_STATE);
				int installTypeColumn = cversion.getColumnIndex(DownloadsTable.KEY_INSTALL_TYPE);
				// If several rows share the id, only the first one is used.
				cversion.moveToFirst();
				long rowID = cversion.getLong(rowIDColumn);
				String idStr = cversion.getString(idColumn);
				String urlStr = cversion.getString(urlColumn);
				String fileNameStr = cversion.getString(fileNameColumn);
				String fileDirStr = cversion.getString(fileDirColumn);
				// Numeric fields are read as text and parsed. A null or non-numeric value throws
				// and is caught below, and the method returns null because download is assigned
				// only after all parsing succeeds.
				int threadsStr = Integer.parseInt(cversion.getString(threadsColumn));
				long createdStr = Long.parseLong(cversion.getString(createdColumn));
				long downloadedStr = Long.parseLong(cversion.getString(downloadedColumn));
				long totalStr = Long.parseLong(cversion.getString(totalColumn));
				long elapsedTimeStr = Long.parseLong(cversion.getString(elapsedTimeColumn));
				int stateStr = Integer.parseInt(cversion.getString(stateColumn));
				int installTypeStr = Integer.parseInt(cversion.getString(installTypeColumn));

				// Parts are loaded by the download's _id before the DownloadInfo exists, so each
				// part's back-reference is set afterwards in the loop below.
				PartInfo[] parts = loadPartsFromDB(rowID);
				download = new DownloadInfo(rowID, idStr, urlStr, fileNameStr, fileDirStr, Integer.valueOf(threadsStr), createdStr, downloadedStr, totalStr, elapsedTimeStr, stateStr, parts, installTypeStr);

				if (parts != null) {
					for (int i = 0; i < parts.length; i++) {
						parts[i].info = download;
					}
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cversion);
		}

		return download;
	}

	/**
	 * 获取全部未完成的DownloadInfo信息列表.
	 * @return
	 */
	public List<DownloadInfo> getAllDownloadInfo() {
		// The list stays null when the table is empty, so callers get null rather than an empty
		// list.
		List<DownloadInfo> list = null;
		Cursor cversion = null;
		try {
			String sql = "select * from " + DownloadsTable.TABLE_NAME;

			cversion = getReadableDatabase().rawQuery(sql, null);
			if (cversion != null && cversion.getCount() > 0) {
				int rowIDColumn = cversion.getColumnIndex(DownloadsTable.KEY_ROWID);
				int idColumn = cversion.getColumnIndex(DownloadsTable.KEY_ID);
				int urlColumn = cversion.getColumnIndex(DownloadsTable.KEY_URL);
				int fileDirColumn = cversion.getColumnIndex(DownloadsTable.KEY_FILE_DIR);
				int fileNameColumn = cversion.getColumnIndex(DownloadsTable.KEY_FILE_NAME);
				int createdColumn = cversion.getColumnIndex(DownloadsTable.KEY_CREATED);
				int elapsedTimeColumn = cversion.getColumnIndex(DownloadsTable.KEY_ELAPSED_TIME);
				int downloadedColumn = cversion.getColumnIndex(DownloadsTable.KEY_DOWNLOADED);
				int totalColumn = cversion.getColumnIndex(DownloadsTable.KEY_TOTAL);
				int threadsColumn = cversion.getColumnIndex(DownloadsTable.KEY_THREADS);
				int stateColumn = cversion.getColumnIndex(DownloadsTable.KEY_STATE);
				int installTypeColumn = cversion.getColumnIndex(DownloadsTable.KEY_INSTALL_TYPE);

				list = new ArrayList<DownloadInfo>();
				cversion.moveToFirst();
				// If any row fails to parse, the loop stops and the rows added so far are
				// returned.
				while (!cversion.isAfterLast()) {
					long rowIDStr = cversion.getLong(rowIDColumn);
					String idStr = cversion.getString(idColumn);
					String urlStr = cversion.getString(urlColumn);
					String fileNameStr = cversion.getString(fileNameColumn);
					String fileDirStr = cversion.getString(fileDirColumn);
					int threadsStr = Integer.parseInt(cversion.getString(threadsColumn));
					long createdStr = Long.parseLong(cversion.getString(createdColumn));
					long downloadedStr = Long.parseLong(cversion.getString(downloadedColumn));
					long totalStr = Long.parseLong(cversion.getString(totalColumn));
					long elapsedTimeStr = Long.parseLong(cversion.getString(elapsedTimeColumn));
					int stateStr = Integer.parseInt(cversion.getString(stateColumn));
					int installTypeStr = Integer.parseInt(cversion.getString(installTypeColumn));

					PartInfo[] parts = loadPartsFromDB(rowIDStr);
					DownloadInfo download = new DownloadInfo(rowIDStr, idStr, urlStr, fileNameStr, fileDirStr, Integer.valueOf(threadsStr), createdStr, downloadedStr, totalStr, elapsedTimeStr, stateStr, parts, installTypeStr);
					if (parts != null) {
						for (int i = 0; i < parts.length; i++) {
							parts[i].info = download;
						}
					}

					// Keeps rows that are not complete by byte count. Total 500 with downloaded
					// 500 is dropped; total 0 with downloaded 0, or total 500 with downloaded 200,
					// is kept.
					if (download.total != download.downloaded || download.total <= 0) {
						list.add(download);
					}

					cversion.moveToNext();
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cversion);
		}

		return list;
	}

	/**
	 * 获取全部已完成的DownloadInfo信息列表.
	 * @return
	 */
	public List<DownloadInfo> getAllFinishedDownloadInfo() {
		List<DownloadInfo> list = null;
		Cursor cversion = null;
		try {
			// Filters once in SQL on the FINISHED state text, then again in Java by byte count.
			String sql = "select * from " + DownloadsTable.TABLE_NAME + " where " + DownloadsTable.KEY_STATE + " = " + "'" + DownloadInfo.DownloadState.FINISHED + "'";
			cversion = getReadableDatabase().rawQuery(sql, null);
			if (cversion != null && cversion.getCount() > 0) {
				int rowIDColumn = cversion.getColumnIndex(DownloadsTable.KEY_ROWID);
				int idColumn = cversion.getColumnIndex(DownloadsTable.KEY_ID);
				int urlColumn = cversion.getColumnIndex(DownloadsTable.KEY_URL);
				int fileDirColumn = cversion.getColumnIndex(DownloadsTable.KEY_FILE_DIR);
				int fileNameColumn = cversion.getColumnIndex(DownloadsTable.KEY_FILE_NAME);
				int createdColumn = cversion.getColumnIndex(DownloadsTable.KEY_CREATED);
				int elapsedTimeColumn = cversion.getColumnIndex(DownloadsTable.KEY_ELAPSED_TIME);
				int downloadedColumn = cversion.getColumnIndex(DownloadsTable.KEY_DOWNLOADED);
				int totalColumn = cversion.getColumnIndex(DownloadsTable.KEY_TOTAL);
				int threadsColumn = cversion.getColumnIndex(DownloadsTable.KEY_THREADS);
				int stateColumn = cversion.getColumnIndex(DownloadsTable.KEY_STATE);
				int installTypeColumn = cversion.getColumnIndex(DownloadsTable.KEY_INSTALL_TYPE);

				list = new ArrayList<DownloadInfo>();
				cversion.moveToFirst();
				while (!cversion.isAfterLast()) {
					long rowIDStr = cversion.getLong(rowIDColumn);
					String idStr = cversion.getString(idColumn);
					String urlStr = cversion.getString(urlColumn);
					String fileNameStr = cversion.getString(fileNameColumn);
					String fileDirStr = cversion.getString(fileDirColumn);
					int threadsStr = Integer.parseInt(cversion.getString(threadsColumn));
					long createdStr = Long.parseLong(cversion.getString(createdColumn));
					long downloadedStr = Long.parseLong(cversion.getString(downloadedColumn));
					long totalStr = Long.parseLong(cversion.getString(totalColumn));
					long elapsedTimeStr = Long.parseLong(cversion.getString(elapsedTimeColumn));
					int stateStr = Integer.parseInt(cversion.getString(stateColumn));
					int installTypeStr = Integer.parseInt(cversion.getString(installTypeColumn));

					PartInfo[] parts = loadPartsFromDB(rowIDStr);
					DownloadInfo download = new DownloadInfo(rowIDStr, idStr, urlStr, fileNameStr, fileDirStr, Integer.valueOf(threadsStr), createdStr, downloadedStr, totalStr, elapsedTimeStr, stateStr, parts, installTypeStr);
					if (parts != null) {
						for (int i = 0; i < parts.length; i++) {
							parts[i].info = download;
						}
					}

					// A row counts as complete when downloaded has reached a positive total. Total
					// 500 with downloaded 500 is kept; total 0 with downloaded 0 is dropped even
					// if the state says finished.
					if (download.downloaded >= download.total && download.total > 0) {
						list.add(download);
					}

					cversion.moveToNext();
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cversion);
		}

		return list;
	}

	/**
	 * 获取全部未完成的DownloadInfo信息列表.
	 *
	 * @return
	 */
	public List<DownloadInfo> getAllUnFinishedDownloadInfo() {
		// As with the other list readers, the result is null when no row passes the SQL filter.
		List<DownloadInfo> list = null;
		Cursor cversion = null;
		try {
			// Selects rows whose state text differs from FINISHED, then applies the same
			// byte-count filter as getAllDownloadInfo, so a row must pass both tests to be
			// returned.
			String sql = "select * from " + DownloadsTable.TABLE_NAME + " where " + DownloadsTable.KEY_STATE + " <> " + "'" + DownloadInfo.DownloadState.FINISHED + "'";
			cversion = getReadableDatabase().rawQuery(sql, null);
			if (cversion != null && cversion.getCount() > 0) {
				int rowIDColumn = cversion.getColumnIndex(DownloadsTable.KEY_ROWID);
				int idColumn = cversion.getColumnIndex(DownloadsTable.KEY_ID);
				int urlColumn = cversion.getColumnIndex(DownloadsTable.KEY_URL);
				int fileDirColumn = cversion.getColumnIndex(DownloadsTable.KEY_FILE_DIR);
				int fileNameColumn = cversion.getColumnIndex(DownloadsTable.KEY_FILE_NAME);
				int createdColumn = cversion.getColumnIndex(DownloadsTable.KEY_CREATED);
				int elapsedTimeColumn = cversion.getColumnIndex(DownloadsTable.KEY_ELAPSED_TIME);
				int downloadedColumn = cversion.getColumnIndex(DownloadsTable.KEY_DOWNLOADED);
				int totalColumn = cversion.getColumnIndex(DownloadsTable.KEY_TOTAL);
				int threadsColumn = cversion.getColumnIndex(DownloadsTable.KEY_THREADS);
				int stateColumn = cversion.getColumnIndex(DownloadsTable.KEY_STATE);
				int installTypeColumn = cversion.getColumnIndex(DownloadsTable.KEY_INSTALL_TYPE);

				list = new ArrayList<DownloadInfo>();
				cversion.moveToFirst();
				while (!cversion.isAfterLast()) {
					long rowIDStr = cversion.getLong(rowIDColumn);
					String idStr = cversion.getString(idColumn);
					String urlStr = cversion.getString(urlColumn);
					String fileNameStr = cversion.getString(fileNameColumn);
					String fileDirStr = cversion.getString(fileDirColumn);
					int threadsStr = Integer.parseInt(cversion.getString(threadsColumn));
					long createdStr = Long.parseLong(cversion.getString(createdColumn));
					long downloadedStr = Long.parseLong(cversion.getString(downloadedColumn));
					long totalStr = Long.parseLong(cversion.getString(totalColumn));
					long elapsedTimeStr = Long.parseLong(cversion.getString(elapsedTimeColumn));
					int stateStr = Integer.parseInt(cversion.getString(stateColumn));
					int installTypeStr = Integer.parseInt(cversion.getString(installTypeColumn));

					PartInfo[] parts = loadPartsFromDB(rowIDStr);
					DownloadInfo download = new DownloadInfo(rowIDStr, idStr, urlStr, fileNameStr, fileDirStr, Integer.valueOf(threadsStr), createdStr, downloadedStr, totalStr, elapsedTimeStr, stateStr, parts, installTypeStr);
					if (parts != null) {
						for (int i = 0; i < parts.length; i++) {
							parts[i].info = download;
						}
					}

					if (download.total != download.downloaded || download.total <= 0) {
						list.add(download);
					}

					cversion.moveToNext();
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cversion);
		}

		return list;
	}

	/**
	 * 获取未完成的分段下载信息列表.
	 *
	 * @param downloadRowID
	 * @return
	 */
	private PartInfo[] loadPartsFromDB(long downloadRowID) {
		PartInfo[] parts = null;

		Cursor cversion = null;
		try {
			// Part rows are matched on download_id. The array size comes from the row count, and
			// the array stays null when the download has no parts.
			String sql = "select * from " + ThreadsTable.TABLE_NAME + " where " + ThreadsTable.KEY_DOWNLOAD_ROWID + " = " + "'" + downloadRowID + "'";

			cversion = getReadableDatabase().rawQuery(sql, null);

			if (cversion != null && cversion.getCount() > 0) {
				int rowIDColumn = cversion.getColumnIndex(ThreadsTable.KEY_ROWID);
				int firstByteColumn = cversion.getColumnIndex(ThreadsTable.KEY_FIRST_BYTE);
				int lastByteColumn = cversion.getColumnIndex(ThreadsTable.KEY_LAST_BYTE);
				int downloadedColumn = cversion.getColumnIndex(ThreadsTable.KEY_DOWNLOADED);

				parts = new PartInfo[cversion.getCount()];
				cversion.moveToFirst();
				for (int i = 0; i < parts.length; i++) {
					long rowIDStr = cversion.getLong(rowIDColumn);
					long firstByteStr = Long.parseLong(cversion.getString(firstByteColumn));
					long lastByteStr = Long.parseLong(cversion.getString(lastByteColumn));
					long downloadedStr = Long.parseLong(cversion.getString(downloadedColumn));

					// The last constructor argument is true while downloaded is below lastByte
					// minus firstByte. For a range of 0 to 1000, a downloaded value of 400 gives
					// true and 1000 gives false.
					parts[i] = new PartInfo(rowIDStr, downloadRowID, firstByteStr, lastByteStr, downloadedStr, downloadedStr < (lastByteStr - firstByteStr) ? true : false);

					cversion.moveToNext();
				}
			}
		} catch (Exception e) {
			// On a parse failure, the partly filled array is returned, with null slots from the
			// failing index onward.
			DebugLog.log(TAG, "delete loadPartsFromDB");
			e.printStackTrace();
		} finally {
			closeCursor(cversion);
		}

		return parts;
	}

	public int fetchAllUnFinishDownloadNum() {
		int count = 0;
		return count;
	}

	public void closeCursor(Cursor cversion) {
		// Accepts null and already closed cursors, so every finally block can call it no matter
		// how far the query got.
		if (cversion != null && !cversion.isClosed()) {
			cversion.close();
		}
	}

	/**
	 * 删除数据库所有记录.
	 * @return
	 */
	public boolean deleteAll() {
		boolean flag = false;

		try {
			// Downloads are cleared before parts, in two statements; any exception yields false,
			// even if the first statement already ran.
			String sqlDown = "delete from " + DownloadsTable.TABLE_NAME;
			getWritableDatabase().execSQL(sqlDown);
			String sqlSection = "delete from " + ThreadsTable.TABLE_NAME;
			getWritableDatabase().execSQL(sqlSection);

			flag = true;
		} catch (Exception e) {
			flag = false;
		}

		return flag;
	}
}
