/*
 * Declares the store that keeps upload jobs in three lists: waiting, queued and completed. Callers
 * can add jobs to the waiting or queued list, look up a waiting job by id, and remove or delete
 * jobs from one list or from all of them. It also takes start and end callbacks for jobs, changes
 * a job's status, and can start the next job.
 */
package com.letv.cloud.disk.upload.inf;

import com.letv.cloud.disk.database.FileJobItem;
import com.letv.cloud.disk.upload.UploadJob;

import java.util.ArrayList;

public interface IUpLoadProvider {
	/**
	 * 添加上传任务到等待队列中.
	 * 
	 * @param newUpload
	 * @return
	 */
	public boolean queueWaitUpload(UploadJob newUpload);

	/**
	 * 添加上传任务.
	 * 
	 * @param newUpload
	 * @return
	 */
	public boolean queueUpload(UploadJob newUpload);

	public ArrayList<UploadJob> getQueuedUploads();

	/**
	 * 得到等待的任务.
	 * 
	 * @return
	 */
	public ArrayList<UploadJob> getQueueWaitUploads();

	public ArrayList<UploadJob> getQueueComletedUploads();

	public UploadJob getWaitJobByID(String id);

	public void init();

	public void removeUpload(UploadJob job);

	/**
	 * 从等待队列中移除一个任务.
	 * 
	 * @param job
	 */
	public void removeWaitUpload(UploadJob job);

	public void uploadStarted(UploadJob job);

	public void uploadEnded(UploadJob job);

	public UploadJob startNextJob();

	/**
	 * 改变状态.
	 * 
	 * @param vo
	 */
	public void changeStatus(FileJobItem vo);

	public void removeWaitJob(FileJobItem vo);

	
	public void deleteJob();
	
	public void deleteJob(FileJobItem vo);
	
	public void deleteWaitJobs(FileJobItem vo);
	
	public void deleteQueuedJobs(FileJobItem vo);
	
	public void deleteCompletedJobs(FileJobItem vo);
	
	public void deleteALLJob();
	

}
