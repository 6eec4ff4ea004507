/*
 * Keeps download jobs in three in-memory queues (downloading, waiting and completed) and mirrors
 * each job's status in the FileJobTable database. initDownLoadQueue rebuilds the queues from
 * stored rows. queueDownLoad and queueWaitDownLoad add jobs only after a duplicate-key check and a
 * successful table write. downLoadEnded and the two removeDownLoad methods move jobs between
 * queues or drop them. Status is set on the job's item in memory before the table is written, so
 * the write saves the new status.
 */
package com.letv.cloud.disk.download.imp;

import android.content.Context;
import android.text.TextUtils;

import com.letv.cloud.disk.DiskApplication;
import com.letv.cloud.disk.database.FileJobItem;
import com.letv.cloud.disk.database.FileJobTable;
import com.letv.cloud.disk.download.DownLoadJob;
import com.letv.cloud.disk.download.DownLoadJobQueue;
import com.letv.cloud.disk.download.inf.IDownLoadManager;
import com.letv.cloud.disk.download.inf.IDownLoadProvider;
import com.letv.cloud.disk.uitls.FileUtil;
import com.letv.cloud.disk.uitls.MLog;

import java.util.ArrayList;
import java.util.Iterator;

/**
 *@ClassName: DownLoadProviderImpl 
 *@Description: 下载任务队列管理类
 */
public class DownLoadProviderImpl implements IDownLoadProvider {
	private static final String TAG = "UploadProviderImpl";
	
	private Context mContext;
	/**
	 * Jobs with status 2. getQueuedDownLoads returns this same queue object, so callers share it
	 * with this class.
	 */
	private DownLoadJobQueue mDowningQueueJobs = new DownLoadJobQueue();
	/**
	 * Jobs loaded with status 1, 5 or 6, or queued by queueWaitDownLoad. startNextDownLoadJob
	 * takes its next job from here.
	 */
	private DownLoadJobQueue mWaitQueueJobs = new DownLoadJobQueue();
	/**
	 * Jobs with status 3. queueDownLoad refuses any job whose key is already in this queue.
	 */
	private DownLoadJobQueue mComplQueueJobs = new DownLoadJobQueue();
	/**
	 * Called back by downLoadEnded so that observers hear about finished jobs.
	 */
	private IDownLoadManager mIDownLoadManager;

	public DownLoadProviderImpl(Context context,IDownLoadManager iDownLoadManager) {
		mIDownLoadManager = iDownLoadManager;
		mContext = context;
	}

	@Override
	public void clearQueues() {
		mDowningQueueJobs.clear();
		mWaitQueueJobs.clear();
		mComplQueueJobs.clear();
	}

	@Override
	public void initDownLoadQueue() {
		// Clearing first lets this run again without the same stored jobs being added twice.
		clearQueues();
		// Only rows whose jobtype column is "0" are loaded. queueDownLoad passes the same "0" to
		// isAdded.
		ArrayList<DownLoadJob> taskJobs = FileJobTable.getJobByAttr(mContext,
				"jobtype", "0");

		if (taskJobs != null && taskJobs.size() > 0) {
			for (DownLoadJob job : taskJobs) {
				int status = job.getFileJobItem().getStatus();
				// 1、5、6 放入等待队列；2 为下载中；3 为已完成
				switch (status) {
					case 1:
					case 5:
					case 6:
						mWaitQueueJobs.add(job);
						break;
					case 2:
						mDowningQueueJobs.add(job);
						// A job stored as downloading is restarted at once instead of waiting for
						// its turn.
						job.start();
						break;
					case 3:
						mComplQueueJobs.add(job);
						break;
				}// switch_end
			}// for_end
		}// if_end

	}

	/**
	 *@Title: getDowningQueueJobs 
	 *@Description: getter of mDowningQueueJobs
	 */
	@Override
	public DownLoadJobQueue getDowningQueueJobs() {
		return mDowningQueueJobs;
	}

	/**
	 *@Title: getWaitQueueJobs 
	 *@Description: getter of mWaitQueueJobs
	 */
	@Override
	public DownLoadJobQueue getWaitQueueJobs() {
		return mWaitQueueJobs;
	}

	/**
	 *@Title: getComplQueueJobs 
	 *@Description: getter of mComplQueueJobs
	 */
	@Override
	public DownLoadJobQueue getComplQueueJobs() {
		return mComplQueueJobs;
	}

	/**
	 *@Title: addJobToDB 
	 *@Description: 添加下载到数据表中
	 *@param fileJobItem
	 *@return
	 */
	@Override
	public long addJobToDB(FileJobItem fileJobItem) {
		return FileJobTable.insertFileJob(mContext, fileJobItem);
	}

