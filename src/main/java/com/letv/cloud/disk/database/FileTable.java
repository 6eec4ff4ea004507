/*
 * Stores file and folder entries in the disk_file SQLite table and keeps whole JSON file lists in
 * an ACache keyed by a caller-chosen string. Queries limit rows to the user id from LoginUtils,
 * turn each cursor row into a FileItem and close the cursor. Writes match rows by id, or by pid in
 * the String deleteFile overload, and log an SQLException instead of throwing it. insertBulk
 * removes any stored row with the same id before inserting each item, all inside one transaction.
 * All public methods are static synchronized on the class.
 */
package com.letv.cloud.disk.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.letv.cloud.disk.cache.ACache;
import com.letv.cloud.disk.uitls.LoginUtils;
import com.letv.cloud.disk.uitls.MLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FileTable {

    /**
     * Holds the ACache from the latest cache call; each cache method fetches it again with
     * ACache.get before use, so no method depends on it having been set earlier.
     */
    private static ACache mCache;

    /**
     * Returns the current user's rows where the column named by key equals value. With isHide 0
     * the query also requires the isHide column to be 0; any other isHide argument adds no such
     * condition, so for example 1 returns matching rows with any isHide value.
     */
    public synchronized static ArrayList<FileItem> getFileListByAttr(Context context, String key, String value,int isHide) {
        SQLiteDatabase db = DBHelper.getReadSQLiteDatabase(context);
        Cursor cursor = null;
        String where = null;
        // The user id and isHide are written into the SQL text as quoted literals, while value is
        // left as the ? bind argument.
        if(isHide == 0){
            where = " where " + key + " == ? and userId == '" + LoginUtils.getInstance().getUID() + "' and isHide =='"+isHide+"'"; //追加是否隐藏的查询条件
        }else {
            where = " where " + key + " == ? and userId == '" + LoginUtils.getInstance().getUID() + "'";
        }
        String sql = "select * from disk_file" + where;
        ArrayList<FileItem> mFileItemList = new ArrayList<FileItem>();
        try {
            cursor = db.rawQuery(sql, new String[]{value});
            if(cursor != null){
                // On an empty cursor moveToFirst leaves it past the last row, so the loop is
                // skipped and an empty list is returned.
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    FileItem mFileItem = new FileItem();
                    mFileItem.getFileItem(cursor);
                    mFileItemList.add(mFileItem);
                    cursor.moveToNext();
                }
            }
            // Closed here on success; the finally block still hands the cursor to
            // DBHelper.closeCursor when an exception skips this step.
            if(cursor != null && !cursor.isClosed()){
                cursor.close();
            }
        } catch (SQLException exc) {
            MLog.e("error", exc.getMessage(), exc);
        } finally {
            DBHelper.getInstance(context).closeCursor(cursor);
        }
        return mFileItemList;
    }

    /**
     * Rebuilds a list from the JSON array that insertCacheBulk stored under the key value, one
     * FileItem per element in array order. A key with no cached entry gives an empty list.
     */
    public synchronized static ArrayList<FileItem> getFileListCacheByAttr(Context context, String value) {
        mCache = ACache.get(context);
        JSONArray mListData = mCache.getAsJSONArray(value);
        ArrayList<FileItem> mFileItemList = new ArrayList<FileItem>();
        if(mListData != null){
            for (int i = 0; i < mListData.length(); i++) {
                JSONObject mJFileItem = mListData.optJSONObject(i);
                FileItem mFileItem = new FileItem();
                mFileItem.getFileItem(mJFileItem);
                mFileItemList.add(mFileItem);
            }
        }
        return mFileItemList;
    }

    /**
     * Updates the row whose id equals the item's id; returns the number of rows changed, 0 when
     * none match or an SQLException is logged.
     */
    public synchronized static int updateFile(Context context, FileItem mFileItem) {
        SQLiteDatabase db = DBHelper.getWriteSQLiteDatabase(context);
        String where = "id = ?";
        try {
            int mRowID = 0;
            try {
                mRowID = db.update("disk_file", mFileItem.getConentValues(), where, new String[]{mFileItem.getId()});
            } catch (SQLException exc) {
                MLog.e("error", exc.getMessage(), exc);
            }
            return mRowID;
        } finally {
        }
    }

    /**
     * Deletes the row with the item's id and returns how many rows were removed.
     */
    public synchronized static int deleteFile(Context context, FileItem mFileItem) {
        SQLiteDatabase db = DBHelper.getWriteSQLiteDatabase(context);
        String where = "id = ?";
        try {
            int mRowID = 0;
            try {
                mRowID = db.delete("disk_file", where, new String[]{mFileItem.getId()});
            } catch (SQLException exc) {
                MLog.e("error", exc.getMessage(), exc);
            }
            return mRowID;
        } finally {

        }
    }

    /**
     * Same delete by id, with the id given as a string; insertBulk calls it for each item before
     * inserting that item.
     */
    public synchronized static int deleteFileById(Context context, String mfid) {
        SQLiteDatabase db = DBHelper.getWriteSQLiteDatabase(context);
        String where = "id = ?";
        try {
            int mRowID = 0;
            try {
                mRowID = db.delete("disk_file", where, new String[]{mfid});
            } catch (SQLException exc) {
                MLog.e("error", exc.getMessage(), exc);
            }
            return mRowID;
        } finally {

        }
    }

    /**
     * Unlike deleteFileById, this String overload matches the pid column, removing every row whose
     * pid equals the argument.
     */
    public synchronized static int deleteFile(Context context, String pid) {
        SQLiteDatabase db = DBHelper.getWriteSQLiteDatabase(context);
        String where = "pid = ?";
        try {
            int mRowID = 0;
            try {
                mRowID = db.delete("disk_file", where, new String[]{pid});
            } catch (SQLException exc) {
                MLog.e("error", exc.getMessage(), exc);
            }
            return mRowID;
        } finally {

        }
    }

    /**
     * SQLiteDatabase.insert returns the new row id or -1 on failure; 0 comes back only when an
     * SQLException reaches the catch.
     */
    public synchronized static long insertFile(Context context, FileItem mFileItem) {
        SQLiteDatabase db = DBHelper.getWriteSQLiteDatabase(context);
        try {
            long mRowID = 0;
            try {
                mRowID = db.insert("disk_file", null, mFileItem.getConentValues());
            } catch (SQLException exc) {
                MLog.e("error", exc.getMessage(), exc);
            }
            return mRowID;
        } finally {
        }
    }

    /**
     * A null where clause removes every row of disk_file, whatever its userId.
     */
    public synchronized static int clearFile(Context context) {
        SQLiteDatabase db = DBHelper.getWriteSQLiteDatabase(context);
        try {
            int mRowID = 0;
            try {
                mRowID = db.delete("disk_file", null, null);
            } catch (SQLException exc) {
                MLog.e("error", exc.getMessage(), exc);
            }
            return mRowID;
        } finally {
        }
    }

    /**
     * Returns the current user's rows that have the given pid and isDir 1. mParentID is bound as a
     * parameter, while the user id is appended to the SQL text without quotes.
     */
    public synchronized static ArrayList<FileItem> getFolderListByParentID(Context context, String mParentID) {
        SQLiteDatabase db = DBHelper.getReadSQLiteDatabase(context);
        Cursor cursor = null;
        String where = " where pid = ? and isDir = 1 and userId = " + LoginUtils.getInstance().getUID();
        String sql = "select * from disk_file" + where;
        ArrayList<FileItem> mFileItemList = new ArrayList<FileItem>();
        try {
            cursor = db.rawQuery(sql, new String[]{mParentID});
            if(cursor != null){
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    FileItem mFileItem = new FileItem();
                    mFileItem.getFileItem(cursor);
                    mFileItemList.add(mFileItem);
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
        return mFileItemList;
    }

    /**
     * Counts every row in disk_file with no userId condition, so rows of all users are included; 0
     * when an SQLException is logged.
     */
    public synchronized static int getCount(Context context){
        SQLiteDatabase db = DBHelper.getReadSQLiteDatabase(context);
        Cursor cursor = null;
        String sql = "select * from disk_file";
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
     * Inserts the list in one transaction, first removing any stored row with the same id so each
     * item replaces its previous copy. Returns the row id of the last insert, or 0 for an empty
     * list. If an insert throws, setTransactionSuccessful is skipped and endTransaction rolls back
     * the inserts made in this call.
     */
    public synchronized static long insertBulk(Context context, ArrayList<FileItem> fileList) {
        // The twenty column names match bind indexes 1 to 20 below in order, so the list, the ?
        // count and the binds have to change together.
        final String INSERT = "insert into disk_file ("
                + "id, pid, path, parent, name, pyName, fileSize, fileType, mediaType, remoteUrl, preview, "
                + "isNativeFile, userId, addTime, updateTime, isDir, mediaCount, favorite, playUrl, isHide)"
                + " values" + "(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
        SQLiteDatabase mSQLiteDatabase = DBHelper.getWriteSQLiteDatabase(context);
        SQLiteStatement stat = mSQLiteDatabase.compileStatement(INSERT);

        mSQLiteDatabase.beginTransaction();
        long mRowID = 0;
        try {
        for (FileItem item : fileList) {
            // deleteFileById is synchronized on the same class lock this method already holds, and
            // Java locks are reentrant, so this nested call does not block.
            FileTable.deleteFileById(context, item.getId());
            // Text values go through isEmpty so a null getter result is bound as "", since
            // bindString does not accept null.
            stat.bindString(1, isEmpty(item.getId()));
            stat.bindString(2, isEmpty(item.getParentId()));
            stat.bindString(3, isEmpty(item.getPath()));
            stat.bindString(4, isEmpty(item.getParent()));
            stat.bindString(5, isEmpty(item.getName()));
            stat.bindString(6, isEmpty(item.getPyName()));
            stat.bindLong(7, item.getFileSize());
            stat.bindString(8, isEmpty(item.getFileType()));
            stat.bindString(9, isEmpty(item.getMediaType()));
            stat.bindString(10, isEmpty(item.getRemoteUrl()));
            stat.bindString(11, isEmpty(item.getPreview()));
            stat.bindLong(12, item.getNativeFile());
            stat.bindString(13, isEmpty(item.getUserID()));
            stat.bindLong(14, item.getAddTime());
            stat.bindLong(15, item.getUpdateTime());
            // The boolean is stored as 1 or 0, which is what the isDir = 1 condition in
            // getFolderListByParentID matches.
            stat.bindLong(16, item.isDir() ? 1 : 0);
            stat.bindLong(17, item.getMediaCount());
            stat.bindString(18, isEmpty(item.getFavorite()));
            stat.bindString(19, isEmpty(item.getPlayUrl()));
            stat.bindLong(20, item.getIsHide());
            mRowID = stat.executeInsert();
        }
        mSQLiteDatabase.setTransactionSuccessful();
        } finally {
            mSQLiteDatabase.endTransaction();
        }
        return mRowID;
    }

    /**
     * Drops whatever is cached under value and stores fileJson there; getFileListCacheByAttr reads
     * it back with the same key.
     */
    public synchronized static void insertCacheBulk(Context context, JSONArray fileJson ,String value) {
        mCache = ACache.get(context);
        mCache.remove(value);
        mCache.put(value, fileJson);
    }

    /**
     * Maps null and "" to "" and returns other text unchanged, e.g. "a.txt" stays "a.txt".
     */
    private static String isEmpty(String text){
        if(TextUtils.isEmpty(text)){
            return "";
        } else {
            return text;
        }
    }
}
