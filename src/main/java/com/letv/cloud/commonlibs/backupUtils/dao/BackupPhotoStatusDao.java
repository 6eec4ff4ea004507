/*
 * Stores BackupPhotoStatus objects in a seven-column SQLite table with greenDAO. Properties,
 * createTable, bindValues, readKey and both readEntity methods share one column order, from _id at
 * 0 to USER_ID at 6. Because of this, bind index n+1 and cursor position offset+n always refer to
 * the same column n. Two of the columns hold dates as millisecond integers.
 */
package com.letv.cloud.commonlibs.backupUtils.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Date;

/**
 * DAO for table BACKUP_PHOTO_STATUS: the last photo of each user that was backed up.
 */
public class BackupPhotoStatusDao extends AbstractDao<BackupPhotoStatus, Long> {

    /**
     * Has to match the quoted table name in the SQL of createTable.
     */
    public static final String TABLENAME = "BACKUP_PHOTO_STATUS";

    /**
     * Properties of entity BackupPhotoStatus.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Ordinal 1 maps this field to cursor position offset+1 and to statement index 2.
         */
        public final static Property Last_success_id = new Property(1, String.class, "last_success_id", false, "LAST_SUCCESS_ID");
        public final static Property Last_success_modify_date = new Property(2, Date.class, "last_success_modify_date", false, "LAST_SUCCESS_MODIFY_DATE");
        /**
         * Stored like the other date field, as an INTEGER of milliseconds.
         */
        public final static Property Date = new Property(3, Date.class, "date", false, "DATE");
        public final static Property Last_success_path = new Property(4, String.class, "last_success_path", false, "LAST_SUCCESS_PATH");
        public final static Property Last_success_filename = new Property(5, String.class, "last_success_filename", false, "LAST_SUCCESS_FILENAME");
        public final static Property UserId = new Property(6, String.class, "userId", false, "USER_ID");
    }

    public BackupPhotoStatusDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // Empty unless ifNotExists is set, so by default the CREATE fails when the table already
        // exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'BACKUP_PHOTO_STATUS' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'LAST_SUCCESS_ID' TEXT," + // 1: last_success_id
                "'LAST_SUCCESS_MODIFY_DATE' INTEGER," + // 2: last_success_modify_date
                "'DATE' INTEGER," + // 3: date
                "'LAST_SUCCESS_PATH' TEXT," + // 4: last_success_path
                "'LAST_SUCCESS_FILENAME' TEXT," + // 5: last_success_filename
                "'USER_ID' TEXT);"); // 6: userId
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, BackupPhotoStatus entity) {
        // Clearing is needed because a prepared statement keeps its bindings between executions.
        // Without it, a null field here would keep the value bound for the previous row.
        stmt.clearBindings();

        Long id = entity.getId();
        // An unbound id lets SQLite pick the next AUTOINCREMENT key during the insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String last_success_id = entity.getLast_success_id();
        if (last_success_id != null) {
            stmt.bindString(2, last_success_id);
        }
        Date last_success_modify_date = entity.getLast_success_modify_date();
        if (last_success_modify_date != null) {
            // Only the millisecond value is kept; for example, a Date of 86400000 ms is saved as
            // 86400000.
            stmt.bindLong(3, last_success_modify_date.getTime());
        }
        Date date = entity.getDate();
        if (date != null) {
            stmt.bindLong(4, date.getTime());
        }
        String last_success_path = entity.getLast_success_path();
        if (last_success_path != null) {
            stmt.bindString(5, last_success_path);
        }
        String last_success_filename = entity.getLast_success_filename();
        if (last_success_filename != null) {
            stmt.bindString(6, last_success_filename);
        }
        String userId = entity.getUserId();
        if (userId != null) {
            // USER_ID is the last column, so it binds at index 7.
            stmt.bindString(7, userId);
        }
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        // Reads only the primary key, at the start of this entity's columns. A NULL there gives a
        // null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    protected BackupPhotoStatus readEntity(Cursor cursor, int offset) {
        // Builds a new entity and passes the seven values to its constructor in column order. NULL
        // columns become null, and the two INTEGER date columns become Date objects.
        BackupPhotoStatus entity = new BackupPhotoStatus( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // last_success_id
                cursor.isNull(offset + 2) ? null : new Date(cursor.getLong(offset + 2)), // last_success_modify_date
                cursor.isNull(offset + 3) ? null : new Date(cursor.getLong(offset + 3)), // date
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // last_success_path
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // last_success_filename
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6) // userId
        );
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, BackupPhotoStatus entity, int offset) {
        // Overwrites every field of the given instance, setting null wherever the column is NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setLast_success_id(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setLast_success_modify_date(cursor.isNull(offset + 2) ? null : new Date(cursor.getLong(offset + 2)));
        entity.setDate(cursor.isNull(offset + 3) ? null : new Date(cursor.getLong(offset + 3)));
        entity.setLast_success_path(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setLast_success_filename(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setUserId(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
    }

    @Override
    protected Long updateKeyAfterInsert(BackupPhotoStatus entity, long rowId) {
        // Copies the row id that SQLite assigned on insert into the entity and also returns it as
        // the key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(BackupPhotoStatus entity) {
        // Returns the entity's own id, which stays null until it is set or assigned on insert.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

}
