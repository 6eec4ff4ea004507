/*
 * Declares the upload manager, which works on FileJobItem records. It queues a job or adds it to
 * the waiting list, and pauses or resumes one job or all of them. It returns the uploading,
 * waiting and completed jobs as lists and gives access to the underlying IUpLoadProvider. It tells
 * registered observers and an optional end-of-upload callback about changes to a job.
 */
package com.letv.cloud.disk.upload.inf;

import com.letv.cloud.disk.database.FileJobItem;
import com.letv.cloud.disk.download.inf.IDownOrUpLoadListener;
import com.letv.cloud.disk.upload.UploadJob;
import com.letv.cloud.disk.upload.impl.UploadManager;

import java.util.List;

public interface IUploadManager {

	public void upload(FileJobItem vo);
	
	/**
	 * 加入到等待队列.
	 */
	public void waitUpload(FileJobItem vo);

	/**
	 * 暂停上传任务.
	 */
	public void pauseUpload(FileJobItem vo);
	
	public void pauseUploadSingle(FileJobItem vo);
	
	/**
	 * 恢复上传.
	 * 
	 * @param vo
	 */
	public void resumeUpload(FileJobItem vo);
	
	public void resumeUploadSigln(FileJobItem vo);
	
	/**
	 * 得到上传中的任务.
	 * 
	 * @return
	 */
	public List<UploadJob> getQueuedUploads();

	/**
	 * 得到等待的任务.
	 * 
	 * @return
	 */
	public List<UploadJob> getWaitUploads();

	/**
	 * 完成上传.
	 */
	public void uploadCompleted();

	/**
	 * 获得上传完成中的任务.
	 * 
	 * @return
	 */
	public List<UploadJob> getComletedUploads();

	/**
	 * Observers implement IUploadObserver, whose callback receives this manager together with the
	 * changed job.
	 */
	public void registerUploadObserver(IUploadObserver uploadObserver);

	public void deregisterUploadObserver(IUploadObserver uploadObserver);

	public void notifyObservers(UploadJob job);

	public IUpLoadProvider getProvider();
	
	public void resumeAllUploadJob();
	
	public void pauseAllUploadJob();

	/**
	 * 发送上传状态
	 */
	public void uploadStatus();
	
	public void remove(String id); 
	
	public void setDownOrUpStatus(IDownOrUpLoadListener d);
	
	public void setNotifyUpLoadEnd(UploadManager.NotifyUpLoadEnd n);
	
	/**
	 * 上传结束时通知
	 * @param job
	 */
	public void notifyUpLoadEnd(UploadJob job);

}
