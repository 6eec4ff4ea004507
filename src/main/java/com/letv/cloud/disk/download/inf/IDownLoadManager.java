package com.letv.cloud.disk.download.inf;

import com.letv.cloud.disk.database.FileJobItem;
import com.letv.cloud.disk.download.DownLoadJob;

import java.util.ArrayList;

/**
 *@Interface: IDownLoadManager 
 *@Description: download manager interface.
 */
public interface IDownLoadManager {

	/**
	 *@Title: deregisterDownLoadObserver 
	 *@Description: remove download observer from notify list.
	 *@param observerToRemove
	 */
	public abstract void deregisterDownLoadObserver(IDownLoadObserver observerToRemove);

	/**
	 *@Title: getQueuedDownLoads 
	 *@Description: return downloads from download queue.
	 */
	public abstract ArrayList<DownLoadJob> getQueuedDownLoads();
	
	/**
	 * Returns the provider that holds the three queues. The provider calls back into downLoad and
	 * notifyObservers on this manager.
	 */
	public IDownLoadProvider getProvider();

	/**
	 *@Title: notifyObservers 
	 *@Description: Notify observers when download status has changed.
	 *@param job
	 */
	public abstract void notifyObservers(DownLoadJob job);

	/**
	 *@Title: downLoadErrorDone
	 *@Description: download error done.
	 *@param job
	 */
	public abstract void downLoadErrorDone(DownLoadJob job);

	/**
	 *@Title: completeDownLoadJob 
	 *@Description: a download job is completed.
	 *@param job
	 */
	public abstract void completeDownLoadJob(DownLoadJob job);

	
	/**
	 * Starts every queued download job. Single jobs are handled by downLoad and resumeDownload.
	 */
	public abstract void startAllDownLoadJob();

	/**
	 *@Title: addToDownLoadingQueue 
	 *@Description: 根据文件信息，加入到正在下载队列中
	 *@param fileJobItem
	 */
	public abstract void addToDownLoadingQueue(FileJobItem fileJobItem);

	/**
	 *@Title: addFolderBatchDownLoadingQueue 
	 *@Description: 根据文件夹信息，批量加入到正在下载队列中
	 *@param fileJobItem
	 *@param defaultDownloadPath
	 */
	public abstract void addFolderBatchDownLoadingQueue(FileJobItem fileJobItem,
			int defaultDownloadPath);

	/**
	 *@Title: addToWaitDownLoad 
	 *@Description: add a job in list of wait download.
	 *@param fileJobItem
	 */
	public abstract void addToWaitDownLoad(FileJobItem fileJobItem);


	/**
	 *@Title: startDownLoadNextJob 
	 *@Description: start the next download job.
	 */
	public abstract void startDownLoadNextJob();

	/**
	 *@Title: downLoad 
	 *@Description: download a job.
	 *@param fileJobItem
	 */
	public abstract void downLoad(FileJobItem fileJobItem);

	/**
	 *@Title: pauseDownload 
	 *@param job
	 *@param b 
	*/ 
	public abstract void pauseDownload(DownLoadJob job, boolean b);
	
	/**
	 *@Title: pauseAllDownLoad
	 *@Description: 暂停所有下载
	 */
	public abstract void pauseAllDownLoad();

	/**
	 *@Title: resumeDownload 
	 *@param job 
	 */
	public abstract void resumeDownload(DownLoadJob job);

	/**
	 *@Title: remove 
	 *@Description: remove a specific download task.
	 *@param cardId
	 */
	public abstract void remove(String cardId);

	/**
	 *@Title: registerDownLoadObserver 
	 *@Description: add a download observer to notify list.
	 *@param observer
	 */
	public abstract void registerDownLoadObserver(IDownLoadObserver observer);

	/**
	 * Sets a single observer, separate from those added through registerDownLoadObserver.
	 */
	public abstract void setDownLoadObserver(IDownLoadObserver downLoadObserver);

	/**
	 * Sets the listener that is asked for the next job once one finishes or is removed.
	 */
	public abstract void setDownLoadNextJob(
			IDownLoadNextJobListener downLoadNextJob);

	/**
	 * Sets the listener that is told when the combined download or upload status should be
	 * re-read.
	 */
	public abstract void setDownOrUpStatus(
			IDownOrUpLoadListener downOrUpStatus);

}
