/*
 * Keeps three in-memory upload lists (queued, waiting and completed) and mirrors each change into
 * FileJobTable rows matched by job key. init pauses queued jobs, clears the lists, reloads waiting
 * and completed jobs from the table and hands waiting jobs with status 1 or 2 to the upload
 * manager. queueUpload moves a job into the queued list, uploadStarted marks it status 2, and
 * uploadEnded moves it to completed (status 3) or back to waiting before notifying the manager;
 * startNextJob then picks a waiting job. The getters return the live lists, so changes made by
 * callers alter this state directly.
 */
package com.letv.cloud.disk.upload.impl;

import android.content.Context;
import android.text.TextUtils;

import com.letv.cloud.commonlibs.utils.ToastUtils;
import com.letv.cloud.disk.R;
import com.letv.cloud.disk.database.FileJobItem;
import com.letv.cloud.disk.database.FileJobTable;
import com.letv.cloud.disk.uitls.MLog;
import com.letv.cloud.disk.upload.UploadJob;
import com.letv.cloud.disk.upload.inf.IUpLoadProvider;
import com.letv.cloud.disk.upload.inf.IUploadManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class UploadProviderImpl implements IUpLoadProvider {
	private static final String TAG = "UploadProviderImpl";
	private Context mContext;
	private ArrayList<UploadJob> mQueuedJobs;
	private ArrayList<UploadJob> mCompletedJobs;
	private ArrayList<UploadJob> mWaitJobs;
	private IUploadManager mIUploadManager;
	public UploadProviderImpl(Context context, IUploadManager uploadManager) {
		mIUploadManager = uploadManager;
		mContext = context;
		mQueuedJobs = new ArrayList<UploadJob>();
		mCompletedJobs = new ArrayList<UploadJob>();
		mWaitJobs = new ArrayList<UploadJob>();
	}

	/**
	 * 加载未完成上传的文件,放入到新的列表,重新开始上传
	 */
	private void loadOldUpLoadingUploads() {
		// Restored jobs are appended, then every queued job with status 2 is passed to the upload
		// manager, including any that were already in the list.
		ArrayList<UploadJob> upLoadingUploads = FileJobTable
				.loadOldUpLoadingUploads(mContext);
		if (upLoadingUploads != null && !upLoadingUploads.isEmpty()) {
			for (UploadJob uploadingJob : upLoadingUploads) {
				mQueuedJobs.add(uploadingJob);
			}
			if(mQueuedJobs !=null && mQueuedJobs.size() > 0){
				for (UploadJob mUploadJob : mQueuedJobs) {
					if(mUploadJob.getStatus() == 2){
						mIUploadManager.upload(mUploadJob.getFileJobItem());
					}
				}
			}

		}
	}

	/**
	 * 初始化加载等待任务
	 */
	private void loadOldWaitUploads() {

		// Rows from both loads go into the single wait list, with the first load's rows ahead of
		// the waiting rows.
		ArrayList<UploadJob> uploadsing = FileJobTable.loadOldUploading(mContext);
		ArrayList<UploadJob> waitUploads = FileJobTable.loadOldWaitUploads(mContext);
				if (uploadsing != null && !uploadsing.isEmpty()) {
					for (UploadJob jobing : uploadsing) {
						mWaitJobs.add(jobing);
					}
				}
				if (waitUploads != null && !waitUploads.isEmpty()) {
					for (UploadJob waitJob : waitUploads) {
						mWaitJobs.add(waitJob);
					}
				}
					// Uploads start only when the queued list is empty; init clears it just before
					// calling this, so the check passes whenever wait jobs exist.
					if(mQueuedJobs !=null && mQueuedJobs.size()==0 && mWaitJobs !=null && mWaitJobs.size() > 0){
						for (UploadJob mUploadJob : mWaitJobs) {
							if(mUploadJob.getStatus() == 1 || mUploadJob.getStatus() == 2){
								mIUploadManager.upload(mUploadJob.getFileJobItem());
							}
						}
					}
		
	}

	/**
	 * 初始化加载已上传完成的文件
	 */
	private void loadCompletedUploads() {
		ArrayList<UploadJob> oldUploads = FileJobTable
				.loadOldCompleteUploads(mContext);
		if (oldUploads != null && !oldUploads.isEmpty()) {
			for (UploadJob dJob : oldUploads) {
				mCompletedJobs.add(dJob);
			}
		}
	}

	@Override
	public boolean queueWaitUpload(UploadJob waitJob) {
		// A null job, null item or empty key is rejected before any table access.
		if ((waitJob == null) || waitJob.getFileJobItem() == null
				|| TextUtils.isEmpty(waitJob.getFileJobItem().getJobKey()))
			return false;
		FileJobItem mFileJobItem = waitJob.getFileJobItem();
		// A key already in the wait list returns false without touching the table.
		for (UploadJob dJob : mWaitJobs) {
			if (waitJob.getFileJobItem().getJobKey().equals(dJob.getFileJobItem().getJobKey())) {
				return false;
			}
		}
		
		// For an existing row, status and progress are refreshed from the job and the row is
		// updated; otherwise a new row is inserted. The job joins the list only if the write did
		// not return -1.
		if (FileJobTable.isAdded(mContext,waitJob.getFileJobItem().getJobKey(),"1")) {
			mFileJobItem.setStatus(waitJob.getStatus());
			mFileJobItem.setProgresize(waitJob.getmProgress());
			long res = FileJobTable.updateFileJob(mContext, mFileJobItem);
			if (res != -1) {
				mWaitJobs.add(waitJob);
				return true;
			}
			MLog.d(TAG, "queueFakeUpload, fail.");
			return false;
		}else{
			long res = FileJobTable.insertFileJob(mContext, mFileJobItem);
			if (res != -1) {
				mWaitJobs.add(waitJob);
				return true;
			}
			MLog.d(TAG, "queueFakeUpload, fail.");
			return false;
		}
		
		
		
	}

	@Override
	public void removeUpload(UploadJob job) {
		// Cancelling first stops the running job before it is dropped from every list and its row
		// is deleted.
		job.cancel();
		mQueuedJobs.remove(job);
		mCompletedJobs.remove(job);
		mWaitJobs.remove(job);
		FileJobTable.deleteFileJob(mContext, job.getFileJobItem());
	}

	@Override
	public void uploadStarted(UploadJob job) {
		// Status is set on both the job and its item so that memory and the stored row agree.
		job.setStatus(2);
		FileJobItem queuedCardItem = job.getFileJobItem();
		queuedCardItem.setStatus(2);
		FileJobTable.updateFileJob(mContext, queuedCardItem);
	}

	@Override
	public ArrayList<UploadJob> getQueuedUploads() {
		return mQueuedJobs;
	}

	@Override
	public ArrayList<UploadJob> getQueueWaitUploads() {
		return mWaitJobs;
	}

	@Override
	public ArrayList<UploadJob> getQueueComletedUploads() {
		return mCompletedJobs;
	}

	@Override
	public void uploadEnded(UploadJob job) {
		// The job leaves the queued list whatever its outcome.
		mQueuedJobs.remove(job);
		// Only status 3 counts as completed and shows a toast of the file name plus the upload_end
		// string; any other status puts the job back in the wait list, where startNextJob can pick
		// it again if its status is 1.
		if (job.getStatus() == 3) {
			mCompletedJobs.add(job);
			ToastUtils.showShort(job.getFileJobItem().getName()+mContext.getResources().getString(R.string.upload_end));
		} else {
			mWaitJobs.add(job);
		}
		// The row is written before observers are notified, so listeners that read the table see
		// the final state.
		FileJobItem completeCardItem = job.getFileJobItem();
		FileJobTable.updateFileJob(mContext, completeCardItem);
		mIUploadManager.notifyObservers(job);
		mIUploadManager.notifyUpLoadEnd(job);
		
		
		
	}
	
	@Override
	public UploadJob startNextJob() {
		UploadJob mNextJob = null;
		
		// Sorts the live wait list newest first, because the comparator subtracts the first
		// timestamp from the second.
		Collections.sort(mWaitJobs, cmpDate);
		
		// The loop keeps overwriting, so the result is the last status-1 job in sorted order,
		// which is the oldest; with timestamps 30, 20 and 10 it returns the job stamped 10. It
		// returns null if no job has status 1.
		for (UploadJob mUploadJob : mWaitJobs) {
			if(mUploadJob.getStatus() == 1){
				mNextJob = mUploadJob;
			}
		}
			
		return mNextJob;
	}
	Comparator<UploadJob> cmpDate = new Comparator<UploadJob>() {

		@Override
		public int compare(UploadJob arg0, UploadJob arg1) {
			return longToCompareInt(arg1.getFileJobItem().getTimestamp()
					- arg0.getFileJobItem().getTimestamp());
		}
	};

	/**
	 * Maps the long difference to its sign instead of casting, because a cast keeps only the low
	 * 32 bits; a difference of 2^32 would cast to 0.
	 */
	private int longToCompareInt(long result) {
		return result > 0 ? 1 : (result < 0 ? -1 : 0);
	}

	@Override
	public boolean queueUpload(UploadJob uploadJob) {
		if (uploadJob == null)
			return false;

		FileJobItem queueFileJobItem = uploadJob.getFileJobItem();
		if ((queueFileJobItem == null)
				|| TextUtils.isEmpty(queueFileJobItem.getJobKey()))
			return false;

		// Keys already completed or queued are rejected, but a waiting key is allowed and is moved
		// to the queued list below.
		for (UploadJob dJob : mCompletedJobs) {
			if (queueFileJobItem.getJobKey().equals(dJob.getFileJobItem().getJobKey())) {
				return false;
			}
		}
		for (UploadJob dJob : mQueuedJobs) {
			if (queueFileJobItem.getJobKey().equals(dJob.getFileJobItem().getJobKey())) {
				return false;
			}
		}
		// If the row exists and the key is waiting, the item takes status 2 and that job's
		// progress so the upload resumes; the row is then updated and the job moves from waiting
		// to queued. A new key is inserted with status 2.
		if (FileJobTable.isAdded(mContext, queueFileJobItem.getJobKey(),"1")) {
			UploadJob  waitJob = getWaitJobByID(queueFileJobItem.getJobKey());
			if(waitJob != null && waitJob.getFileJobItem() != null){
				queueFileJobItem.setStatus(2);
				queueFileJobItem.setProgresize(waitJob.getmProgress());
			}
			long res = FileJobTable.updateFileJob(mContext, queueFileJobItem);
			if (res != 0) {
				mWaitJobs.remove(waitJob);
				mQueuedJobs.add(uploadJob);
				return true;
			}
			return false;
		} else {
			queueFileJobItem.setStatus(2);
			long res = FileJobTable.insertFileJob(mContext, queueFileJobItem);
			if (res != -1) {
				mQueuedJobs.add(uploadJob);
				return true;
			}
			return false;
		}
	
	
	}

	
	@Override
	public void removeWaitUpload(UploadJob job) {
		if (job == null)
			return;
		FileJobItem waitCardItem = job.getFileJobItem();
		if ((waitCardItem == null)
				|| TextUtils.isEmpty(waitCardItem.getJobKey()))
			return;
		// Removes the job from memory, then deletes its row through removeWaitJob.
		mWaitJobs.remove(job);
		removeWaitJob(job.getFileJobItem());

	}

	@Override
	public void removeWaitJob(FileJobItem mFileJobItem) {
		FileJobTable.deleteFileJob(mContext, mFileJobItem);
	}

	@Override
	public UploadJob getWaitJobByID(String queueID) {
		if (queueID == null || TextUtils.isEmpty(queueID))
			return null;
		// Linear search by job key; the first match is returned.
		for (UploadJob job : mWaitJobs) {
			if (job.getFileJobItem().getJobKey().equals(queueID)) {
				return job;
			}

		}
		return null;
	}


	@Override
	public void changeStatus(FileJobItem mFileJobItem) {
		FileJobTable.updateFileJob(mContext, mFileJobItem);
	}

	@Override
	public void deleteQueuedJobs(FileJobItem mFileJobItem) {
		ArrayList<UploadJob> temp = new ArrayList<UploadJob>();
		// Matches are collected and removed after the loop, because removing while iterating would
		// throw ConcurrentModificationException. Each match is cancelled and triggers a row
		// delete.
		for (UploadJob mUploadJob : mQueuedJobs) {
			if (mFileJobItem.getJobKey()
					.equals(mUploadJob.getFileJobItem().getJobKey())) {
				temp.add(mUploadJob);
				mUploadJob.cancel();
				FileJobTable.deleteFileJob(mContext, mFileJobItem);
			}
		}
		mQueuedJobs.removeAll(temp);
	}

	@Override
	public void deleteWaitJobs(FileJobItem mFileJobItem) {
		ArrayList<UploadJob> temp = new ArrayList<UploadJob>();
		// Waiting jobs are removed without being cancelled, unlike queued ones.
		for (UploadJob mUploadJob : mWaitJobs) {
			if (mFileJobItem.getJobKey()
					.equals(mUploadJob.getFileJobItem().getJobKey())) {
				temp.add(mUploadJob);
				FileJobTable.deleteFileJob(mContext, mFileJobItem);
			}
		}
		mWaitJobs.removeAll(temp);
	}

	@Override
	public void deleteCompletedJobs(FileJobItem mFileJobItem) {
		ArrayList<UploadJob> temp = new ArrayList<UploadJob>();
		for (UploadJob mUploadJob : mCompletedJobs) {
			if (mFileJobItem.getJobKey()
					.equals(mUploadJob.getFileJobItem().getJobKey())) {
				temp.add(mUploadJob);
				FileJobTable.deleteFileJob(mContext, mFileJobItem);
			}
		}
		mCompletedJobs.removeAll(temp);
	}

	@Override
	public void deleteJob(FileJobItem mFileJobItem) {
		// Clears the key from all three lists and deletes its row.
		deleteCompletedJobs(mFileJobItem);
		deleteWaitJobs(mFileJobItem);
		deleteQueuedJobs(mFileJobItem);
	}

	@Override
	public void deleteJob() {
		// Clears the lists only, without pausing jobs or deleting rows, so a later init can reload
		// them from the table.
		mWaitJobs.clear();
		mQueuedJobs.clear();
		mCompletedJobs.clear();
	}

	@Override
	public void init() {
		// Jobs are paused before the clear because their references are lost afterwards. Jobs that
		// were uploading are not restored to the queued list here.
		for(UploadJob job : mQueuedJobs){
			job.pause();
		}
		deleteJob();
		loadOldWaitUploads();
		loadCompletedUploads();

	}

	@Override
	public void deleteALLJob() {
		// Pauses and clears as init does, but reloads nothing and leaves table rows untouched.
		for(UploadJob job : mQueuedJobs){
			job.pause();
		}
		mWaitJobs.clear();
		mQueuedJobs.clear();
		mCompletedJobs.clear();
	}

}
