/*
 * Manages file download jobs across three queues held by the provider: downloading, waiting and
 * completed. A new item starts at once only if nothing is downloading. Otherwise it is stored with
 * a status and put in the wait queue. Each change sets a numeric status on the FileJobItem, saves
 * it through the provider's addJobToDB or changeStatus, and moves the DownLoadJob between queues.
 * Starting a job sends an intent with the item id to DownLoadService. When a job completes, fails,
 * or is paused with isStartNextJob, the next-job listener is called, and startDownLoadNextJob then
 * picks the first waiting item whose status is 1. Progress changes go to a single observer.
 */
package com.letv.cloud.disk.download.imp;

import android.content.Context;
import android.content.Intent;

import com.letv.cloud.commonlibs.utils.ToastUtils;
import com.letv.cloud.disk.R;
import com.letv.cloud.disk.database.FileJobItem;
import com.letv.cloud.disk.download.DownLoadJob;
import com.letv.cloud.disk.download.DownLoadJobQueue;
import com.letv.cloud.disk.download.DownLoadService;
import com.letv.cloud.disk.download.DownloadUtil;
import com.letv.cloud.disk.download.inf.IDownLoadManager;
import com.letv.cloud.disk.download.inf.IDownLoadNextJobListener;
import com.letv.cloud.disk.download.inf.IDownLoadObserver;
import com.letv.cloud.disk.download.inf.IDownLoadProvider;
import com.letv.cloud.disk.download.inf.IDownOrUpLoadListener;
import com.letv.cloud.disk.uitls.MLog;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * @Description: 下载任务管理器
 */
public class DownLoadManager implements IDownLoadManager {
	
	private String TAG = getClass().getName();
	
	private Context mContext;
	
	private IDownLoadProvider mProvider;
	/**
	 * Holds only one observer; setDownLoadObserver replaces any earlier one.
	 */
	private IDownLoadObserver mObservers;
	
	/**
	 * Called from startDownLoadNextJob when no waiting item with status 1 is left to start.
	 */
	private IDownOrUpLoadListener downOrUpListener;
	/**
	 * Called after a job leaves the downloading queue (complete, error, or pause with
	 * isStartNextJob) to ask for the next job.
	 */
	private IDownLoadNextJobListener downLoadNextJobListener;
	
	public DownLoadManager(Context context) {
		this.mContext = context;
		// The provider receives this manager and owns the queues and database access used by every
		// method below.
		this.mProvider = new DownLoadProviderImpl(mContext, this);
	}
	
	@Override
	public void setDownLoadObserver(IDownLoadObserver observer) {
		mObservers = null;
		mObservers = observer;
	}
	
	@Override
	public void setDownOrUpStatus(IDownOrUpLoadListener downOrUpListener) {
		this.downOrUpListener = downOrUpListener;
	}
	
	@Override
	public void setDownLoadNextJob(IDownLoadNextJobListener downLoadNextJobListener) {
		this.downLoadNextJobListener = downLoadNextJobListener;
	}
	
	@Override
    public void addToDownLoadingQueue(FileJobItem fileJobItem) {
	    // The network check has three results: null shows the no-network toast and false shows the
	    // no-wifi toast, and both store the item with status 5 in the wait queue. Only true lets
	    // the item start or wait with status 1.
	    Boolean isNetOk = DownloadUtil.isNetAllowDownLoad();
        if (isNetOk == null) {
            ToastUtils.showShort(R.string.down_load_no_net_prompt);
            fileJobItem.setStatus(5);
            addToWait(fileJobItem);
        } else if (isNetOk) {
            // Starts at once only when the downloading queue is empty. For example, with one job
            // already downloading the size is 1, so the item is stored with status 1 and waits.
            if (mProvider.getDowningQueueJobs().size() < 1) {
                downLoad(fileJobItem);
            } else {
                //将下载数据添加到等待数据库中 需修改数据库的状态为等待写入中
                addToWaitDownLoad(fileJobItem);
            }
        } else {
            ToastUtils.showShort(R.string.down_load_no_wifi_prompt);
            fileJobItem.setStatus(5);
            addToWait(fileJobItem);
        }
    }
	
