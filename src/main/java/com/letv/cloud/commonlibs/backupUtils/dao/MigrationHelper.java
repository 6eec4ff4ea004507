/*
 * The caller passes a database and DAO classes, and the migrations of all the tables run in one
 * transaction. For each table, DaoConfig supplies the current name and columns, and an empty query
 * reads the old columns. Each DAO's static createTable is reached by reflection.
 */
package com.letv.cloud.commonlibs.backupUtils.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.internal.DaoConfig;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Upgrades the tables of greenDAO DAOs to the current schema and keeps their rows:
 * each old table is renamed, the new table is created by its DAO, the columns that both
 * have are copied over, and the old table is dropped.
 */
public class MigrationHelper {

    private static final String TAG = "MigrationHelper";
    private static final String TEMP_SUFFIX = "_TEMP";

    /**
     * Created lazily; getInstance is synchronized so that all threads share one instance.
     */
    private static MigrationHelper instance;

    public static synchronized MigrationHelper getInstance() {
        if (instance == null) {
            instance = new MigrationHelper();
        }
        return instance;
    }

    public void migrate(SQLiteDatabase db, Class<? extends AbstractDao<?, ?>>... daoClasses) {
        db.beginTransaction();
        try {
            for (Class<? extends AbstractDao<?, ?>> daoClass : daoClasses) {
                migrateTable(db, daoClass);
            }
            // Reached only if every table migrated. An exception skips it, and endTransaction then
            // rolls back all the tables.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private void migrateTable(SQLiteDatabase db, Class<? extends AbstractDao<?, ?>> daoClass) {
        DaoConfig daoConfig = new DaoConfig(db, daoClass);
        String tableName = daoConfig.tablename;
        String tempTableName = tableName + TEMP_SUFFIX;

        // An empty list means the table does not exist yet, so there is nothing to rename or copy.
        List<String> oldColumns = getColumns(db, tableName);
        if (!oldColumns.isEmpty()) {
            // A leftover table with the temp name would make the rename fail, so it is dropped
            // first.
            db.execSQL("DROP TABLE IF EXISTS '" + tempTableName + "'");
            db.execSQL("ALTER TABLE '" + tableName + "' RENAME TO '" + tempTableName + "'");
        }

        // The DAO's own SQL builds the table with the current columns. The name is free because
        // the old table was renamed or never existed.
        createTable(db, daoClass);

        if (oldColumns.isEmpty()) {
            return;
        }
        // Only columns present in both versions are copied, in quotes. For example, old (_id,
        // USER_ID, OLD) and new (_id, USER_ID, FILE_ID) copy '_id','USER_ID'; OLD is lost and
        // FILE_ID stays NULL.
        List<String> common = new ArrayList<String>();
        for (String column : daoConfig.allColumns) {
            if (oldColumns.contains(column)) {
                common.add("'" + column + "'");
            }
        }
        if (!common.isEmpty()) {
            String columns = join(common);
            db.execSQL("INSERT INTO '" + tableName + "' (" + columns + ") SELECT " + columns
                    + " FROM '" + tempTableName + "'");
        }
        db.execSQL("DROP TABLE '" + tempTableName + "'");
        Log.i(TAG, "migrated " + tableName + " keeping columns " + common);
    }

    private void createTable(SQLiteDatabase db, Class<? extends AbstractDao<?, ?>> daoClass) {
        try {
            // Requires a public static createTable(SQLiteDatabase, boolean) on the DAO class,
            // which both DAOs here declare.
            Method createTable = daoClass.getMethod("createTable", SQLiteDatabase.class, boolean.class);
            createTable.invoke(null, db, false);
        } catch (Exception e) {
            throw new IllegalStateException("Could not create the table of " + daoClass.getName(), e);
        }
    }

    private List<String> getColumns(SQLiteDatabase db, String tableName) {
        List<String> columns = new ArrayList<String>();
        Cursor cursor = null;
        try {
            // LIMIT 0 returns no rows but still reports the table's column names. A missing table
            // throws, and the list stays empty.
            cursor = db.rawQuery("SELECT * FROM '" + tableName + "' LIMIT 0", null);
            if (cursor != null) {
                columns.addAll(Arrays.asList(cursor.getColumnNames()));
            }
        } catch (Exception e) {
            Log.i(TAG, "no table " + tableName + " yet");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return columns;
    }

    /**
     * Joins with commas and no spaces; for example, 'a' and 'b' give 'a','b', and an empty list
     * gives an empty string.
     */
    private static String join(List<String> items) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < items.size(); i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(items.get(i));
        }
        return sb.toString();
    }
}
