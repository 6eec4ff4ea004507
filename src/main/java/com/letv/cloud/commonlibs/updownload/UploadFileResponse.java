package com.letv.cloud.commonlibs.updownload;

import java.util.Map;
import java.util.UUID;

/**
 * What an upload worker posts on the bus about its upload: the stage it is in, the progress,
 * whether it failed and why, and the extra parameters its caller gave it.
 */
public class UploadFileResponse {
    /**
     * errorCode and progress stay -1 until a worker sets them.
     */
    private boolean isFailed = false;
    private boolean isPassUpload = false;
    private int errorCode = -1;
    private double progress = -1;
    private UpDownloadFileStatus uploadFileStatus;
    private String toastMessage;
    private Map<Object, Object> map;
    private String tag;

    public UploadFileResponse(UUID tag) {
        // tag must not be null. A UUID becomes its string form, so both constructors give tags
        // that compare as strings.
        this.tag = tag.toString();
    }

    public UploadFileResponse(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }

    public String getToastMessage() {
        return toastMessage;
    }

    public void setToastMessage(String toastMessage) {
        this.toastMessage = toastMessage;
    }

    public boolean isFailed() {
        return isFailed;
    }

    public void setFailed(boolean isFailed) {
        this.isFailed = isFailed;
    }

    /** Whether the upload was skipped, e.g. because the server holds the file already. */
    public boolean isPassUpload() {
        return isPassUpload;
    }

    public void setPassUpload(boolean isPassUpload) {
        this.isPassUpload = isPassUpload;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public UpDownloadFileStatus getUploadFileStatus() {
        return uploadFileStatus;
    }

    public void setUploadFileStatus(UpDownloadFileStatus uploadFileStatus) {
        this.uploadFileStatus = uploadFileStatus;
    }

    public double getProgress() {
        return progress;
    }

    public void setProgress(double progress) {
        this.progress = progress;
    }

    public Map<Object, Object> getMap() {
        return map;
    }

    public void setMap(Map<Object, Object> map) {
        this.map = map;
    }
}