	@Override
	public void addFolderBatchDownLoadingQueue(FileJobItem fileJobItem, int downCount) {
	    
	    Boolean isNetOk = DownloadUtil.isNetAllowDownLoad();
        if (isNetOk == null) {
            ToastUtils.showShort(R.string.down_load_no_net_prompt);
            fileJobItem.setStatus(5);
            addToWait(fileJobItem);
        } else if (isNetOk) {
            // A positive downCount means an earlier item of the same batch was already handled, so
            // this item waits. Only a call with downCount 0 may start a download directly.
            if (downCount > 0) { //避免重复执行downLoad方法
                addToWaitDownLoad(fileJobItem);
            } else {
                downCount++;
                if (mProvider.getDowningQueueJobs().size() < 1) {
                    downLoad(fileJobItem);
                } else {
                    addToWaitDownLoad(fileJobItem);
                }
            }
        } else {
            ToastUtils.showShort(R.string.down_load_no_wifi_prompt);
            fileJobItem.setStatus(5);
            addToWait(fileJobItem);
        }
	}

	@Override
	public void downLoad(FileJobItem fileJobItem) {
		DownLoadJob downLoadJob = null;
		if (fileJobItem != null) {
            // Status 2 is set before the insert so the stored row already carries it.
            fileJobItem.setStatus(2);
            //更新list数据
            long id = mProvider.addJobToDB(fileJobItem);
            // An id of 0 counts as a failed insert; the job is then neither queued nor sent to the
            // service.
            if (id != 0) {
                MLog.i(TAG, TAG + " downLoad insert success //" + id);
                downLoadJob = new DownLoadJob(fileJobItem, false);
                mProvider.getDowningQueueJobs().add(downLoadJob);
                //DB加入成功 启动下载
                startDownLoadingService(fileJobItem.getId());
            } else {
                MLog.i(TAG, TAG + " downLoad insert fail //" + id);
            }
        }
	}
	
	@Override
    public void downLoadErrorDone(DownLoadJob downLoadJob) {  
	    //下载错误
        FileJobItem fileJobItem = downLoadJob.getFileJobItem();
        // The failed job keeps its current status, moves to the wait queue, and that status is
        // saved.
        mProvider.getDowningQueueJobs().remove(downLoadJob);
        mProvider.getWaitQueueJobs().add(downLoadJob);
        mProvider.changeStatus(fileJobItem);
        //重启下一个下载
        if (downLoadNextJobListener != null) {
            downLoadNextJobListener.getDownLoadNextJob();
        }
    }

	/**
	 * 启动下载服务
	 */
	private void startDownLoadingService(String id) {
		// The action string and the extra key form the contract DownLoadService reads to find the
		// item.
		Intent intent = new Intent(mContext, DownLoadService.class);
		intent.setAction("add_to_download");
		intent.putExtra("download_item_db_id", id);
		mContext.startService(intent);
	}
	
	@Override
	public void startDownLoadNextJob() {
		DownLoadJobQueue downIngQueue = mProvider.getDowningQueueJobs();
		//download next job
		if (downIngQueue.size() < 1) {
			DownLoadJobQueue waitJobQueue = mProvider.getWaitQueueJobs();
			if (waitJobQueue.size() > 0) {
				DownLoadJob targetJob = null;
				// Takes the first job in queue order with status 1. Items stored with other
				// statuses, such as 5 from a pause or a network check, stay waiting.
				for (DownLoadJob downLoadJob : waitJobQueue) {
					FileJobItem fileJobItem = downLoadJob.getFileJobItem();
					if (fileJobItem != null && fileJobItem.getStatus() == 1) {
						targetJob = downLoadJob;
						
						fileJobItem.setStatus(2);
						//更新数据库中的状态
						mProvider.changeStatus(fileJobItem);
						mProvider.getDowningQueueJobs().add(downLoadJob);
						break;
					}
				}
				
				if (targetJob != null) {
					// The job is removed from the wait queue after the loop, outside the
					// iteration. The service is only started if that removal succeeds.
					boolean isRemove = waitJobQueue.remove(targetJob);
					if (isRemove) {
						startDownLoadingService(targetJob.getFileJobItem().getId());
					}
					else {
						ToastUtils.showShort(TAG + " start next job remove fail!");
					}
				}
				else {
				    // Every waiting item has a status other than 1, so the queue is reported as
				    // done.
				    if(downOrUpListener != null){
				        downOrUpListener.getDownOrUpStatus();
				    }
				    ToastUtils.showShort(R.string.down_load_queue_complete);
				}
			}
			else {
				//wait queue is empty
				ToastUtils.showShort(R.string.down_load_queue_complete);
				if (downOrUpListener != null) {
                    downOrUpListener.getDownOrUpStatus();
                }
			}
		}
	}

