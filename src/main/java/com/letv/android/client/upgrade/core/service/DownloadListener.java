/*
 * Callback contract for download lifecycle events, each carrying the DownloadInfo concerned; the
 * stop and error callbacks also pass a canCheckWait flag.
 */
package com.letv.android.client.upgrade.core.service;

import com.letv.android.client.upgrade.bean.DownloadInfo;

public interface DownloadListener
{
    void startDownload(DownloadInfo mDownloadInfo);

    void updateProgress(DownloadInfo mDownloadInfo);

    void finishDownload(DownloadInfo mDownloadInfo);

    void stopDownload(DownloadInfo mDownloadInfo, boolean canCheckWait);

    void errorDownload(DownloadInfo mDownloadInfo, boolean canCheckWait);

    void waitingDownload(DownloadInfo mDownloadInfo);
}
