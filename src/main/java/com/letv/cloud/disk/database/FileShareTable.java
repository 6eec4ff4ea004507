/*
 * Reads and writes rows of the disk_file_share SQLite table through DBHelper, converting between
 * table rows and ShareItem objects. Queries walk their cursor from the first row to past the last,
 * fill one new ShareItem per row, and close the cursor before returning the list. Single-row
 * writes match on the code column and return what SQLiteDatabase reports, or 0 when an
 * SQLException is caught and logged. Every public method is static synchronized, so these calls
 * run one at a time on the class lock.
 */
package com.letv.cloud.disk.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.letv.cloud.disk.uitls.MLog;

import java.util.ArrayList;

public class FileShareTable {
    /**
     * Returns every row whose column named by key equals value. The key is written into the SQL
     * text as a column name, while value is bound as the ? argument. An empty list comes back when
     * nothing matches or when the query throws an SQLException.
     */
    public synchronized static ArrayList<ShareItem> getFileListByAttr(Context context, String key, String value){
        SQLiteDatabase db = DBHelper.getReadSQLiteDatabase(context);
        Cursor cursor = null;
        String where = " where " + key + " = ?;";
        String sql = "select * from disk_file_share" + where;
        ArrayList<ShareItem> mShareItemList = new ArrayList<ShareItem>();
        try {
            cursor = db.rawQuery(sql, new String[]{value});
            if(cursor != null){
                // On an empty cursor moveToFirst leaves it past the last row, so the loop body
                // never runs and the list stays empty.
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    ShareItem mShareItem = new ShareItem();
                    // The item is filled from the cursor at its current row, so this call has to
                    // come before moveToNext.
                    mShareItem.getShareItem(cursor);
                    mShareItemList.add(mShareItem);
                    cursor.moveToNext();
                }
            }
            // The cursor is closed here on the normal path; the finally block also passes it to
            // DBHelper.closeCursor, so that call is still reached when an exception skips this
            // step.
            if(cursor != null && !cursor.isClosed()){
                cursor.close();
            }
        } catch (SQLException exc) {
            MLog.e("error", exc.getMessage(), exc);
        } finally {
            DBHelper.getInstance(context).closeCursor(cursor);
        }
        return mShareItemList;
    }

    /**
     * Same traversal as getFileListByAttr but with no filter, returning all rows of the table in
     * the order SQLite yields them.
     */
    public synchronized static ArrayList<ShareItem> getFileList(Context context){
        SQLiteDatabase db = DBHelper.getReadSQLiteDatabase(context);
        Cursor cursor = null;
        String sql = "select * from disk_file_share";
        ArrayList<ShareItem> mShareItemList = new ArrayList<ShareItem>();
        try {
            cursor = db.rawQuery(sql, null);
            if(cursor != null){
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    ShareItem mShareItem = new ShareItem();
                    mShareItem.getShareItem(cursor);
                    mShareItemList.add(mShareItem);
                    cursor.moveToNext();
                }
            }
            if(cursor != null && !cursor.isClosed()){
                cursor.close();
            }
        } catch (SQLException exc) {
            MLog.e("error", exc.getMessage(), exc);
        } finally {
            DBHelper.getInstance(context).closeCursor(cursor);
        }
        return mShareItemList;
    }

    /**
     * Overwrites the row whose code equals the item's code with the item's content values. The
     * result is the number of rows changed, which is 0 both when no row matches and when an
     * SQLException is logged.
     */
    public synchronized static int updateFile(Context context, ShareItem mShareItem) {
        SQLiteDatabase db = DBHelper.getWriteSQLiteDatabase(context);
        String where = "code = ?";
        try {
            int mRowID = 0;
            try {
                mRowID = db.update("disk_file_share", mShareItem.getConentValues(), where, new String[]{mShareItem.getCode()});
            } catch (SQLException exc) {
                MLog.e("error", exc.getMessage(), exc);
            }
            return mRowID;
        } finally {
        }
    }

    /**
     * Deletes by the item's code; the int returned is the number of rows removed, not a row id.
     */
    public synchronized static int deleteFile(Context context, ShareItem mShareItem) {
        SQLiteDatabase db = DBHelper.getWriteSQLiteDatabase(context);
        String where = "code = ?";
        try {
            int mRowID = 0;
            try {
                mRowID = db.delete("disk_file_share", where, new String[]{mShareItem.getCode()});
            } catch (SQLException exc) {
                MLog.e("error", exc.getMessage(), exc);
            }
            return mRowID;
        } finally {
        }
    }

    /**
     * Same delete as the ShareItem overload, taking the code value directly.
     */
    public synchronized static int deleteFile(Context context, String code) {
        SQLiteDatabase db = DBHelper.getWriteSQLiteDatabase(context);
        String where = "code = ?";
        try {
            int mRowID = 0;
            try {
                mRowID = db.delete("disk_file_share", where, new String[]{code});
            } catch (SQLException exc) {
                MLog.e("error", exc.getMessage(), exc);
            }
            return mRowID;
        } finally {
        }
    }

    /**
     * SQLiteDatabase.insert returns the new row id, or -1 when the insert fails; 0 is returned
     * only if an SQLException reaches the catch.
     */
    public synchronized static long insertFile(Context context, ShareItem mShareItem) {
        SQLiteDatabase db = DBHelper.getWriteSQLiteDatabase(context);
        try {
            long mRowID = 0;
            try {
                mRowID = db.insert("disk_file_share", null, mShareItem.getConentValues());
            } catch (SQLException exc) {
                MLog.e("error", exc.getMessage(), exc);
            }
            return mRowID;
        } finally {
        }
    }

    /**
     * A null where clause deletes every row; the result is how many rows were removed.
     */
    public synchronized static int clearFile(Context context) {
        SQLiteDatabase db = DBHelper.getWriteSQLiteDatabase(context);
        try {
            int mRowID = 0;
            try {
                mRowID = db.delete("disk_file_share", null, null);
            } catch (SQLException exc) {
                MLog.e("error", exc.getMessage(), exc);
            }
            return mRowID;
        } finally {
        }
    }

    /**
     * Counts rows by running a full select and reading the cursor's row count, giving 0 when an
     * SQLException is logged.
     */
    public synchronized static int getCount(Context context){
        SQLiteDatabase db = DBHelper.getReadSQLiteDatabase(context);
        Cursor cursor = null;
        String sql = "select * from disk_file_share";
        int count = 0;
        try {
            cursor = db.rawQuery(sql, null);
            if(cursor != null){
                count = cursor.getCount();
            }
            if(cursor != null && !cursor.isClosed()){
                cursor.close();
            }
        } catch (SQLException exc) {
            MLog.e("error", exc.getMessage(), exc);
        } finally {
            DBHelper.getInstance(context).closeCursor(cursor);
        }
        return count;
    }

    /**
     * Inserts all items inside one transaction with a single compiled statement that is rebound
     * for each item. Returns the row id of the last insert, or 0 for an empty list. If any insert
     * throws, setTransactionSuccessful is skipped, endTransaction rolls back the rows inserted in
     * this call, and the exception reaches the caller.
     */
    public synchronized static long insertBulk(Context context, ArrayList<ShareItem> fileList) {
        // The thirteen column names are in the same order as bind indexes 1 to 13 below, so adding
        // a column means changing the name list, the ? count and the binds together.
        final String INSERT = "insert into disk_file_share ("
                + "code, id, uid, sname, type, fids, seckey, ctime, utime, downnum, viewnum, savenum, category)"
                + " values" + "(?,?,?,?,?,?,?,?,?,?,?,?,?)";
        SQLiteDatabase mSQLiteDatabase = DBHelper.getReadSQLiteDatabase(context);
        SQLiteStatement stat = mSQLiteDatabase.compileStatement(INSERT);

        mSQLiteDatabase.beginTransaction();
        long mRowID = 0;
        try {
        for (ShareItem item : fileList) {
            // Text values pass through isEmpty so a null getter result is bound as an empty
            // string, since bindString does not accept null.
            stat.bindString(1, isEmpty(item.getCode()));
            stat.bindString(2, isEmpty(item.getId()));
            stat.bindString(3, isEmpty(item.getUid()));
            stat.bindString(4, isEmpty(item.getSname()));
            stat.bindString(5, isEmpty(item.getType()));
            stat.bindString(6, isEmpty(item.getFids()));
            stat.bindString(7, isEmpty(item.getSeckey()));
            stat.bindLong(8, item.getCtime());
            stat.bindLong(9, item.getUtime());
            stat.bindLong(10, item.getDownnum());
            stat.bindLong(11, item.getViewnum());
            stat.bindLong(12, item.getSavenum());
            stat.bindString(13, isEmpty(item.getCategory()));
            // Each pass rebinds all thirteen parameters before executeInsert, so no value carries
            // over from the previous item.
            mRowID = stat.executeInsert();
        }
        mSQLiteDatabase.setTransactionSuccessful();
        } finally {
            mSQLiteDatabase.endTransaction();
        }
        return mRowID;
    }

    /**
     * Maps null and "" to "" and returns any other text unchanged; for example null gives "" and
     * "abc" gives "abc".
     */
    private static String isEmpty(String text){
        if(TextUtils.isEmpty(text)){
            return "";
        } else {
            return text;
        }
    }
}