	@Override
	public void addToWaitDownLoad(FileJobItem fileJobItem) {
		if (fileJobItem != null) {
		    // Status 1 makes the item eligible for startDownLoadNextJob.
		    fileJobItem.setStatus(1);
            addToWait(fileJobItem);
        }
	}
	
	private void addToWait(FileJobItem fileJobItem) {
	    //添加到等待下载队列中并放入等待队列缓存中
        //只有放入数据库中成功 才能存入缓存队列中
        long id = mProvider.addJobToDB(fileJobItem);
        if (id != 0) {
            ToastUtils.showShort(TAG + " downLoad insert success //" + id);
            DownLoadJob waitJob = new DownLoadJob(fileJobItem, false);
            mProvider.getWaitQueueJobs().add(waitJob);
        }
        else {
            ToastUtils.showShort(String.format(mContext.getString(R.string.down_load_add_to_down_load_fail), fileJobItem.getName()));
        }
	}
	
	@Override
	public ArrayList<DownLoadJob> getQueuedDownLoads() {
		return mProvider.getQueuedDownLoads();
	}
	
	@Override
    public IDownLoadProvider getProvider() {
        return mProvider;
    }

	@Override
	public void remove(String taskID) {		

		ArrayList<DownLoadJob> downLoadJobList = getQueuedDownLoads();
		for (int i = 0; i < downLoadJobList.size(); i++) {
            if (taskID.equals(downLoadJobList.get(i).getFileJobItem().getJobKey())) {
                
            }
		}
		
		// The waiting job is looked up by taskID through the provider and removed there.
		DownLoadJob waitDownLoadJob = mProvider.getWaitJobByID(taskID);
		mProvider.removeWaitDownLoad(waitDownLoadJob);
	}
	
	@Override
	public void registerDownLoadObserver(IDownLoadObserver observer) {
		
	}
	
	@Override
	public void deregisterDownLoadObserver(IDownLoadObserver observer) {
		
	}
	
	@Override
	public void notifyObservers(DownLoadJob downLoadJob) {
	    // Progress changes are dropped when no observer has been set.
	    if (mObservers != null) {
            mObservers.onDownLoadChanged(downLoadJob);
        }	    
	}


	@Override
    public void pauseDownload(DownLoadJob downLoadJob, boolean isStartNextJob) {
	    FileJobItem fileJobItem = downLoadJob.getFileJobItem();
	    // Acts only on a job with status 2. It stops the job, sets status 5, moves it to the wait
	    // queue and saves it. A false isStartNextJob lets a caller pause without starting another
	    // job.
	    if (fileJobItem.getStatus() == 2) {
	        downLoadJob.stop();
            fileJobItem.setStatus(5);
            //remove from downing queue
            mProvider.getDowningQueueJobs().remove(downLoadJob);
            //add to the wait queue
            mProvider.getWaitQueueJobs().add(downLoadJob);
            //update db
            mProvider.changeStatus(fileJobItem);
            //start next job download
            if (isStartNextJob) {
                if (downLoadNextJobListener != null) {
                    downLoadNextJobListener.getDownLoadNextJob();
                }
            }
        }
    }
	
	/**
	 * Same steps as a pause, but the status is set to 1, so startDownLoadNextJob can pick the job
	 * again. It does not ask for a next job; resumeDownload uses it to move the current job aside.
	 */
	public void addToWatiQueue(DownLoadJob downLoadJob) {
	    FileJobItem fileJobItem = downLoadJob.getFileJobItem();
	    if (fileJobItem.getStatus() == 2) {
            downLoadJob.stop();
            fileJobItem.setStatus(1);
            //remove from downing queue
            mProvider.getDowningQueueJobs().remove(downLoadJob);
            //add to the wait queue
            mProvider.getWaitQueueJobs().add(downLoadJob);
            //update db
            mProvider.changeStatus(fileJobItem);
        }
	}

