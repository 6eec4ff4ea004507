/*
 * greenDAO master for the share database, built around two tables whose DAOs are ShareFileItemDao
 * and ShareFileUserDao. The constructor registers both DAO classes, and newSession hands the
 * shared database and config map to a ShareDaoSession. OpenHelper creates both tables on first
 * open. DevOpenHelper upgrades by dropping and recreating them, so every stored row is lost on a
 * schema version change.
 */
package com.letv.cloud.disk.p2pShare.controller;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

public class ShareDaoMaster extends AbstractDaoMaster {
    /**
     * Passed to both AbstractDaoMaster and SQLiteOpenHelper; raising it makes existing databases
     * go through onUpgrade on next open.
     */
    public static final int SCHEMA_VERSION = 1000;

    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        ShareFileItemDao.createTable(db, ifNotExists);
        ShareFileUserDao.createTable(db, ifNotExists);
    }

    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        ShareFileItemDao.dropTable(db, ifExists);
        ShareFileUserDao.dropTable(db, ifExists);
    }

    /**
     * Both DAO classes must be registered here because ShareDaoSession reads their configs from
     * daoConfigMap when it is constructed.
     */
    public ShareDaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(ShareFileItemDao.class);
        registerDaoClass(ShareFileUserDao.class);
    }

    @Override
    public ShareDaoSession newSession() {
        // The default session uses a session-wide identity scope, so loading the same key twice in
        // one session returns the same entity object.
        return new ShareDaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public ShareDaoSession newSession(IdentityScopeType type) {
        return new ShareDaoSession(db, type, daoConfigMap);
    }

    /**
     * Calls {@link #createAllTables(SQLiteDatabase, boolean)} in {@link #onCreate(SQLiteDatabase)}.
     */
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // ifNotExists is false because onCreate only runs for a database that has no tables
            // yet.
            createAllTables(db, false);
        }
    }

    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // Drops with ifExists true so a missing table does not fail the upgrade, then
            // recreates both tables empty.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

}
