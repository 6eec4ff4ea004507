/*
 * Maps BackupPhotoFailureStatus objects to rows of an eight-column SQLite table through greenDAO.
 * Properties gives each field its column index and name, and createTable builds the matching
 * schema. bindValues writes an entity into a statement, while readKey and the two readEntity
 * methods read it back from a cursor at an offset. All of them must use the same column order,
 * from _id at 0 to IMAGE_SIZE at 7. A column added in one place but not in the others would shift
 * every later value.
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
 * DAO for table BACKUP_PHOTO_FAILURE_STATUS: the photos whose backup failed, to be tried again.
 */
public class BackupPhotoFailureStatusDao extends AbstractDao<BackupPhotoFailureStatus, Long> {

    /**
     * Must match the quoted table name in the SQL of createTable.
     */
    public static final String TABLENAME = "BACKUP_PHOTO_FAILURE_STATUS";

    /**
     * Properties of entity BackupPhotoFailureStatus.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column's position in the cursor. The flag true marks _id as
         * the primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserId = new Property(1, String.class, "userId", false, "USER_ID");
        public final static Property FileId = new Property(2, String.class, "fileId", false, "FILE_ID");
        public final static Property ImageDateMod = new Property(3, Date.class, "imageDateMod", false, "IMAGE_DATE_MOD");
        public final static Property ImageDbId = new Property(4, String.class, "imageDbId", false, "IMAGE_DB_ID");
        public final static Property ImageName = new Property(5, String.class, "imageName", false, "IMAGE_NAME");
        public final static Property ImagePath = new Property(6, String.class, "imagePath", false, "IMAGE_PATH");
        public final static Property ImageSize = new Property(7, Long.class, "imageSize", false, "IMAGE_SIZE");
    }

    public BackupPhotoFailureStatusDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, the call leaves an existing table alone. With false, the CREATE
        // fails if the table is already there.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'BACKUP_PHOTO_FAILURE_STATUS' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'USER_ID' TEXT," + // 1: userId
                "'FILE_ID' TEXT," + // 2: fileId
                "'IMAGE_DATE_MOD' INTEGER," + // 3: imageDateMod
                "'IMAGE_DB_ID' TEXT," + // 4: imageDbId
                "'IMAGE_NAME' TEXT," + // 5: imageName
                "'IMAGE_PATH' TEXT," + // 6: imagePath
                "'IMAGE_SIZE' INTEGER);"); // 7: imageSize
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, BackupPhotoFailureStatus entity) {
        // A prepared statement keeps its bindings between executions, so they are cleared first. A
        // null field is then left unbound and written as NULL instead of the previous entity's
        // value.
        stmt.clearBindings();

        Long id = entity.getId();
        // Bind indexes are the property ordinal plus one, so id binds to 1 and imageSize to 8.
        // Leaving id unbound lets the AUTOINCREMENT key be assigned.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(2, userId);
        }
        String fileId = entity.getFileId();
        if (fileId != null) {
            stmt.bindString(3, fileId);
        }
        Date imageDateMod = entity.getImageDateMod();
        if (imageDateMod != null) {
            // The date is kept as its millisecond value; for example, a Date of 1000 ms becomes
            // the integer 1000.
            stmt.bindLong(4, imageDateMod.getTime());
        }
        String imageDbId = entity.getImageDbId();
        if (imageDbId != null) {
            stmt.bindString(5, imageDbId);
        }
        String imageName = entity.getImageName();
        if (imageName != null) {
            stmt.bindString(6, imageName);
        }
        String imagePath = entity.getImagePath();
        if (imagePath != null) {
            stmt.bindString(7, imagePath);
        }
        Long imageSize = entity.getImageSize();
        if (imageSize != null) {
            stmt.bindLong(8, imageSize);
        }
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        // The offset lets this entity's columns start anywhere in a wider cursor; the key is the
        // first of them.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    protected BackupPhotoFailureStatus readEntity(Cursor cursor, int offset) {
        // Each column is checked with isNull first, so a NULL column becomes null in the entity
        // instead of whatever getLong or getString would return.
        BackupPhotoFailureStatus entity = new BackupPhotoFailureStatus( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // userId
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // fileId
                cursor.isNull(offset + 3) ? null : new Date(cursor.getLong(offset + 3)), // imageDateMod
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // imageDbId
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // imageName
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // imagePath
                cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7) // imageSize
        );
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, BackupPhotoFailureStatus entity, int offset) {
        // Fills an existing instance in place, using the same column order as the
        // constructor-based readEntity above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setFileId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setImageDateMod(cursor.isNull(offset + 3) ? null : new Date(cursor.getLong(offset + 3)));
        entity.setImageDbId(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setImageName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setImagePath(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setImageSize(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
    }

    @Override
    protected Long updateKeyAfterInsert(BackupPhotoFailureStatus entity, long rowId) {
        // After an insert, the new SQLite row id is written back so the caller's object carries
        // its key. For example, the first insert into an empty table gets 1.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(BackupPhotoFailureStatus entity) {
        // A null entity has no key, so null is returned instead of throwing.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Returning true allows greenDAO to update already loaded instances of this type in place.
        return true;
    }

}
