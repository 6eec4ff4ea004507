/*
 * Ties the two photo backup DAOs to one SQLite database. It creates their tables on a new database
 * and migrates them through MigrationHelper when the schema version rises. It also registers both
 * DAO classes so that sessions can be opened over the database.
 */
package com.letv.cloud.commonlibs.backupUtils.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of the backup database: the photo backup status tables.
 */
public class DaoMaster extends AbstractDaoMaster {

    /**
     * Passed to SQLiteOpenHelper; opening a database stored with a lower version triggers
     * onUpgrade.
     */
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        BackupPhotoStatusDao.createTable(db, ifNotExists);
        BackupPhotoFailureStatusDao.createTable(db, ifNotExists);
    }

    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // onCreate runs only for a new database, so the tables cannot exist yet and
            // ifNotExists is false.
            createAllTables(db, false);
        }
    }

    /** Keeps the rows of the existing tables on upgrade. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion);
            // Both tables are migrated inside one transaction, so a failure in either one leaves
            // both unchanged.
            MigrationHelper.getInstance().migrate(db, BackupPhotoStatusDao.class, BackupPhotoFailureStatusDao.class);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        // Each registered class gets its DaoConfig in daoConfigMap, which every session created
        // below shares.
        registerDaoClass(BackupPhotoStatusDao.class);
        registerDaoClass(BackupPhotoFailureStatusDao.class);
    }

    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

}
