/*
 * Status codes shared by upload jobs and their stored items; uploading and downloading both use 2.
 */
package com.letv.cloud.disk.upload;

public interface ITaskStatus {
    int STATUS_NONE = 0;
    int STATUS_WAITING = 1;
    int STATUS_DOWNLOADING = 2;
    int STATUS_UPLOADING = 2;
    int STATUS_COMPLETE = 3;
    int STATUS_STOP = 5;
    int STATUS_FAILURE = 6;

    int getStatus();

    void setStatus(int status);

}
