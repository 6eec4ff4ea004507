/*
 * Reads and writes rows of the backup table for backup jobs, keyed by the id column, through
 * DBHelper's shared database handle. Every method is static synchronized on the class, so calls
 * made through this class run one at a time. Jobs with status 1 or 2 for the logged-in user are
 * reloaded as a queue of BackUPJob, and ids of status-3 rows are loaded separately.
 */
package com.letv.cloud.disk.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.letv.cloud.disk.uitls.LoginUtils;
import com.letv.cloud.disk.uitls.MLog;
import com.letv.cloud.disk.upload.back.BackUPJob;

import java.util.concurrent.ConcurrentLinkedQueue;

public class FileBackTable {

    /**
     * 更新上传中文件的进度被状态
     */
    public synchronized static int update(Context context, FileJobItem mFileJobItem) {
        // Matches the row by the item's id and overwrites it with the item's content values;
        // returns the number of rows changed, which is 0 when no row matches or an SQLException
        // was caught.
        SQLiteDatabase db = DBHelper.getWriteSQLiteDatabase(context);
        int mRowID = 0;
        String whereClause = "id = ?";
        try {
            mRowID = db.update(DBHelper.TABLE_BACK_UP, mFileJobItem.getConentValues(), whereClause,
                    new String[] { mFileJobItem.getId() });
        } catch (SQLException e) {
            MLog.e("error", e.getMessage(), e);
        }
        return mRowID;
    }

    /**
     * Returns how many rows had the item's id, so 0 or 1 given id is the primary key, and 0 on a
     * caught SQLException.
     */
    public static synchronized int delete(Context context, FileJobItem mFileJobItem) {
        SQLiteDatabase db = DBHelper.getWriteSQLiteDatabase(context);
        int mRowID = 0;
        String whereClause = "id = ?";
        try {
            mRowID = db
                    .delete(DBHelper.TABLE_BACK_UP, whereClause, new String[] { mFileJobItem.getId() });
        } catch (SQLException e) {
            MLog.e("error", e.getMessage(), e);
        }
        return mRowID;
    }

    /**
     * Deleting first makes this act as a replace keyed on id, so a repeated insert does not fail
     * on the primary key; the nested call is allowed because Java monitors are reentrant.
     */
    public synchronized static long insert(Context context, FileJobItem mFileJobItem) {
        SQLiteDatabase db = DBHelper.getWriteSQLiteDatabase(context);
        long mRowID = 0;
        try {
            delete(context, mFileJobItem);
            // SQLiteDatabase.insert returns the new row id, or -1 if the insert fails without
            // throwing.
            mRowID = db.insert(DBHelper.TABLE_BACK_UP, null, mFileJobItem.getConentValues());
        } catch (SQLException e) {
            MLog.e("error", e.getMessage(), e);
        }
        return mRowID;
    }

    public synchronized static int clearFile(Context context) {
        SQLiteDatabase db = DBHelper.getWriteSQLiteDatabase(context);
        int mRowID = 0;
        try {
            // The filter has no userkey, so it covers all users; a row with NULL status is also
            // kept, because NULL != 3 is not true in SQL.
            String whereClause = "status != 3";
            mRowID = db.delete(DBHelper.TABLE_BACK_UP, whereClause, null);
        } catch (SQLException e) {
            MLog.e("error", e.getMessage(), e);
        }
        return mRowID;
    }

    public synchronized static ConcurrentLinkedQueue<BackUPJob> loadWaitBackUps(Context context) {
        SQLiteDatabase db = DBHelper.getReadSQLiteDatabase(context);
        Cursor cursor = null;
        ConcurrentLinkedQueue<BackUPJob> mMap = null;
        String sql = "select * from "
                + DBHelper.TABLE_BACK_UP + " where (status = '1' or status ='2') and userkey = ?;";
        String[] selectionArgs = new String[] { String.valueOf(LoginUtils.getInstance().getUID()) };
        try {
            cursor = db.rawQuery(sql, selectionArgs);
            if (cursor != null) {
                mMap = new ConcurrentLinkedQueue<BackUPJob>();
                // On an empty result moveToFirst leaves the cursor after the last row, so the loop
                // is skipped and an empty queue is returned.
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    FileJobItem mFileJobItem = new FileJobItem();
                    mFileJobItem.getFileJobItemByCursor(cursor);
                    BackUPJob mBackUPJob = new BackUPJob(mFileJobItem);
                    mFileJobItem.setProgresize((int) mFileJobItem.getProgresize());
                    mMap.add(mBackUPJob);
                    cursor.moveToNext();
                }
                // The finally block runs closeCursor as well, and since it checks isClosed this
                // does not close the cursor twice.
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        } catch (SQLException e) {
            MLog.e("error", e.getMessage(), e);
        } finally {
            DBHelper.getInstance(context).closeCursor(cursor);
        }

        // Null means the query threw or returned no cursor, while an empty queue means no matching
        // rows, so callers must handle both cases.
        return mMap;
    }

    public synchronized static ConcurrentLinkedQueue<String> loadFileIDs(Context context) {
        SQLiteDatabase db = DBHelper.getReadSQLiteDatabase(context);
        Cursor cursor = null;
        // Status 3 is the one status that clearFile leaves in place.
        String sql = "select * from "
                + DBHelper.TABLE_BACK_UP + " where userkey = ? and status = 3;";
        String[] selectionArgs = new String[] { String.valueOf(LoginUtils.getInstance().getUID()) };
        ConcurrentLinkedQueue<String> fids = new ConcurrentLinkedQueue<String>();
        try {

            cursor = db.rawQuery(sql, selectionArgs);
            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    String id = cursor.getString(cursor.getColumnIndex("id"));
                    fids.add(id);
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
        // Always non-null: the queue is created before the query, so a failure yields an empty
        // queue.
        return fids;
    }

}
