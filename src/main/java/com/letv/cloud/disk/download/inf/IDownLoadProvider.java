package com.letv.cloud.disk.download.inf;

import com.letv.cloud.disk.database.FileJobItem;
import com.letv.cloud.disk.download.DownLoadJob;
import com.letv.cloud.disk.download.DownLoadJobQueue;

import java.util.ArrayList;

/**
 *@Interface: IDownLoadProvider 
 *@Description: download provider interface.
 */
public interface IDownLoadProvider {

	/**
	 * Empties the in-memory queues only. Stored rows are left in the table.
	 */
	public abstract void clearQueues();
	
	/**
	 * Deletes the job's row from the table and does not touch the in-memory queues.
	 */
	public abstract void removeWaitJob(FileJobItem mFileJobItem);

	/**
	 *@Title: initDownLoadQueue 
	 *@Description: initialize the download queues.
	 */
	public abstract void initDownLoadQueue();
	
	/**
	 * Looks up a waiting job by its job key. Returns null when the key is null, empty or not
	 * found.
	 */
	public abstract DownLoadJob getWaitJobByID(String queueID);

	/**
	 * Returns the downloading queue itself, the same object as getDowningQueueJobs.
	 */
	public abstract ArrayList<DownLoadJob> getQueuedDownLoads();

	/**
	 *@Title: getDowningQueueJobs 
	 *@Description: getter of downloading list.
	 */
	public abstract DownLoadJobQueue getDowningQueueJobs();

	/**
	 *@Title: getWaitQueueJobs 
	 *@Description: getter of waiting download list
	 */
	public abstract DownLoadJobQueue getWaitQueueJobs();

	/**
	 *@Title: getComplQueueJobs 
	 *@Description: getter of finished download list.
	 */
	public abstract DownLoadJobQueue getComplQueueJobs();

	/**
	 *@Title: addJobToDB 
	 *@Description: insert a job to database.
	 *@param fileJobItem
	 */
	public abstract long addJobToDB(FileJobItem fileJobItem);

	/**
	 *@Title: queueDownLoad 
	 *@Description: queue a download task.
	 *@param downLoadJob
	 */
	public abstract boolean queueDownLoad(DownLoadJob downLoadJob);

	/**
	 *@Title: queueWaitDownLoad 
	 *@Description: queue a wait download task.
	 *@param waitJob
	 */
	public abstract boolean queueWaitDownLoad(DownLoadJob waitJob);

	/**
	 *@Title: removeDownLoad 
	 *@Description: remove a download job.
	 *@param job
	 */
	public abstract void removeDownLoad(DownLoadJob job);

	/**
	 * Removes a waiting job from memory and from the table. Its local file is kept.
	 */
	public abstract void removeWaitDownLoad(DownLoadJob job);

	/**
	 * Writes the item's current fields, including its status, to the table.
	 */
	public abstract void changeStatus(FileJobItem mFileJobItem);
	
	/**
	 * 完成一个任务时，通知接口
	 */
	public abstract void downLoadEnded(DownLoadJob job);

	/**
	 *@Title: startNextDownLoadJob 
	 *@Description: get the next download job in wait queue.
	 */
	public abstract DownLoadJob startNextDownLoadJob();

	/**
	 * whichQueue is 1 for downloading, 2 for waiting or 3 for completed. action is 1 to move the
	 * job to completed, 2 to move it to waiting, or anything else to just remove it.
	 */
	public abstract void removeDownLoad(DownLoadJob downLoadJob,
			int whichQueue, int action);

	/**
	 *@Title: downLoadStarted 
	 *@Description: mark a download job as started.
	 *@param job
	 */
	public abstract void downLoadStarted(DownLoadJob job);
}
