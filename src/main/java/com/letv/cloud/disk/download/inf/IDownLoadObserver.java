package com.letv.cloud.disk.download.inf;

import com.letv.cloud.disk.download.DownLoadJob;

/**
 *@Interface: IDownLoadObserver 
 *@Description: observe for download job status.
 */
public interface IDownLoadObserver {
	
	/**
	 *@Title: onDownLoadChanged 
	 *@Description: called when a download job has changed.
	 *@param job
	 */
	public abstract void onDownLoadChanged(DownLoadJob job);

	/**
	 *@Title: clearObserverData 
	 *@Description: clear observer data.
	 */
	public abstract void clearObserverData();
}
