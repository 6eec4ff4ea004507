/*
 * Holds the state of one worker's download as it is posted on the event bus: status, progress,
 * failure flag, error code and text meant for a toast or dialog, keyed by the worker's UUID tag.
 * DownloadFileWorker keeps a single instance and changes it before each post, so a field set by an
 * earlier event stays set in later ones.
 */
package com.letv.cloud.commonlibs.updownload;

import java.util.UUID;

public class DownloadFileResponse {
    private boolean isFailed = false;
    /**
     * Stays -1 until a server reply carries a nonzero errorCode; progress likewise uses -1 both
     * before any progress and when the total size is unknown.
     */
    private int errorCode = -1;
    private double progress = -1;
    private UpDownloadFileStatus downloadFileStatus;
    private String toastMessage;
    private String dialogMessage;
    private UUID tag;

    public DownloadFileResponse(UUID tag) {
        this.tag = tag;
    }

    public UUID getTag() {
        return tag;
    }

    public String getToastMessage() {
        return toastMessage;
    }

    public void setToastMessage(String toastMessage) {
        this.toastMessage = toastMessage;
    }

    public String getDialogMessage() {
        return dialogMessage;
    }

    public void setDialogMessage(String dialogMessage) {
        this.dialogMessage = dialogMessage;
    }

    public boolean isFailed() {
        return isFailed;
    }

    public void setFailed(boolean isFailed) {
        this.isFailed = isFailed;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public UpDownloadFileStatus getDownloadFileStatus() {
        return downloadFileStatus;
    }

    public void setDownloadFileStatus(UpDownloadFileStatus downloadFileStatus) {
        this.downloadFileStatus = downloadFileStatus;
    }

    public double getProgress() {
        return progress;
    }

    public void setProgress(double progress) {
        this.progress = progress;
    }
}
