/*
 * Wraps one FileJobItem as a backup job. start launches a BackUpTask only on Wi-Fi and when the
 * login token is not "-1". The task then reports through notifyBackUpStarted, setBackUpSize and
 * notifyBackUpEnded, which pass events to the single listener and to the manager's observers.
 * setListener must be called before start, or the start and end events go nowhere.
 */
package com.letv.cloud.disk.upload.back;

import com.letv.cloud.disk.DiskApplication;
import com.letv.cloud.disk.database.FileJobItem;
import com.letv.cloud.disk.uitls.LoginUtils;
import com.letv.cloud.disk.uitls.NetWorkTypeUtils;
import com.letv.cloud.disk.uitls.SharedPreferencesHelper;

public class BackUPJob {
	private BackUpTask mBackUpTask;
	private BackUpJobListener mListener;
	private FileJobItem mFileJobItem;
	private IBackUpManager mIBackUpManager;

	public FileJobItem getFileJobItem() {
		return mFileJobItem;
	}

	public void setFileJobItem(FileJobItem mFileJobItem) {
		this.mFileJobItem = mFileJobItem;
	}

	public BackUPJob(FileJobItem mFileJobItem) {
		this.mFileJobItem = mFileJobItem;
		mIBackUpManager = DiskApplication.getInstance().getBackUpManager();
	}

	public void start() {
		SharedPreferencesHelper.getIsAutoBackupPhoto(true);

		// Returning here creates no task, so no start or end event fires and a later cancel does
		// nothing.
		if (!NetWorkTypeUtils.isWifi() || LoginUtils.getInstance().getSSoTk().equals("-1")) {
			return;
		}
		mBackUpTask = new BackUpTask(this);
		mBackUpTask.execute();
	}

	public void pause() {
	}

	public void resume() {
	}

	public void cancel() {
		if (mBackUpTask != null) {
			mBackUpTask.cancel(true);
		}
	}

	public void setListener(BackUpJobListener listener) {
		mListener = listener;
	}

	public void setBackUpSize(int mBackUpSize) {
		mFileJobItem.setProgresize(mBackUpSize);
		mIBackUpManager.notifyObservers();
	}

	public void notifyBackUpStarted() {
		if (mListener != null)
			mListener.backUpStarted(this);
	}

	public void notifyBackUpEnded() {
		if (mListener != null)
			mListener.backUpEnded(this);
	}

}
