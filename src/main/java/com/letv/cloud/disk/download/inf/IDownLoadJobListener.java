/*
 * Declares the two callbacks made when a download job starts and when it ends.
 */
package com.letv.cloud.disk.download.inf;

import com.letv.cloud.disk.download.DownLoadJob;

/**
 *@description: 该接口为下载时下载状态操作
 */
public interface IDownLoadJobListener {

	public abstract void downLoadStarted(DownLoadJob job);

	public abstract void downLoadEnded(DownLoadJob job);
}
