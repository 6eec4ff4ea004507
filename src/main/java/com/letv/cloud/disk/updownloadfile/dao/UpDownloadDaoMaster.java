/*
 * Sets up the greenDAO schema for the single upload/download file table. The static helpers create
 * or drop that table, and OpenHelper ties the SQLite database version to SCHEMA_VERSION. The
 * master registers UpDownloadFileDao, and every session it opens starts from that registered
 * configuration. A session can only be made from a master built on an already opened database.
 */
package com.letv.cloud.disk.updownloadfile.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.letv.cloud.commonlibs.backupUtils.dao.MigrationHelper;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

public class UpDownloadDaoMaster extends AbstractDaoMaster {

	/**
	 * Raising this value makes SQLiteOpenHelper call onUpgrade on databases created at a lower
	 * version.
	 */
	public static final int SCHEMA_VERSION = 4;

	public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
		UpDownloadFileDao.createTable(db, ifNotExists);
	}

	public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
		UpDownloadFileDao.dropTable(db, ifExists);
	}

	public static abstract class OpenHelper extends SQLiteOpenHelper {

		public OpenHelper(Context context, String name, CursorFactory factory) {
			super(context, name, factory, SCHEMA_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
			// ifNotExists is false here because SQLiteOpenHelper calls onCreate only when the
			// database has no version yet.
			createAllTables(db, false);
		}

		@Override
		public void onOpen(SQLiteDatabase db) {
			// DBHelper 先以同名同版本建好 cloud.disk.db, onCreate 不再执行
			createAllTables(db, true);
		}
	}

	/** Migrates the existing tables on upgrade. */
	public static class DevOpenHelper extends OpenHelper {
		public DevOpenHelper(Context context, String name, CursorFactory factory) {
			super(context, name, factory);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
			// The file table's upgrade is handed to the shared MigrationHelper.
			MigrationHelper.getInstance().migrate(db, UpDownloadFileDao.class);
		}
	}

	public UpDownloadDaoMaster(SQLiteDatabase db) {
		super(db, SCHEMA_VERSION);
		// Registration fills daoConfigMap, which newSession reads; without it the session's lookup
		// of UpDownloadFileDao config would return null.
		registerDaoClass(UpDownloadFileDao.class);
	}

	public UpDownloadDaoSession newSession() {
		return new UpDownloadDaoSession(db, IdentityScopeType.Session, daoConfigMap);
	}

	public UpDownloadDaoSession newSession(IdentityScopeType type) {
		return new UpDownloadDaoSession(db, type, daoConfigMap);
	}

}
