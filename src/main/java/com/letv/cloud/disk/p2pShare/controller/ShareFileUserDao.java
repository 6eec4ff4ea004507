/*
 * Maps ShareFileUser objects to rows of the SHARE_FILE_USER SQLite table through greenDAO's
 * AbstractDao, keyed by the text column PRI_KEY. The base class drives the work. On insert or
 * update it calls bindValues to copy the entity's 18 fields into a prepared statement. On load it
 * calls readKey and readEntity to build or refill entities from a cursor. The column order in
 * createTable, the ordinals in Properties, the bind indexes and the cursor offsets all describe
 * the same 18 columns and must stay in step, so adding a column means changing all four places.
 */
package com.letv.cloud.disk.p2pShare.controller;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table SHARE_FILE_USER: the people the user shares with, keyed by the other party's uid.
 */
public class ShareFileUserDao extends AbstractDao<ShareFileUser, String> {

    /**
     * Same name that createTable and dropTable spell out inline, so renaming the table means
     * changing all three.
     */
    public static final String TABLENAME = "SHARE_FILE_USER";

    /**
     * Properties of entity ShareFileUser.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property takes its column ordinal, Java type, entity field name, whether it is the
         * primary key, and the SQL column name. Only Pri_key passes true. The ordinal must equal
         * the column's position in createTable and its cursor offset in readEntity.
         */
        public final static Property Pri_key = new Property(0, String.class, "pri_key", true, "PRI_KEY");
        public final static Property F_uid = new Property(1, String.class, "f_uid", false, "F_UID");
        public final static Property F_head = new Property(2, String.class, "f_head", false, "F_HEAD");
        public final static Property F_name = new Property(3, String.class, "f_name", false, "F_NAME");
        public final static Property T_uid = new Property(4, String.class, "t_uid", false, "T_UID");
        public final static Property T_head = new Property(5, String.class, "t_head", false, "T_HEAD");
        public final static Property T_name = new Property(6, String.class, "t_name", false, "T_NAME");
        public final static Property S_code = new Property(7, String.class, "s_code", false, "S_CODE");
        public final static Property Summary = new Property(8, String.class, "summary", false, "SUMMARY");
        public final static Property S_fid = new Property(9, String.class, "s_fid", false, "S_FID");
        /**
         * Select_num and Total are kept as String and stored as TEXT, so ordering by them in
         * SQLite compares text: for example "10" sorts before "9".
         */
        public final static Property Select_num = new Property(10, String.class, "select_num", false, "SELECT_NUM");
        public final static Property Total = new Property(11, String.class, "total", false, "TOTAL");
        public final static Property I_status = new Property(12, String.class, "i_status", false, "I_STATUS");
        /**
         * From here on, the Integer and Long properties map to INTEGER columns and are read back
         * with getInt or getLong.
         */
        public final static Property R_status = new Property(13, Integer.class, "r_status", false, "R_STATUS");
        public final static Property Type = new Property(14, Integer.class, "type", false, "TYPE");
        public final static Property Ctime = new Property(15, Long.class, "ctime", false, "CTIME");
        public final static Property New_count = new Property(16, Integer.class, "new_count", false, "NEW_COUNT");
        public final static Property Uid = new Property(17, String.class, "uid", false, "UID");
    }

    /**
     * Only forwards to AbstractDao, which keeps the config and the session for later use.
     */
    public ShareFileUserDao(DaoConfig config, ShareDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // Example: createTable(db, true) yields "CREATE TABLE IF NOT EXISTS 'SHARE_FILE_USER'
        // (...)", which leaves an existing table untouched; with false, SQLite raises an error if
        // the table already exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'SHARE_FILE_USER' (" + //
                "'PRI_KEY' TEXT PRIMARY KEY NOT NULL," + // 0: pri_key
                "'F_UID' TEXT," + // 1: f_uid
                "'F_HEAD' TEXT," + // 2: f_head
                "'F_NAME' TEXT," + // 3: f_name
                "'T_UID' TEXT," + // 4: t_uid
                "'T_HEAD' TEXT," + // 5: t_head
                "'T_NAME' TEXT," + // 6: t_name
                "'S_CODE' TEXT," + // 7: s_code
                "'SUMMARY' TEXT," + // 8: summary
                "'S_FID' TEXT," + // 9: s_fid
                "'SELECT_NUM' TEXT," + // 10: select_num
                "'TOTAL' TEXT," + // 11: total
                "'I_STATUS' TEXT," + // 12: i_status
                "'R_STATUS' INTEGER," + // 13: r_status
                "'TYPE' INTEGER," + // 14: type
                "'CTIME' INTEGER," + // 15: ctime
                "'NEW_COUNT' INTEGER," + // 16: new_count
                "'UID' TEXT);"); // 17: uid
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists true the statement becomes "DROP TABLE IF EXISTS 'SHARE_FILE_USER'" and
        // does nothing when the table is missing; with false, a missing table makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'SHARE_FILE_USER'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, ShareFileUser entity) {
        // The statement is reused across entities, so old values are cleared first. A field that
        // is null below is then left unbound and written as SQL NULL, instead of keeping the
        // previous entity's value.
        stmt.clearBindings();

        String pri_key = entity.getPri_key();
        if (pri_key != null) {
            // SQLiteStatement indexes start at 1, so each bind index is the Property ordinal plus
            // one: pri_key (ordinal 0) goes to index 1, uid (ordinal 17) to index 18.
            stmt.bindString(1, pri_key);
        }
        String f_uid = entity.getF_uid();
        if (f_uid != null) {
            stmt.bindString(2, f_uid);
        }
        String f_head = entity.getF_head();
        if (f_head != null) {
            stmt.bindString(3, f_head);
        }
        String f_name = entity.getF_name();
        if (f_name != null) {
            stmt.bindString(4, f_name);
        }
        String t_uid = entity.getT_uid();
        if (t_uid != null) {
            stmt.bindString(5, t_uid);
        }
        String t_head = entity.getT_head();
        if (t_head != null) {
            stmt.bindString(6, t_head);
        }
        String t_name = entity.getT_name();
        if (t_name != null) {
            stmt.bindString(7, t_name);
        }
        String s_code = entity.getS_code();
        if (s_code != null) {
            stmt.bindString(8, s_code);
        }
        String summary = entity.getSummary();
        if (summary != null) {
            stmt.bindString(9, summary);
        }
        String s_fid = entity.getS_fid();
        if (s_fid != null) {
            stmt.bindString(10, s_fid);
        }
        String select_num = entity.getSelect_num();
        if (select_num != null) {
            stmt.bindString(11, select_num);
        }
        String total = entity.getTotal();
        if (total != null) {
            stmt.bindString(12, total);
        }
        String i_status = entity.getI_status();
        if (i_status != null) {
            stmt.bindString(13, i_status);
        }
        Integer r_status = entity.getR_status();
        if (r_status != null) {
            // Integer values widen to long for bindLong; they are read back with getInt, which
            // fits because they started as Integer.
            stmt.bindLong(14, r_status);
        }
        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(15, type);
        }
        Long ctime = entity.getCtime();
        if (ctime != null) {
            stmt.bindLong(16, ctime);
        }
        Integer new_count = entity.getNew_count();
        if (new_count != null) {
            stmt.bindLong(17, new_count);
        }
        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(18, uid);
        }
    }

    @Override
    protected String readKey(Cursor cursor, int offset) {
        // The key is the first of this entity's columns, and offset is where those columns start
        // in the cursor. A NULL PRI_KEY gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    protected ShareFileUser readEntity(Cursor cursor, int offset) {
        // Builds a new entity through the all-fields constructor, whose argument order must match
        // the column order. Each isNull check keeps a SQL NULL as a Java null rather than the 0
        // that getInt or getLong would return.
        ShareFileUser entity = new ShareFileUser( //
                cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // pri_key
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // f_uid
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // f_head
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // f_name
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // t_uid
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // t_head
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // t_name
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // s_code
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // summary
                cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // s_fid
                cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // select_num
                cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // total
                cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // i_status
                cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13), // r_status
                cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14), // type
                cursor.isNull(offset + 15) ? null : cursor.getLong(offset + 15), // ctime
                cursor.isNull(offset + 16) ? null : cursor.getInt(offset + 16), // new_count
                cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17) // uid
        );
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, ShareFileUser entity, int offset) {
        // Refills an existing entity in place with the same column mapping as the constructor call
        // above, overwriting every field including the key.
        entity.setPri_key(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setF_uid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setF_head(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setF_name(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setT_uid(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setT_head(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setT_name(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setS_code(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setSummary(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setS_fid(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setSelect_num(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setTotal(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setI_status(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setR_status(cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13));
        entity.setType(cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14));
        entity.setCtime(cursor.isNull(offset + 15) ? null : cursor.getLong(offset + 15));
        entity.setNew_count(cursor.isNull(offset + 16) ? null : cursor.getInt(offset + 16));
        entity.setUid(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
    }

    @Override
    protected String updateKeyAfterInsert(ShareFileUser entity, long rowId) {
        // The key is the entity's own text value, not SQLite's row id, so the rowId from the
        // insert is ignored and the key stays whatever pri_key held before the insert.
        return entity.getPri_key();
    }

    @Override
    public String getKey(ShareFileUser entity) {
        // A null entity yields a null key instead of throwing.
        if (entity != null) {
            return entity.getPri_key();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Returning true tells greenDAO that rows of this table may be updated and entities
        // refreshed in place, which uses the readEntity overload that fills an existing object.
        return true;
    }

}
