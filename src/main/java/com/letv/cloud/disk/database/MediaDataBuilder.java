/*
 * Collects local videos and images from the MediaStore external content tables into FileItem
 * objects and groups them by parent folder. buildVideoList and buildPictureList each query their
 * table newest first, drop rows whose file no longer exists, and send items whose parent path
 * contains "/camera" or "/screenshots" into the shared specialList instead of the list they
 * return. buildMediaList merges both lists, sorts them and specialList by last folder name, puts
 * the special items first and splits the result into runs with the same parent path. specialList
 * is filled as a side effect of both builders and only grows, so it holds the special items from
 * every call on this instance.
 */
package com.letv.cloud.disk.database;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.letv.cloud.disk.uitls.FileCategoryHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class MediaDataBuilder {
    private Context mContext;
    /**
     * Camera and screenshot items gathered by both list builders; buildMediaList places them ahead
     * of all other items.
     */
    private ArrayList<FileItem> specialList = new ArrayList<FileItem>();
    /**
     * Orders items by the last segment of their parent path, ignoring case, so
     * "/sdcard/DCIM/Camera" and "/sdcard/Pictures/camera" both compare as "camera" and are equal.
     * The segment is cut only when lastIndexOf is above 0, so a parent with no separator, or with
     * one only at position 0 such as "/x", is compared whole.
     */
    private Comparator<FileItem> cmpPath = new Comparator<FileItem>() {
        @Override
        public int compare(FileItem lhs, FileItem rhs) {
            String lhsParentName = lhs.getParent();
            String rhsParentName = rhs.getParent();
            int lhsIndex = lhsParentName.lastIndexOf(File.separator);
            int rhsIndex = rhsParentName.lastIndexOf(File.separator);
            if (lhsIndex > 0) {
                lhsParentName = lhsParentName.substring(lhsIndex + 1, lhsParentName.length());
            }
            if (rhsIndex > 0) {
                rhsParentName = rhsParentName.substring(rhsIndex + 1, rhsParentName.length());
            }
            return lhsParentName.compareToIgnoreCase(rhsParentName);
        }
    };

    public MediaDataBuilder(Context mContext){
        this.mContext = mContext;
    }

    /**
     * Returns groups of items sharing a parent path, compared after lowercasing and trimming.
     * Sorting looks only at the last folder name while grouping compares whole paths, so two
     * folders with the same name in different places can sort next to each other yet still form
     * separate groups. With no items the result holds one empty group.
     */
    public ArrayList<ArrayList<FileItem>> buildMediaList(){
        ArrayList<FileItem> list = new ArrayList<FileItem>();
        ArrayList<FileItem> videolist = buildVideoList();
        ArrayList<FileItem> piclist = buildPictureList();
        list.addAll(videolist);
        list.addAll(piclist);
        // Collections.sort is stable, so within one folder name the videos stay ahead of the
        // pictures and each keeps its newest-first query order.
        Collections.sort(list, cmpPath);
        Collections.sort(specialList, cmpPath);
        // Inserting the sorted special items at index 0 as a block makes their groups come before
        // every other group.
        list.addAll(0, specialList);
        ArrayList<ArrayList<FileItem>> alllist = new ArrayList<ArrayList<FileItem>>();
        ArrayList<FileItem> alllistgroup = new ArrayList<FileItem>();
        // Each item joins the current group when its parent equals the previous item's parent;
        // otherwise the current group is closed and a new one is started with this item.
        for (int i = 0; i < list.size(); i++) {
            if (i == 0) {
                alllistgroup.add(list.get(0));
            } else if (i > 0 && list.get(i).getParent().toLowerCase().trim().equals(list.get(i - 1).getParent().toLowerCase().trim())){
                alllistgroup.add(list.get(i));
            } else if (i > 0 && !list.get(i).getParent().toLowerCase().trim().equals(list.get(i - 1).getParent().toLowerCase().trim())){
                alllist.add(alllistgroup);
                alllistgroup = new ArrayList<FileItem>();
                alllistgroup.add(list.get(i));
            }
        }
        // Adds the last open group, which is the empty group when the list had no items.
        alllist.add(alllistgroup);
        return alllist;
    }

    /**
     * Reads the external video table newest first and keeps only rows whose path names a file that
     * exists. A null or empty cursor gives an empty list.
     */
    public ArrayList<FileItem> buildVideoList(){
        ArrayList<FileItem> list = new ArrayList<FileItem>();
        Cursor cursor = mContext.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, MediaStore.Video.Media.DATE_ADDED + " desc");
        if (cursor != null && cursor.moveToFirst()){
            do {
                FileItem mFileItem = new FileItem();
                String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA));
                String name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DISPLAY_NAME));
                long mAddDate = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATE_ADDED));
                long mModifyDate = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATE_MODIFIED));
                long mSize = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.SIZE));
                String type = ""+ FileCategoryHelper.getCategoryFromPath(path);
                // The parent is the path up to its last separator, or "" when the path is null or
                // has none; "/sdcard/Movies/a.mp4" gives "/sdcard/Movies".
                String parent = (path == null || path.lastIndexOf(File.separator) == -1) ? "" : path.substring(0, path.lastIndexOf(File.separator));
                // An empty display name is replaced by the text after the last separator, so
                // "/sdcard/Movies/a.mp4" gives "a.mp4".
                if (TextUtils.isEmpty(name) && !TextUtils.isEmpty(path)) {
                    name = path.substring(path.lastIndexOf(File.separator) + 1, path.length());
                }
                if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                    mFileItem.setName(name);
                    mFileItem.setParent(parent);
                    mFileItem.setPath(path);
                    mFileItem.setAddTime(mAddDate);
                    mFileItem.setUpdateTime(mModifyDate);
                    mFileItem.setFileSize(mSize);
                    mFileItem.setMediaType(type);
                    mFileItem.setNativeFile(1);
                    mFileItem.setPreview("LetvThumbnailUtils" + path);
                    // Matching is a substring test on the lowercased parent, so
                    // "/sdcard/DCIM/Camera" counts as special and so does any parent containing
                    // "/camera" elsewhere, such as "/sdcard/cameraroll".
                    if(mFileItem.getParent().toLowerCase().contains("/camera") || mFileItem.getParent().toLowerCase().contains("/screenshots")){
                        specialList.add(mFileItem);
                    } else {
                        list.add(mFileItem);
                    }
                }
            }
            while (cursor.moveToNext());
        }
        closeCursor(cursor);
        return list;
    }

    /**
     * Closes the cursor only when it exists and is still open, so a null cursor from the query
     * passes through.
     */
    private void closeCursor(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    public ArrayList<FileItem> buildPictureList(){
        ArrayList<FileItem> list = new ArrayList<FileItem>();
        Cursor cursor = mContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, MediaStore.Images.Media.DATE_ADDED + " desc");
        if (cursor != null && cursor.moveToFirst()){
            do {
                FileItem mFileItem = new FileItem();
                cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                String name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DISPLAY_NAME));
                long mAddDate = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATE_ADDED));
                long mModifyDate = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATE_MODIFIED));
                long mSize = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.SIZE));
                String mThumbnailsPath = "";
                String type = ""+ FileCategoryHelper.getCategoryFromPath(path);
                String parent = "";
                int index = -1;
                if(!TextUtils.isEmpty(path)) {
                    index = path.lastIndexOf(File.separator);
                }
                if(index != -1) {
                    parent = path.substring(0, index);
                }
                if (TextUtils.isEmpty(name) && !TextUtils.isEmpty(path)) {
                    // With no separator lastIndex is 0, the name stays empty, and the check below
                    // drops the item.
                    int lastIndex = path.lastIndexOf(File.separator) + 1;
                    if (lastIndex > 0) {
                        name = path.substring(lastIndex, path.length());
                    }
                }
                // Unlike buildVideoList, a row is also skipped here when no name could be found.
                if (!TextUtils.isEmpty(path) && !TextUtils.isEmpty(name) && new File(path).exists()) {
                    mFileItem.setName(name);
                    mFileItem.setPath(path);
                    mFileItem.setParent(parent);
                    mFileItem.setAddTime(mAddDate);
                    mFileItem.setUpdateTime(mModifyDate);
                    mFileItem.setFileSize(mSize);
                    mFileItem.setMediaType(type);
                    mFileItem.setNativeFile(1);
                    if(TextUtils.isEmpty(mThumbnailsPath)){
                        mThumbnailsPath = path;
                    }
                    mFileItem.setPreview("file://" + mThumbnailsPath);
                    // Camera and screenshot folders go to specialList, so buildMediaList can place
                    // them ahead of other folders.
                    if(mFileItem.getParent().toLowerCase().contains("/camera") || mFileItem.getParent().toLowerCase().contains("/screenshots")){
                        specialList.add(mFileItem);
                    } else {
                        list.add(mFileItem);
                    }
                }
            }
            while (cursor.moveToNext());
        }
        closeCursor(cursor);
        return list;
    }
}