	/**
	 *@Title: loadOldWaitDownLoads
	 *@Description: put old waiting jobs into the wait queue and start the first one.
	 */
	private void loadOldWaitDownLoads() {

		ArrayList<DownLoadJob> fakeOldDownLoads = null;

		if (fakeOldDownLoads != null && !fakeOldDownLoads.isEmpty()) {
			for (DownLoadJob fakeJob : fakeOldDownLoads) {
				mWaitQueueJobs.add(fakeJob);
			}//for_end
			
			if (mWaitQueueJobs.size() > 0) {
				mIDownLoadManager.downLoad(mWaitQueueJobs.get(0).getFileJobItem());
			}//if_end

		} else {
			MLog.d(TAG, "loadOldFakeDownloads, fakeOldDownload is null.");
		}//if_end

	}
	
	@Override
	public boolean queueWaitDownLoad(DownLoadJob waitJob){
		// Returns false for a null job, an item without a key, a key already waiting with status
		// 1, or a failed insert. It returns true only after the row is inserted and the job is
		// appended.
		boolean result = false;
		if(waitJob != null && waitJob.getFileJobItem() != null 
				&& !TextUtils.isEmpty(waitJob.getFileJobItem().getJobKey())){
			FileJobItem mFileJobItem = waitJob.getFileJobItem();
			// The status is set before the insert so the new row is stored as waiting.
			mFileJobItem.setStatus(1);
			for (DownLoadJob dJob : mWaitQueueJobs) {
				//已经存在该文件
				if (waitJob.getFileJobItem().getJobKey().equals( dJob.getFileJobItem().getJobKey())
						&& dJob.getFileJobItem().getStatus() == 1){
					return false;
				}
			}//for_end
			
			long updateFileJob = FileJobTable.insertFileJob(mContext, mFileJobItem);
			// An insert result of -1 counts as failure, and the job is then not queued.
			if(updateFileJob != -1L){
				mWaitQueueJobs.add(waitJob);
				result = true;
			}else{
				MLog.d(TAG, "queueFakeUpload, fail.");
			}//if_end
		}//if_end
		return result;
	}
	
	@Override
	public void removeDownLoad(DownLoadJob job) {
		if (job != null) {
			// The job is stopped before it leaves the queues. It is removed from all three queues
			// because the caller need not know which one holds it. Its table row and its local
			// file are deleted afterwards.
			job.stop();
			mDowningQueueJobs.remove(job);
			mComplQueueJobs.remove(job);
			mWaitQueueJobs.remove(job);
			FileJobTable.deleteFileJob(DiskApplication.getInstance().getApplicationContext(),
					job.getFileJobItem());
			FileJobItem fileJobItem = job.getFileJobItem();
			FileUtil.delFile(fileJobItem.getPath());
		}
	}
	
	/**
	 *@Title: downLoadStarted 
	 *@Description: 下载开始，设置任务状态为下载中
	 *@param job
	 */
	@Override
	public void downLoadStarted(DownLoadJob job) {
		// Only the in-memory status changes here. Nothing is written to the table.
		job.getFileJobItem().setStatus(2);
	}

	/**
	 *@Title: getQueuedDownloads 
	 *@Description: 获取正在下载的数据集合
	 */
	@Override
	public ArrayList<DownLoadJob> getQueuedDownLoads() {
		return mDowningQueueJobs;
	}

	@Override
	public void downLoadEnded(DownLoadJob job) {
		// The status is set to 3 and saved before observers are notified, so they see the
		// completed state.
		mDowningQueueJobs.remove(job);// 从下载队列中去除
		mComplQueueJobs.add(job);// 添加到完成队列
		FileJobItem completeCardItem = job.getFileJobItem();
		completeCardItem.setStatus(3);
		FileJobTable.updateFileJob(mContext, completeCardItem); // 更新数据库状态
		mIDownLoadManager.notifyObservers(job);// 通知观察者
	}
	
	/**
	 *@Title: startNextDownLoadJob 
	 *@Description: 获取等待队列的下一个任务
	 */
	@Override
	public DownLoadJob startNextDownLoadJob(){
		// Which job is returned is decided by DownLoadJobQueue.nextJob.
		return mWaitQueueJobs.nextJob();
	}
	
