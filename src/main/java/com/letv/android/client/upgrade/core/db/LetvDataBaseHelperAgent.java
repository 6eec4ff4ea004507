/*
 * Supplies the upgrade download database's name, version and schema to the component database
 * layer through the IDatabaseHelperAgent callbacks. onCreate builds upgrade_apkinfo for download
 * records and upgrade_section_info for byte ranges, each linked to its parent record by
 * download_id. onUpgrade drops both tables and rebuilds them, so any version change discards all
 * stored download progress.
 */
package com.letv.android.client.upgrade.core.db;

import android.database.sqlite.SQLiteDatabase;

import com.letv.component.core.database.IDatabaseHelperAgent;
import com.letv.component.utils.DebugLog;

public class LetvDataBaseHelperAgent implements IDatabaseHelperAgent {
    public static String DATABASE_NAME =  "letv_upgrade.db";
    public static final int DATABASE_VERSION = 1;

    public static final String AUTHORITY = "com.letv.lepai";

    @Override
    public String getDBName() {
        return DATABASE_NAME;
    }

    @Override
    public String getDBPath() {
        return null;
    }

    @Override
    public SQLiteDatabase.CursorFactory getCurorFactory() {
        return null;
    }

    @Override
    public int getDBVersion() {
        return DATABASE_VERSION;
    }

    @Override
    public void onOpen(SQLiteDatabase db) {

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table upgrade_apkinfo(_id integer primary key autoincrement, "
                + "id text not null, url text not null, directory text not null, name text not null, "
                + "created text not null, elapsed_time text not null, downloaded text,"
                + "total text,threads int,state int,install_type int);");

        DebugLog.log("LepaiDatebaseHelperAgent","创建DownloadsTable表成功");

        // The section table's foreign key references upgrade_apkinfo, so it must be created after
        // that table.
        db.execSQL("create table upgrade_section_info(_id integer primary key autoincrement, "
                + "first_byte text not null, last_byte text not null, downloaded text not null, "
                + "download_id integer not null, FOREIGN KEY(download_id) REFERENCES upgrade_apkinfo(_id));");

        DebugLog.log("LepaiDatebaseHelperAgent","创建ThreadsTable表成功");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS upgrade_apkinfo");
        // Both tables are dropped before onCreate runs, because its plain create statements would
        // fail if either table still existed.
        db.execSQL("DROP TABLE IF EXISTS upgrade_section_info");
        onCreate(db);
    }
}

//EOF class
