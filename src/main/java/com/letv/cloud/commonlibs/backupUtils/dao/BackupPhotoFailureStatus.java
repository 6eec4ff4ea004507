/*
 * Mutable holder for one row of the photo backup failure table. BackupPhotoFailureStatusDao fills
 * it from a cursor and reads its getters to bind insert and update statements.
 */
package com.letv.cloud.commonlibs.backupUtils.dao;

import java.util.Date;

public class BackupPhotoFailureStatus {

    /**
     * Row key. It stays null until the entity is inserted; the DAO then stores the generated row
     * id here.
     */
    private Long id;
    private String userId;
    private String fileId;
    /**
     * Stored as epoch milliseconds in an INTEGER column and rebuilt as a new Date when read.
     */
    private Date imageDateMod;
    private String imageDbId;
    private String imageName;
    private String imagePath;
    /**
     * Boxed so that a missing size is stored as SQL NULL.
     */
    private Long imageSize;

    public BackupPhotoFailureStatus() {
    }

    /**
     * The DAO passes the columns in table order, so this parameter order must stay in step with
     * the column indexes the DAO reads.
     */
    public BackupPhotoFailureStatus(Long id, String userId, String fileId, Date imageDateMod, String imageDbId, String imageName, String imagePath, Long imageSize) {
        this.id = id;
        this.userId = userId;
        this.fileId = fileId;
        this.imageDateMod = imageDateMod;
        this.imageDbId = imageDbId;
        this.imageName = imageName;
        this.imagePath = imagePath;
        this.imageSize = imageSize;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public Date getImageDateMod() {
        return imageDateMod;
    }

    public void setImageDateMod(Date imageDateMod) {
        this.imageDateMod = imageDateMod;
    }

    public String getImageDbId() {
        return imageDbId;
    }

    public void setImageDbId(String imageDbId) {
        this.imageDbId = imageDbId;
    }

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public Long getImageSize() {
        return imageSize;
    }

    public void setImageSize(Long imageSize) {
        this.imageSize = imageSize;
    }

}
