/*
 * Stores and reads per-file playback records for local videos through the content provider at
 * LetvContentProvider.URI_LOCALVIDEOTRACE, with rows matched by the c_path column. Writers build
 * ContentValues from LocalVideoItem getters. Readers turn each cursor row back into a new
 * LocalVideoItem using the same column names, so a renamed column must change in both directions.
 * List overloads loop over their items and delegate to the single-item methods, making one
 * provider call per item. The only shared state is the Context whose ContentResolver every method
 * uses.
 */
package com.letv.android.sdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.letv.android.sdk.utils.LetvTools;

import java.util.ArrayList;

public class LocalVideoTraceHandler {
    private Context context = null;

    /**
     * The context is kept for the handler's lifetime and dereferenced on every call, so a null
     * context fails at the first query, insert, update or delete.
     */
    public LocalVideoTraceHandler(Context context) {
        this.context = context;
    }

    /**
     * Returns c_position from the first row whose c_path equals path. It returns -1 when the
     * cursor is null or has no match. If several rows share a path, only the first one the
     * provider returns is read. The cursor is closed on both the normal and the throwing path, and
     * the throwable is rethrown unchanged.
     */
    public long getPlayPosition(String path) {
        Cursor cursor = null;
        long position = -1;
        try {
            cursor = this.context.getContentResolver().query(LetvContentProvider.URI_LOCALVIDEOTRACE, new String[]{"c_position"}, "c_path= ?", new String[]{path}, null);
            if (cursor != null && cursor.moveToNext()) {
                position = cursor.getLong(cursor.getColumnIndex("c_position"));
            }
            LetvTools.closeCursor(cursor);
            return position;
        } catch (Throwable throwable) {
            LetvTools.closeCursor(cursor);
            throw throwable;
        }
    }

    /**
     * Inserts a new row on every call without checking for an existing row with the same path, so
     * adding the same item twice leaves whatever the provider's insert does with duplicates.
     */
    public void addLocalVideo(LocalVideoItem localVideoItem) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("c_title", localVideoItem.getTitle());
        contentValues.put("c_path", localVideoItem.getPath());
        contentValues.put("c_position", Long.valueOf(localVideoItem.getPosition()));
        contentValues.put("c_createtime", Long.valueOf(localVideoItem.getFileDate()));
        contentValues.put("c_filesize", Long.valueOf(localVideoItem.getFileSize()));
        contentValues.put("c_timelength", Long.valueOf(localVideoItem.getFileDuration()));
        contentValues.put("c_video_w_h", localVideoItem.getVideo_W_H());
        contentValues.put("c_video_type", localVideoItem.getVideoType());
        this.context.getContentResolver().insert(LetvContentProvider.URI_LOCALVIDEOTRACE, contentValues);
    }

    public void addLocalVideo(ArrayList<LocalVideoItem> arrayList) {
        for (int i = 0; i < arrayList.size(); i++) {
            addLocalVideo(arrayList.get(i));
        }
    }

    /**
     * Changes c_position on every row whose c_path matches. If no row matches, nothing is
     * inserted, so the position for an unrecorded path is dropped.
     */
    public void updateVideoPosition(String path, long position) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("c_position", Long.valueOf(position));
        this.context.getContentResolver().update(LetvContentProvider.URI_LOCALVIDEOTRACE, contentValues, "c_path=?", new String[]{path});
    }

    public void updateVideoPosition(ArrayList<LocalVideoItem> arrayList) {
        for (int i = 0; i < arrayList.size(); i++) {
            updateVideoPosition(arrayList.get(i).getPath(), arrayList.get(i).getPosition());
        }
    }

    /**
     * Returns only rows whose c_position is neither -1000 nor 0. For example, a row at 0 or at
     * -1000 is skipped, while a row at 5000 is returned. A null cursor yields an empty list, and
     * the finally block closes the cursor even if a getter throws.
     */
    public ArrayList<LocalVideoItem> getLocalVideoHasPosition() {
        Cursor query = null;
        ArrayList<LocalVideoItem> arrayList = new ArrayList<>();
        try {
            query = this.context.getContentResolver().query(LetvContentProvider.URI_LOCALVIDEOTRACE, null, "c_position not in(?,?)", new String[]{"-1000", "0"}, null);
            if (query != null) {
                while (query.moveToNext()) {
                    LocalVideoItem localVideoItem = new LocalVideoItem();
                    localVideoItem.setFileDate(query.getLong(query.getColumnIndex("c_createtime")));
                    localVideoItem.setFileDuration(query.getLong(query.getColumnIndex("c_timelength")));
                    localVideoItem.setFileSize(query.getLong(query.getColumnIndex("c_filesize")));
                    localVideoItem.setPath(query.getString(query.getColumnIndex("c_path")));
                    localVideoItem.setPosition(query.getLong(query.getColumnIndex("c_position")));
                    localVideoItem.setTitle(query.getString(query.getColumnIndex("c_title")));
                    localVideoItem.setVideo_W_H(query.getString(query.getColumnIndex("c_video_w_h")));
                    localVideoItem.setVideoType(query.getString(query.getColumnIndex("c_video_type")));
                    arrayList.add(localVideoItem);
                }
            }
        } finally {
            LetvTools.closeCursor(query);
        }
        return arrayList;
    }

    public ArrayList<LocalVideoItem> getLocalVideoList() {
        Cursor query = null;
        ArrayList<LocalVideoItem> arrayList = new ArrayList<>();
        try {
            // A null selection reads every row, so each stored record appears in the result
            // whatever its position.
            query = this.context.getContentResolver().query(LetvContentProvider.URI_LOCALVIDEOTRACE, null, null, null, null);
            if (query != null) {
                while (query.moveToNext()) {
                    LocalVideoItem localVideoItem = new LocalVideoItem();
                    localVideoItem.setFileDate(query.getLong(query.getColumnIndex("c_createtime")));
                    localVideoItem.setFileDuration(query.getLong(query.getColumnIndex("c_timelength")));
                    localVideoItem.setFileSize(query.getLong(query.getColumnIndex("c_filesize")));
                    localVideoItem.setPath(query.getString(query.getColumnIndex("c_path")));
                    localVideoItem.setPosition(query.getLong(query.getColumnIndex("c_position")));
                    localVideoItem.setTitle(query.getString(query.getColumnIndex("c_title")));
                    localVideoItem.setVideo_W_H(query.getString(query.getColumnIndex("c_video_w_h")));
                    localVideoItem.setVideoType(query.getString(query.getColumnIndex("c_video_type")));
                    arrayList.add(localVideoItem);
                }
            }
        } finally {
            LetvTools.closeCursor(query);
        }
        return arrayList;
    }

    public void delLocalVideoItem(ArrayList<LocalVideoItem> arrayList) {
        for (int i = 0; i < arrayList.size(); i++) {
            delLocalVideoItem(arrayList.get(i));
        }
    }

    /**
     * Only the item's path is used, so every row with that path is removed, not just one matching
     * the other fields.
     */
    public void delLocalVideoItem(LocalVideoItem localVideoItem) {
        delLocalVideoItem(localVideoItem.getPath());
    }

    public void delLocalVideoItem(String path) {
        this.context.getContentResolver().delete(LetvContentProvider.URI_LOCALVIDEOTRACE, "c_path=?", new String[]{path});
    }

    /**
     * A null where clause deletes every row behind this URI.
     */
    public void delLocalVideoAll() {
        this.context.getContentResolver().delete(LetvContentProvider.URI_LOCALVIDEOTRACE, null, null);
    }
}
