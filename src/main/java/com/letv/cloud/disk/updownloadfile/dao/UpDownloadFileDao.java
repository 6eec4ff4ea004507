/*
 * Maps UpDownloadFileItem entities to the UP_DOWNLOAD_FILE_ITEM table for greenDAO's AbstractDao,
 * keyed by the text column JOBKEY. Properties, the CREATE TABLE column list, bindValues and both
 * readEntity methods all use the same 17-column order: property ordinal n is cursor column offset
 * + n and statement index n + 1. Changing a column means changing all five places together, along
 * with the entity constructor's parameter order. The class holds no state beyond what AbstractDao
 * keeps from the config and session.
 */
package com.letv.cloud.disk.updownloadfile.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table UP_DOWNLOAD_FILE_ITEM: the upload and download jobs, keyed by their job key.
 */
public class UpDownloadFileDao extends AbstractDao<UpDownloadFileItem, String> {

    /**
     * Table name; it matches the literal used in createTable and dropTable.
     */
    public static final String TABLENAME = "UP_DOWNLOAD_FILE_ITEM";

    /**
     * Properties of entity UpDownloadFileItem.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 and the true flag mark the primary key; the last argument is the SQL column
         * name used when building queries.
         */
        public final static Property Jobkey = new Property(0, String.class, "jobkey", true, "JOBKEY");
        public final static Property Jobtype = new Property(1, String.class, "jobtype", false, "JOBTYPE");
        public final static Property Id = new Property(2, String.class, "id", false, "ID");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
        public final static Property Path = new Property(4, String.class, "path", false, "PATH");
        public final static Property Type = new Property(5, String.class, "type", false, "TYPE");
        public final static Property Mediatype = new Property(6, String.class, "mediatype", false, "MEDIATYPE");
        /**
         * Numeric properties use boxed types, so a null value is stored as SQL NULL.
         */
        public final static Property Size = new Property(7, Long.class, "size", false, "SIZE");
        public final static Property Progresize = new Property(8, Long.class, "progresize", false, "PROGRESIZE");
        public final static Property Status = new Property(9, Integer.class, "status", false, "STATUS");
        public final static Property Timestamp = new Property(10, Long.class, "timestamp", false, "TIMESTAMP");
        public final static Property Token = new Property(11, String.class, "token", false, "TOKEN");
        public final static Property Remoteurl = new Property(12, String.class, "remoteurl", false, "REMOTEURL");
        public final static Property Userkey = new Property(13, String.class, "userkey", false, "USERKEY");
        public final static Property Pid = new Property(14, String.class, "pid", false, "PID");
        public final static Property Appkey = new Property(15, String.class, "appkey", false, "APPKEY");
        public final static Property Preview = new Property(16, String.class, "preview", false, "PREVIEW");
    }

    public UpDownloadFileDao(DaoConfig config, UpDownloadDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, an existing table is left untouched, so repeated calls do not
        // fail.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // JOBKEY is TEXT PRIMARY KEY NOT NULL, so a plain insert with a null key or an existing
        // key fails; every other column accepts NULL.
        db.execSQL("CREATE TABLE " + constraint + "'UP_DOWNLOAD_FILE_ITEM' (" + //
                "'JOBKEY' TEXT PRIMARY KEY NOT NULL," + // 0: jobkey
                "'JOBTYPE' TEXT," + // 1: jobtype
                "'ID' TEXT," + // 2: id
                "'NAME' TEXT," + // 3: name
                "'PATH' TEXT," + // 4: path
                "'TYPE' TEXT," + // 5: type
                "'MEDIATYPE' TEXT," + // 6: mediatype
                "'SIZE' INTEGER," + // 7: size
                "'PROGRESIZE' INTEGER," + // 8: progresize
                "'STATUS' INTEGER," + // 9: status
                "'TIMESTAMP' INTEGER," + // 10: timestamp
                "'TOKEN' TEXT," + // 11: token
                "'REMOTEURL' TEXT," + // 12: remoteurl
                "'USERKEY' TEXT," + // 13: userkey
                "'PID' TEXT," + // 14: pid
                "'APPKEY' TEXT," + // 15: appkey
                "'PREVIEW' TEXT);"); // 16: preview
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist throws.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'UP_DOWNLOAD_FILE_ITEM'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, UpDownloadFileItem entity) {
        // The statement is reused across entities, so clearing it first makes every null field
        // below bind as NULL instead of keeping the previous entity's value.
        stmt.clearBindings();

        String jobkey = entity.getJobkey();
        if (jobkey != null) {
            // Bind indexes are 1-based: property ordinal n binds at n + 1, in table column order.
            stmt.bindString(1, jobkey);
        }
        String jobtype = entity.getJobtype();
        if (jobtype != null) {
            stmt.bindString(2, jobtype);
        }
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(3, id);
        }
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }
        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(5, path);
        }
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(6, type);
        }
        String mediatype = entity.getMediatype();
        if (mediatype != null) {
            stmt.bindString(7, mediatype);
        }
        Long size = entity.getSize();
        if (size != null) {
            stmt.bindLong(8, size);
        }
        Long progresize = entity.getProgresize();
        if (progresize != null) {
            stmt.bindLong(9, progresize);
        }
        Integer status = entity.getStatus();
        if (status != null) {
            // The Integer status is bound with bindLong and stored as INTEGER.
            stmt.bindLong(10, status);
        }
        Long timestamp = entity.getTimestamp();
        if (timestamp != null) {
            stmt.bindLong(11, timestamp);
        }
        String token = entity.getToken();
        if (token != null) {
            stmt.bindString(12, token);
        }
        String remoteurl = entity.getRemoteurl();
        if (remoteurl != null) {
            stmt.bindString(13, remoteurl);
        }
        String userkey = entity.getUserkey();
        if (userkey != null) {
            stmt.bindString(14, userkey);
        }
        String pid = entity.getPid();
        if (pid != null) {
            stmt.bindString(15, pid);
        }
        String appkey = entity.getAppkey();
        if (appkey != null) {
            stmt.bindString(16, appkey);
        }
        String preview = entity.getPreview();
        if (preview != null) {
            stmt.bindString(17, preview);
        }
    }

    @Override
    protected String readKey(Cursor cursor, int offset) {
        // The key is the first column after offset; a NULL key reads as null.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    protected UpDownloadFileItem readEntity(Cursor cursor, int offset) {
        // Arguments must follow the constructor's parameter order, which matches the column order;
        // offset lets the entity start after other columns in the cursor.
        UpDownloadFileItem entity = new UpDownloadFileItem( //
                cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // jobkey
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // jobtype
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // id
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // name
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // path
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // type
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // mediatype
                cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // size
                cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8), // progresize
                cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9), // status
                cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10), // timestamp
                cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // token
                cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // remoteurl
                cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // userkey
                cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // pid
                cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // appkey
                cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16) // preview
        );
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, UpDownloadFileItem entity, int offset) {
        // Overwrites every field of an existing entity, setting null where a column is NULL, so no
        // old value survives.
        entity.setJobkey(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setJobtype(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPath(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setType(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setMediatype(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setSize(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setProgresize(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
        entity.setStatus(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        entity.setTimestamp(cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10));
        entity.setToken(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setRemoteurl(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setUserkey(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setPid(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setAppkey(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setPreview(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
    }

    @Override
    protected String updateKeyAfterInsert(UpDownloadFileItem entity, long rowId) {
        // The key is the JOBKEY text the entity already carries, so the SQLite rowId plays no
        // part.
        return entity.getJobkey();
    }

    @Override
    public String getKey(UpDownloadFileItem entity) {
        // Null-safe: a null entity yields a null key instead of throwing.
        if (entity != null) {
            return entity.getJobkey();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Marks the entity as updatable in place, the path served by the three-argument
        // readEntity.
        return true;
    }

}
