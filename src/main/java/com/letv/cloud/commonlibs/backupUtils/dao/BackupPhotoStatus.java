/*
 * Plain data holder for one row of photo backup progress: the id, path, file name and modification
 * time of the last item that succeeded, a date and the owning user id. DaoSession registers
 * BackupPhotoStatusDao for this class, so instances are the rows that DAO loads and stores.
 */
package com.letv.cloud.commonlibs.backupUtils.dao;

import java.util.Date;

public class BackupPhotoStatus {

    /**
     * Boxed Long so that a new, unsaved record can carry a null id; the one-argument constructor
     * sets only this field and leaves the rest null.
     */
    private Long id;
    private String last_success_id;
    private Date last_success_modify_date;
    private Date date;
    private String last_success_path;
    private String last_success_filename;
    private String userId;

    /**
     * Leaves every field null; values are then filled in through the setters.
     */
    public BackupPhotoStatus() {
    }

    public BackupPhotoStatus(Long id) {
        this.id = id;
    }

    /**
     * Sets all seven fields in declaration order; two arguments are Dates and four are Strings, so
     * swapped arguments of the same type still compile.
     */
    public BackupPhotoStatus(Long id, String last_success_id, Date last_success_modify_date, Date date, String last_success_path, String last_success_filename, String userId) {
        this.id = id;
        this.last_success_id = last_success_id;
        this.last_success_modify_date = last_success_modify_date;
        this.date = date;
        this.last_success_path = last_success_path;
        this.last_success_filename = last_success_filename;
        this.userId = userId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getLast_success_id() {
        return last_success_id;
    }

    public void setLast_success_id(String last_success_id) {
        this.last_success_id = last_success_id;
    }

    public Date getLast_success_modify_date() {
        return last_success_modify_date;
    }

    public void setLast_success_modify_date(Date last_success_modify_date) {
        this.last_success_modify_date = last_success_modify_date;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getLast_success_path() {
        return last_success_path;
    }

    public void setLast_success_path(String last_success_path) {
        this.last_success_path = last_success_path;
    }

    public String getLast_success_filename() {
        return last_success_filename;
    }

    public void setLast_success_filename(String last_success_filename) {
        this.last_success_filename = last_success_filename;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

}