	@Override
	public boolean queueDownLoad(DownLoadJob downLoadJob){
		// A key found in the completed or downloading queue is rejected. If the table already
		// holds the key under type "0", that row is updated and the job moves from waiting to
		// downloading. Otherwise a new row is inserted with status 2. Example: key K is waiting;
		// isAdded is true, the waiting job is found, its timestamp is copied, the update returns
		// 1, K leaves the wait queue and the new job object joins the downloading queue.
		boolean result = false;
		if (downLoadJob != null) {
			FileJobItem queueFileJobItem = downLoadJob.getFileJobItem();
			//FileJobItem中有任务的key
			if (queueFileJobItem != null && !TextUtils.isEmpty(queueFileJobItem.getJobKey())) {
				//判断是否在已完成队列中存在
				for (DownLoadJob dJob : mComplQueueJobs) {
					//已经存在该文件
					if (queueFileJobItem.getJobKey().equals( dJob.getFileJobItem().getJobKey())){
						return false;
					}
				}//for_end
				//判断是否在正在下载队列中存在
				for (DownLoadJob dDownJob : mDowningQueueJobs) {
					//已经存在该文件
					if (queueFileJobItem.getJobKey().equals( dDownJob.getFileJobItem().getJobKey())){
						return false;
					}
				}//for_end
				if(FileJobTable.isAdded(mContext, queueFileJobItem.getJobKey(),
						"0")){
					//从等待队列中获取该任务
					DownLoadJob waitJob = getWaitJobByID(queueFileJobItem.getJobKey());
					// When no waiting job has this key, the item keeps the status and timestamp it
					// came with, and the update still runs.
					if(waitJob != null && waitJob.getFileJobItem() != null){
						queueFileJobItem.setTimestamp(waitJob.getFileJobItem().getTimestamp());
						queueFileJobItem.setStatus(2);
					}//if_end
					
					int updateFileJob = FileJobTable.updateFileJob(mContext, queueFileJobItem);
					// The update result is a count; zero leaves both queues unchanged and the
					// method returns false.
					if(updateFileJob != 0){
						mWaitQueueJobs.remove(waitJob);
						mDowningQueueJobs.add(downLoadJob);
						result = true;
					}//if_end
				}else{
					queueFileJobItem.setStatus(2);
					long updateFileJob = FileJobTable.insertFileJob(mContext, queueFileJobItem);
					if(updateFileJob != -1L){
						mDowningQueueJobs.add(downLoadJob);
						result = true;
					}//if_end
				}//if_end
			}//if_end
		}//if_end
		
		return result;
	}
	
	@Override
	public void removeWaitDownLoad(DownLoadJob job){
		if (job != null) {
			FileJobItem waitCardItem = job.getFileJobItem();
			if(waitCardItem != null && !TextUtils.isEmpty(waitCardItem.getJobKey())){
				// The job leaves the in-memory wait queue first, then its table row is deleted.
				mWaitQueueJobs.remove(job);
				removeWaitJob(job.getFileJobItem());
			}//if_end
		}
	}
	
	/**
	 *@Title: removeWaitJob 
	 *@Description: 从数据库中删除等待队列中的一个任务
	 *@param mFileJobItem
	 */
	@Override
	public void removeWaitJob(FileJobItem mFileJobItem) {
		FileJobTable.deleteFileJob(mContext, mFileJobItem);
	}
	
	/**
	 *@Title: getWaitJobByID 
	 *@Description: 从等待队列中根据任务key获取到等待项
	 *@param queueID 任务key
	 *@return 等待项
	 */
	@Override
	public DownLoadJob getWaitJobByID(String queueID){
		// Null and empty keys both give null. Otherwise the first waiting job with an equal key is
		// returned.
		if(queueID == null){
			return null;
		}else if(!TextUtils.isEmpty(queueID)){
			for (DownLoadJob job : mWaitQueueJobs) {
				if(job.getFileJobItem().getJobKey().equals(queueID)){
					return job;
				}//if_end
			}//for_end
		}//if_end
		return null;
	}
	
	/**
	 *@Title: changeStatus 
	 *@Description: 改变数据库中的该项任务状态
	 *@param mFileJobItem 任务项
	 */
	@Override
	public void changeStatus(FileJobItem mFileJobItem) {
		FileJobTable.updateFileJob(mContext, mFileJobItem);
	}

	/**
	 *@Title: removeDownLoad 
	 *@Description: 从指定队列中移除任务
	 *@param downLoadJob 任务项
	 *@param whichQueue 执行哪个队列（1 下载中，2 等待，3 已完成）
	 *@param action 是转入队列还是不进行操作（1 转入已完成，2 转入等待）
	 */
	@Override
	public void removeDownLoad(DownLoadJob downLoadJob, int whichQueue, int action) {
		if (downLoadJob != null) {
			DownLoadJobQueue beDoneQueue = null;
			switch (whichQueue) {
				case 1:
					beDoneQueue = getDowningQueueJobs();
					break;
				case 2:
					beDoneQueue = getWaitQueueJobs();
					break;
				case 3:
					beDoneQueue = getComplQueueJobs();
					break;
			}//switch_end
			beDoneQueue.remove(downLoadJob);
			// The status changes in memory only and the table is not updated. With any action
			// other than 1 or 2, the job is left in no queue.
			switch (action) {
				case 1:
					downLoadJob.getFileJobItem().setStatus(3);
					getComplQueueJobs().add(downLoadJob);
					break;
				case 2:
					downLoadJob.getFileJobItem().setStatus(1);
					getWaitQueueJobs().add(downLoadJob);
					break;
			}//switch_end
		}//if_end
	}

}
