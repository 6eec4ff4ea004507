/*
 * Holds one queued file job, with its identity keys, the local path and remote URL, and its
 * progress and status. It converts that job to and from a database row. getConentValues and
 * getFileJobItemByCursor use the same set of lowercase column names, so a job saved with the first
 * is restored by the second. dbId and fsha1 are kept only in memory and are not written to or read
 * from the row.
 */
package com.letv.cloud.disk.database;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.Serializable;

public class FileJobItem implements Serializable {

    private static final long serialVersionUID = 5945680430489528704L;

    private String id;
    private String path; // 文件路径
    private String name; // 文件名
    private String type; // 文件类型
    /**
     * Defaults to the string 0 until it is set. Reading it from a cursor replaces it, with null if
     * the column is NULL.
     */
    private String mediaType = "0";
    /**
     * The number of bytes processed so far, compared against size. It is stored in the progresize
     * column.
     */
    private long progresize;
    private long size; // 文件大小
    private int status; // 状态
    private long timestamp; // 时间戳
    private String token;
    private String remoteUrl; // 服务端地址
    private String userKey;
    private String jobKey;
    private String jobType;
    private String fsha1;
    private String pid;
    private String appkey;

    public String getDbId() {
        return dbId;
    }

    public void setDbId(String dbId) {
        this.dbId = dbId;
    }

    /**
     * Not included in the ContentValues or the cursor read, so it has to be set separately after
     * loading.
     */
    private String dbId; // 数据库id
    private String preview;

    public String getFsha1() {
        return fsha1;
    }

    public void setFsha1(String fsha1) {
        this.fsha1 = fsha1;
    }

    public FileJobItem() {

    }

    /**
     * This constructor leaves type null and mediaType at its default. The five-argument overload
     * below also sets type.
     */
    public FileJobItem(String name, long size, String remoteUrl, int status) {
        super();
        this.name = name;
        this.size = size;
        this.remoteUrl = remoteUrl;
        this.status = status;
    }

    public FileJobItem(String name, long size, String remoteUrl, String type, int status) {
        super();
        this.name = name;
        this.type = type;
        this.size = size;
        this.remoteUrl = remoteUrl;
        this.status = status;
    }

    public String getMediaType() {
        return mediaType;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPreview() {
        return preview;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getProgresize() {
        return progresize;
    }

    public void setProgresize(long progresize) {
        this.progresize = progresize;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getRemoteUrl() {
        return remoteUrl;
    }

    public void setRemoteUrl(String remoteUrl) {
        this.remoteUrl = remoteUrl;
    }

    public String getUserKey() {
        return userKey;
    }

    public void setUserKey(String userKey) {
        this.userKey = userKey;
    }

    public String getJobType() {
        return jobType;
    }

    public void setJobType(String jobType) {
        this.jobType = jobType;
    }

    public String getJobKey() {
        return jobKey;
    }

    public void setJobKey(String jobKey) {
        this.jobKey = jobKey;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getAppkey() {
        return appkey;
    }

    public void setAppkey(String appkey) {
        this.appkey = appkey;
    }

    /**
     * Writes every persisted field under lowercase keys such as remoteurl and mediatype. These
     * must stay identical to the names read in getFileJobItemByCursor, or values will be lost on
     * reload.
     */
    public ContentValues getConentValues() {
        ContentValues cv = new ContentValues();
        cv.put("jobkey", getJobKey());
        cv.put("jobtype", getJobType());
        cv.put("userkey", getUserKey());
        cv.put("token", getToken());
        cv.put("id", getId());
        cv.put("path", getPath());
        cv.put("progresize", getProgresize());
        cv.put("size", getSize());
        cv.put("timestamp", getTimestamp());
        cv.put("preview", getPreview());
        cv.put("remoteurl", getRemoteUrl());
        cv.put("status", getStatus());
        cv.put("type", getType());
        cv.put("mediatype", getMediaType());
        cv.put("name", getName());
        cv.put("appkey", getAppkey());
        cv.put("pid", getPid());
        return cv;
    }

    /**
     * Reads the row the cursor is currently on into this instance and returns this. The cursor
     * must contain all the listed columns. Fields not in the row, such as dbId and fsha1, keep
     * their previous values.
     */
    public FileJobItem getFileJobItemByCursor(Cursor cursor) {
        String jobkey = cursor.getString(cursor.getColumnIndex("jobkey"));
        String jobype = cursor.getString(cursor.getColumnIndex("jobtype"));
        String userkey = cursor.getString(cursor.getColumnIndex("userkey"));
        String token = cursor.getString(cursor.getColumnIndex("token"));
        String id = cursor.getString(cursor.getColumnIndex("id"));
        String path = cursor.getString(cursor.getColumnIndex("path"));
        long size = cursor.getLong(cursor.getColumnIndex("size"));
        long timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
        long mProgresize = cursor.getLong(cursor.getColumnIndex("progresize"));
        String remoteurl = cursor.getString(cursor.getColumnIndex("remoteurl"));
        String preview = cursor.getString(cursor.getColumnIndex("preview"));
        int status = cursor.getInt(cursor.getColumnIndex("status"));
        String type = cursor.getString(cursor.getColumnIndex("type"));
        // A NULL mediatype column overwrites the default 0 with null.
        String mediatype = cursor.getString(cursor
                .getColumnIndex("mediatype"));
        String name = cursor.getString(cursor.getColumnIndex("name"));
        String appkey = cursor.getString(cursor.getColumnIndex("appkey"));
        String pid = cursor.getString(cursor.getColumnIndex("pid"));
        this.setId(id);
        this.setJobKey(jobkey);
        this.setJobType(jobype);
        this.setName(name);
        this.setPath(path);
        this.setPreview(preview);
        this.setRemoteUrl(remoteurl);
        this.setSize(size);
        this.setStatus(status);
        this.setTimestamp(timestamp);
        this.setProgresize(mProgresize);
        this.setToken(token);
        this.setType(type);
        this.setMediaType(mediatype);
        this.setUserKey(userkey);
        this.setAppkey(appkey);
        this.setPid(pid);
        return this;
    }

}
