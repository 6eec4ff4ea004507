/*
 * Holds the fields of one job row as a plain bean with no logic of its own. Every getter returns
 * its field as stored and every setter assigns without checking, so any rule on the values, such
 * as the job type and status codes or what the sizes mean, is kept by the code that fills and
 * reads the item. Being Serializable, a whole item can be passed between components as one object.
 */
package com.letv.cloud.disk.updownloadfile.dao;

import java.io.Serializable;

/**
 * One upload or download job kept in the database.
 * jobtype "0" is a download, "1" an upload; status 1 is waiting, 2 running, 3 finished, 5 and above stopped.
 */
public class UpDownloadFileItem implements Serializable {

    /**
     * Kept fixed so that a stream written by one build still deserializes in another, as long as
     * the fields stay compatible; changing a field's type breaks that.
     */
    private static final long serialVersionUID = 1L;

    private String jobkey;
    private String jobtype;
    private String id;
    private String name;
    private String path;
    private String type;
    private String mediatype;
    /**
     * size, progresize, status and timestamp are boxed, so each may be null, and the no-argument
     * and jobkey-only constructors leave them so; unboxing them into long or int without a null
     * check throws NullPointerException.
     */
    private Long size;
    private Long progresize;
    private Integer status;
    private Long timestamp;
    private String token;
    private String remoteurl;
    private String userkey;
    private String pid;
    private String appkey;
    private String preview;

    public UpDownloadFileItem() {
    }

    /**
     * Sets only jobkey and leaves every other field null.
     */
    public UpDownloadFileItem(String jobkey) {
        this.jobkey = jobkey;
    }

    /**
     * Arguments are positional and in field order, and most of them are Strings, so swapping two
     * neighbours of the same type still compiles and stores the values in the wrong fields.
     */
    public UpDownloadFileItem(String jobkey, String jobtype, String id, String name, String path, String type, String mediatype, Long size, Long progresize, Integer status, Long timestamp, String token, String remoteurl, String userkey, String pid, String appkey, String preview) {
        this.jobkey = jobkey;
        this.jobtype = jobtype;
        this.id = id;
        this.name = name;
        this.path = path;
        this.type = type;
        this.mediatype = mediatype;
        this.size = size;
        this.progresize = progresize;
        this.status = status;
        this.timestamp = timestamp;
        this.token = token;
        this.remoteurl = remoteurl;
        this.userkey = userkey;
        this.pid = pid;
        this.appkey = appkey;
        this.preview = preview;
    }

    public String getJobkey() {
        return jobkey;
    }

    public void setJobkey(String jobkey) {
        this.jobkey = jobkey;
    }

    public String getJobtype() {
        return jobtype;
    }

    public void setJobtype(String jobtype) {
        this.jobtype = jobtype;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMediatype() {
        return mediatype;
    }

    public void setMediatype(String mediatype) {
        this.mediatype = mediatype;
    }

    public Long getSize() {
        return size;
    }

    public void setSize(Long size) {
        this.size = size;
    }

    public Long getProgresize() {
        return progresize;
    }

    public void setProgresize(Long progresize) {
        this.progresize = progresize;
    }

    /**
     * Returns the boxed value, which is null until set; compare it with equals or unbox it after a
     * null check, since == on two Integer objects compares references outside the small cached
     * range.
     */
    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getRemoteurl() {
        return remoteurl;
    }

    public void setRemoteurl(String remoteurl) {
        this.remoteurl = remoteurl;
    }

    public String getUserkey() {
        return userkey;
    }

    public void setUserkey(String userkey) {
        this.userkey = userkey;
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

    public String getPreview() {
        return preview;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }

}
