/*
 * greenDAO mapping between ShareFileItem and the 17-column SHARE_FILE_ITEM table, keyed by the
 * text column S_CODE. Four things must stay aligned: the Properties ordinals, the CREATE TABLE
 * column order, the bindValues indexes and the readEntity offsets. Property ordinal n is cursor
 * column offset + n and statement bind index n + 1. Nulls survive both ways: unset fields stay
 * unbound after clearBindings, and NULL columns read back as null. The key is the share code, not
 * a row id, so an entity with a null code breaks the NOT NULL primary key when inserted.
 */
package com.letv.cloud.disk.p2pShare.controller;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table SHARE_FILE_ITEM: the shares sent and received, keyed by their share code.
 */
public class ShareFileItemDao extends AbstractDao<ShareFileItem, String> {

    /**
     * Name greenDAO uses for this table; createTable and dropTable repeat it literally, so a
     * rename must change all three.
     */
    public static final String TABLENAME = "SHARE_FILE_ITEM";

    /**
     * Properties of entity ShareFileItem.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Arguments are ordinal, Java type, property name, primary-key flag and column name. The
         * ordinal must equal the column's position in createTable.
         */
        public final static Property F_uid = new Property(0, String.class, "f_uid", false, "F_UID");
        public final static Property F_head = new Property(1, String.class, "f_head", false, "F_HEAD");
        public final static Property F_name = new Property(2, String.class, "f_name", false, "F_NAME");
        public final static Property T_uid = new Property(3, String.class, "t_uid", false, "T_UID");
        public final static Property T_head = new Property(4, String.class, "t_head", false, "T_HEAD");
        public final static Property T_name = new Property(5, String.class, "t_name", false, "T_NAME");
        /**
         * The only property flagged as primary key, matching S_CODE TEXT PRIMARY KEY NOT NULL.
         */
        public final static Property S_code = new Property(6, String.class, "s_code", true, "S_CODE");
        public final static Property Summary = new Property(7, String.class, "summary", false, "SUMMARY");
        public final static Property S_fid = new Property(8, String.class, "s_fid", false, "S_FID");
        /**
         * Counts such as select_num and total are stored as TEXT, so they sort and compare as
         * strings in queries.
         */
        public final static Property Select_num = new Property(9, String.class, "select_num", false, "SELECT_NUM");
        public final static Property Total = new Property(10, String.class, "total", false, "TOTAL");
        public final static Property I_status = new Property(11, String.class, "i_status", false, "I_STATUS");
        /**
         * R_status, Type and New_count map to Integer and Ctime to Long; these four are the only
         * INTEGER columns.
         */
        public final static Property R_status = new Property(12, Integer.class, "r_status", false, "R_STATUS");
        public final static Property Type = new Property(13, Integer.class, "type", false, "TYPE");
        public final static Property Ctime = new Property(14, Long.class, "ctime", false, "CTIME");
        public final static Property New_count = new Property(15, Integer.class, "new_count", false, "NEW_COUNT");
        public final static Property Uid = new Property(16, String.class, "uid", false, "UID");
    }

    /**
     * The config carries the table and column metadata; the session ties this DAO to the other
     * DAOs in ShareDaoSession.
     */
    public ShareFileItemDao(DaoConfig config, ShareDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement starts "CREATE TABLE IF NOT EXISTS
        // 'SHARE_FILE_ITEM'", so calling it on an existing table does nothing. With false, an
        // existing table makes execSQL throw.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'SHARE_FILE_ITEM' (" + //
                "'F_UID' TEXT," + // 0: f_uid
                "'F_HEAD' TEXT," + // 1: f_head
                "'F_NAME' TEXT," + // 2: f_name
                "'T_UID' TEXT," + // 3: t_uid
                "'T_HEAD' TEXT," + // 4: t_head
                "'T_NAME' TEXT," + // 5: t_name
                "'S_CODE' TEXT PRIMARY KEY NOT NULL," + // 6: s_code
                "'SUMMARY' TEXT," + // 7: summary
                "'S_FID' TEXT," + // 8: s_fid
                "'SELECT_NUM' TEXT," + // 9: select_num
                "'TOTAL' TEXT," + // 10: total
                "'I_STATUS' TEXT," + // 11: i_status
                "'R_STATUS' INTEGER," + // 12: r_status
                "'TYPE' INTEGER," + // 13: type
                "'CTIME' INTEGER," + // 14: ctime
                "'NEW_COUNT' INTEGER," + // 15: new_count
                "'UID' TEXT);"); // 16: uid
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Removes the table with all stored shares. With ifExists false, dropping a table that is
        // absent makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'SHARE_FILE_ITEM'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, ShareFileItem entity) {
        // Clearing first makes a null field write NULL instead of a value still bound from an
        // earlier use of the same statement.
        stmt.clearBindings();

        String f_uid = entity.getF_uid();
        if (f_uid != null) {
            // SQLite bind indexes start at 1, so ordinal 0 (f_uid) binds at index 1.
            stmt.bindString(1, f_uid);
        }
        String f_head = entity.getF_head();
        if (f_head != null) {
            stmt.bindString(2, f_head);
        }
        String f_name = entity.getF_name();
        if (f_name != null) {
            stmt.bindString(3, f_name);
        }
        String t_uid = entity.getT_uid();
        if (t_uid != null) {
            stmt.bindString(4, t_uid);
        }
        String t_head = entity.getT_head();
        if (t_head != null) {
            stmt.bindString(5, t_head);
        }
        String t_name = entity.getT_name();
        if (t_name != null) {
            stmt.bindString(6, t_name);
        }
        String s_code = entity.getS_code();
        if (s_code != null) {
            // The key binds at 7, ordinal 6 plus one. Leaving it unbound inserts NULL into the NOT
            // NULL key column, and the insert fails.
            stmt.bindString(7, s_code);
        }
        String summary = entity.getSummary();
        if (summary != null) {
            stmt.bindString(8, summary);
        }
        String s_fid = entity.getS_fid();
        if (s_fid != null) {
            stmt.bindString(9, s_fid);
        }
        String select_num = entity.getSelect_num();
        if (select_num != null) {
            stmt.bindString(10, select_num);
        }
        String total = entity.getTotal();
        if (total != null) {
            stmt.bindString(11, total);
        }
        String i_status = entity.getI_status();
        if (i_status != null) {
            stmt.bindString(12, i_status);
        }
        Integer r_status = entity.getR_status();
        if (r_status != null) {
            // The Integer is unboxed and widened to long for bindLong and stored as INTEGER;
            // readEntity narrows it back with getInt.
            stmt.bindLong(13, r_status);
        }
        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(14, type);
        }
        Long ctime = entity.getCtime();
        if (ctime != null) {
            // The Long ctime binds unchanged, so values beyond the int range survive the round
            // trip.
            stmt.bindLong(15, ctime);
        }
        Integer new_count = entity.getNew_count();
        if (new_count != null) {
            stmt.bindLong(16, new_count);
        }
        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(17, uid);
        }
    }

    @Override
    protected String readKey(Cursor cursor, int offset) {
        // Reads the key from column offset + 6; offset lets greenDAO read this entity from cursors
        // where its columns start after other tables' columns.
        return cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6);
    }

    @Override
    protected ShareFileItem readEntity(Cursor cursor, int offset) {
        // Constructor arguments follow property order, f_uid first and uid last; a new column must
        // be added here in the same position.
        ShareFileItem entity = new ShareFileItem( //
                cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // f_uid
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // f_head
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // f_name
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // t_uid
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // t_head
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // t_name
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // s_code
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // summary
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // s_fid
                cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // select_num
                cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // total
                cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // i_status
                cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12), // r_status
                cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13), // type
                cursor.isNull(offset + 14) ? null : cursor.getLong(offset + 14), // ctime
                cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15), // new_count
                cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16) // uid
        );
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, ShareFileItem entity, int offset) {
        // Overwrites every field of the existing entity, setting to null any field whose column is
        // NULL.
        entity.setF_uid(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setF_head(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setF_name(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setT_uid(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setT_head(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setT_name(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setS_code(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setSummary(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setS_fid(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setSelect_num(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setTotal(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setI_status(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        // getInt matches the INTEGER columns r_status, type and new_count; ctime uses getLong
        // below.
        entity.setR_status(cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12));
        entity.setType(cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13));
        entity.setCtime(cursor.isNull(offset + 14) ? null : cursor.getLong(offset + 14));
        entity.setNew_count(cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15));
        entity.setUid(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
    }

    /**
     * rowId is ignored because the key is the share code the entity already carries.
     */
    @Override
    protected String updateKeyAfterInsert(ShareFileItem entity, long rowId) {
        return entity.getS_code();
    }

    /**
     * A null entity yields a null key instead of throwing.
     */
    @Override
    public String getKey(ShareFileItem entity) {
        if (entity != null) {
            return entity.getS_code();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

}