	@Override
	public void pauseAllDownLoad() {
		DownLoadJobQueue downIngQueue = mProvider.getDowningQueueJobs();
		// An explicit iterator allows iter.remove while the downloading queue is being walked.
		Iterator<DownLoadJob> iter = downIngQueue.iterator();
		while(iter.hasNext()){
			DownLoadJob downLoadJob = iter.next();
			FileJobItem fileJobItem = downLoadJob.getFileJobItem();
			downLoadJob.stop();
			fileJobItem.setStatus(5);
			iter.remove();
			// Stopped jobs are inserted at index 0, ahead of the jobs that were already waiting.
			mProvider.getWaitQueueJobs().add(0, downLoadJob);
			mProvider.changeStatus(fileJobItem);
		}
		
		DownLoadJobQueue waitQueue = mProvider.getWaitQueueJobs();
		iter = waitQueue.iterator();
		while(iter.hasNext()){
			DownLoadJob downLoadJob = iter.next();
			FileJobItem fileJobItem = downLoadJob.getFileJobItem();
			// Items with status 6 keep it; every other non-null item, including those with status
			// 1, becomes 5 and is saved.
			if (fileJobItem != null && fileJobItem.getStatus() != 6) {
			    fileJobItem.setStatus(5);
            }
			
			mProvider.changeStatus(fileJobItem);
		}
	}
	
	@Override
    public void startAllDownLoadJob() {
	    //启动全部任务 把等待下载的任务开始下载 暂停的任务添加到等待队列中
        DownLoadJobQueue waitJobQueue = mProvider.getWaitQueueJobs();
        // Starts the first waiting job whose status is 5 or 6, then sets status 1 on the remaining
        // 5 or 6 entries so they follow in turn. Example: wait queue [A:5, B:6, C:1] starts A,
        // changes B to 1, and leaves C at 1.
        if (waitJobQueue.size() > 0) {
            DownLoadJob targetJob = null;
            for (DownLoadJob downLoadJob : waitJobQueue) {
                FileJobItem fileJobItem = downLoadJob.getFileJobItem();
                if (fileJobItem != null && (fileJobItem.getStatus() == 5 || fileJobItem.getStatus() == 6)) {
                    MLog.i("jdoe", "startAllDownLoadJob==" + fileJobItem.getRemoteUrl());
                    targetJob = downLoadJob;
                    
                    fileJobItem.setStatus(2);
                    //更新数据状态
                    mProvider.changeStatus(fileJobItem);
                    mProvider.getDowningQueueJobs().add(downLoadJob);
                    break;
                }
            }
            if (targetJob != null) {
                boolean isRemove = waitJobQueue.remove(targetJob);
                if (isRemove) {
                    startDownLoadingService(targetJob.getFileJobItem().getId());
                }
                else {
                    ToastUtils.showShort(TAG + " start next job remove fail!");
                }
            }
            else {
                ToastUtils.showShort(R.string.down_load_queue_complete);
            }
            // Runs after the started job was removed, so only the jobs left in the wait queue are
            // changed.
            for (DownLoadJob downLoadJob : waitJobQueue) {
                FileJobItem fileJobItem = downLoadJob.getFileJobItem();
                if (fileJobItem != null && (fileJobItem.getStatus() == 5 || fileJobItem.getStatus() == 6)) {
                    fileJobItem.setStatus(1);
                    //更新状态
                    mProvider.changeStatus(fileJobItem);
                }
            }
        }
        else {
            ToastUtils.showShort(R.string.down_load_queue_complete);
        }
    }

	@Override
	public void resumeDownload(DownLoadJob downLoadJob) {
		FileJobItem fileJobItem = downLoadJob.getFileJobItem();
		MLog.i("jdoe", "resumeDownload==" + fileJobItem.getRemoteUrl());
		// Resuming a job whose status is already 2 does nothing. Otherwise the first downloading
		// job is moved to the wait queue with status 1, and this job takes its place and is sent
		// to the service.
		if(fileJobItem.getStatus() != 2){
			if (mProvider.getDowningQueueJobs().size() >= 1) {
				DownLoadJob downingJob = mProvider.getDowningQueueJobs().get(0);
				addToWatiQueue(downingJob);
			}
			fileJobItem.setStatus(2);
			mProvider.changeStatus(fileJobItem);
			mProvider.getWaitQueueJobs().remove(downLoadJob);
			mProvider.getDowningQueueJobs().add(downLoadJob);
			startDownLoadingService(fileJobItem.getId());
		}
	}

	@Override
	public void completeDownLoadJob(DownLoadJob downLoadJob) {
		//remove downing job
		mProvider.getDowningQueueJobs().remove(downLoadJob);
		// The job moves to the completed queue with status 3, which is saved before the next job
		// is requested.
		mProvider.getComplQueueJobs().add(downLoadJob);
		//update db
		FileJobItem fileJobItem = downLoadJob.getFileJobItem();
		fileJobItem.setStatus(3);
		mProvider.changeStatus(fileJobItem);
		if (downLoadNextJobListener != null) {
			downLoadNextJobListener.getDownLoadNextJob();
		}
	}
}
