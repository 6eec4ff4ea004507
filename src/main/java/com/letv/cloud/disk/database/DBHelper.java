/*
 * Creates and versions the local SQLite database with four tables: files, file jobs, shares and
 * backups. All database access in this document goes through the static getters, which share one
 * lazily opened SQLiteDatabase behind a singleton helper. onCreate builds every table at the
 * current schema, and onUpgrade adds the later columns step by step for older database files.
 */
package com.letv.cloud.disk.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.letv.cloud.disk.uitls.MLog;

public class DBHelper extends SQLiteOpenHelper {

    private static String DATABASE_NAME = "cloud.disk.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade for an older database file, so
     * each raise needs a matching step there.
     */
    private final static int DATABASE_VERSION = 4;
    private static DBHelper mDaoBaseInstance = null;
    public static final String TABLE_FILE = "disk_file";
    public static final String TABLE_FILE_JOB = "disk_file_job";
    public static final String TABLE_SHARE = "disk_file_share";
    public static final String TABLE_BACK_UP = "disk_back_up";

    /**
     * These are compared against oldVersion in onUpgrade, and each one names the schema version
     * its step brings the database up to.
     */
    private final static int LEDISK_VERSION_1002 = 2;
    private final static int LEDISK_VERSION_1003 = 3;
    private final static int LEDISK_VERSION_1004 = 4;

    public SQLiteDatabase mDatabase = null;
    /**
     * One handle is shared by both static getters, so whichever getter runs first opens it, and
     * every later call returns that same object.
     */
    private static SQLiteDatabase db = null;

    private DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * The helper is built lazily and synchronized so that concurrent callers cannot create two
     * instances; only the first caller's context is used, and later contexts are ignored.
     */
    public synchronized static DBHelper getInstance(Context context) {
        if (mDaoBaseInstance == null) {
            mDaoBaseInstance = new DBHelper(context);
        }

        return mDaoBaseInstance;
    }

    /**
     * If getWriteSQLiteDatabase ran first, this returns the handle it opened, and the reverse
     * holds too, because both test and fill the same field.
     */
    public synchronized static SQLiteDatabase getReadSQLiteDatabase(Context context) {
        if (db == null)
            db = getInstance(context).getReadableDatabase();

        return db;
    }

    public synchronized static SQLiteDatabase getWriteSQLiteDatabase(Context context) {
        if (db == null)
            db = getInstance(context).getWritableDatabase();
        return db;
    }

    /**
     * Accepts null or an already closed cursor, so callers can run it from a finally block even
     * after closing the cursor themselves.
     */
    public void closeCursor(Cursor cursor) {
        if (cursor != null && !cursor.isClosed())
            cursor.close();
    }

    public void closeDB(SQLiteDatabase mDb) {
    }

    /**
     * SQLiteOpenHelper runs this only when no database file exists yet; the tables are created
     * with every column the upgrade steps add, so a new install never needs onUpgrade.
     */
    public void onCreate(SQLiteDatabase db) {
        createTableFile(db);
        createTableFileJob(db);
        createTableFileShare(db);
        createTableBackUp(db);
    }

    /**
     * Steps are cumulative and not else-if: upgrading from 1 runs all three blocks (four ALTERs),
     * while upgrading from 3 runs only the version-4 block.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < LEDISK_VERSION_1002) {
            // Unlike the create methods, these ALTER statements are not inside try, so an
            // SQLException leaves onUpgrade and reaches the caller that opened the database.
            db.execSQL("Alter table disk_file_job add column pid varchar not null default '0'");
        }
        if (oldVersion < LEDISK_VERSION_1003) {
            db.execSQL("Alter table disk_file add column isHide varchar not null default '0'");
        }
        if (oldVersion < LEDISK_VERSION_1004) {
            db.execSQL("Alter table disk_file_job add column mediatype varchar not null default '0'");
            db.execSQL("Alter table disk_back_up add column mediatype varchar not null default '0'");
        }
    }

    private void createTableFile(SQLiteDatabase db) {
        String table_user_sql = "create table IF NOT EXISTS  "
                + TABLE_FILE
                + " ( "
                + "id varchar PRIMARY KEY, "
                + " pid varchar, "
                + " path varchar, "
                + " parent varchar, "
                + " name varchar, "
                + " pyName varchar, "
                + " fileSize long, "
                + " fileType varchar, "
                + " mediaType varchar, "
                + " remoteUrl varchar, "
                + " preview varchar, "
                + " isNativeFile integer, "
                + " userId varchar, "
                + " addTime long, "
                + " updateTime long, "
                + " isDir integer, "
                + " playUrl varchar, "
                + " favorite varchar, "
                + " isHide integer, "
                + " mediaCount integer "
                + ");";

        // The error is logged and swallowed, so onCreate still goes on to create the remaining
        // tables.
        try {
            db.execSQL(table_user_sql);
        } catch (SQLException e) {
            MLog.e("error", e.getMessage(), e);
        }

    }

    private void createTableFileJob(SQLiteDatabase db) {
        String table_user_sql = "create table IF NOT EXISTS  "
                + TABLE_FILE_JOB
                + " ( "
                + "jobkey varchar PRIMARY KEY, "
                + " jobtype varchar, "
                + " userkey varchar, "
                + " token varchar, "
                + " id varchar, "
                + " path varchar, "
                + " progresize long, "
                + " size long, "
                + " timestamp long, "
                + " remoteurl varchar, "
                + " preview varchar, "
                + " status integer, "
                + " type varchar, "
                + " mediatype varchar, "
                + " appkey varchar, "
                + " pid varchar, "
                + " name varchar "
                + ");";
        try {
            db.execSQL(table_user_sql);
        } catch (SQLException e) {
            MLog.e("error", e.getMessage(), e);
        }
    }

    /**
     * Share rows are keyed by code; id is an ordinary column here.
     */
    private void createTableFileShare(SQLiteDatabase db) {
        String table_user_sql = "create table IF NOT EXISTS  "
                + TABLE_SHARE
                + " ( "
                + "code varchar PRIMARY KEY, "
                + " id varchar, "
                + " uid varchar, "
                + " sname varchar, "
                + " shareUrl varchar, "
                + " type varchar, "
                + " fids varchar, "
                + " seckey varchar, "
                + " ctime long, "
                + " utime long, "
                + " downnum integer, "
                + " viewnum integer, "
                + " savenum integer, "
                + " category varchar "
                + ");";
        try {
            db.execSQL(table_user_sql);
        } catch (SQLException e) {
            MLog.e("error", e.getMessage(), e);
        }
    }

    /**
     * Unlike the job table, the primary key is id rather than jobkey, which is why FileBackTable
     * updates and deletes by id.
     */
    private void createTableBackUp(SQLiteDatabase db) {
        String table_user_sql = "create table IF NOT EXISTS  "
                + TABLE_BACK_UP
                + " ( "
                + "jobkey varchar , "
                + " jobtype varchar, "
                + " userkey varchar, "
                + " token varchar, "
                + " id varchar PRIMARY KEY, "
                + " path varchar, "
                + " progresize long, "
                + " size long, "
                + " timestamp long, "
                + " remoteurl varchar, "
                + " preview varchar, "
                + " status integer, "
                + " type varchar, "
                + " appkey varchar, "
                + " pid varchar, "
                + " mediaType varchar, "
                + " name varchar "
                + ");";

        try {
            db.execSQL(table_user_sql);
        } catch (SQLException e) {
            MLog.e("error", e.getMessage(), e);
        }
    }
}
