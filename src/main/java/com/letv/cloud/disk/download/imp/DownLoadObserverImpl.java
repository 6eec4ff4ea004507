/*
 * Maps each DownLoadJob to the list row holder that shows it, and on each change updates that
 * row's progress bar and status text. The map is static, so all instances share it, and it is
 * created on the first add.
 */
package com.letv.cloud.disk.download.imp;

import com.letv.cloud.disk.adapter.DownLoadListAdapter;
import com.letv.cloud.disk.database.FileJobItem;
import com.letv.cloud.disk.download.DownLoadJob;
import com.letv.cloud.disk.download.inf.IDownLoadObserver;
import com.letv.cloud.disk.uitls.MLog;

import java.util.HashMap;

public class DownLoadObserverImpl implements IDownLoadObserver {
	
	public static HashMap<DownLoadJob, DownLoadListAdapter.DownLoadedViewHolder> mObserverData = null;
	
	@Override
	public void clearObserverData() {
		if (mObserverData != null) {
            mObserverData.clear();
        }
	}

	public void addObserverData(DownLoadJob downLoadJob, DownLoadListAdapter.DownLoadedViewHolder view) {
		if (mObserverData == null) {
			mObserverData = new HashMap<DownLoadJob, DownLoadListAdapter.DownLoadedViewHolder>();
		}
		mObserverData.put(downLoadJob, view);
	}
	
	@Override
	public void onDownLoadChanged(DownLoadJob downLoadJob) {
		DownLoadListAdapter.DownLoadedViewHolder downLoadingHolder;
		if(mObserverData != null){
			downLoadingHolder = mObserverData.get(downLoadJob);
			FileJobItem fileJobItem = downLoadJob.getFileJobItem();
			// The mTag check skips a holder whose tag no longer matches this job's key.
			if (downLoadingHolder != null && fileJobItem.getJobKey().equals(downLoadingHolder.mTag)) {
				// Computes the percentage in long arithmetic. For example, 512 of 2048 bytes gives
				// 512*100/2048 = 25. A size of 0 or less gives 0 and avoids dividing by zero.
				int progress = fileJobItem.getSize() > 0 ? (int)(fileJobItem.getProgresize() * 100L  / fileJobItem.getSize()) : 0;
		        MLog.i("DownLoadObserverImpl", "progress //" + progress);
		        downLoadingHolder.mProgressBar.setProgress(progress);
		        // At 100 or more, the status text is set to the completed label.
		        if (progress >= 100) {
		            downLoadingHolder.mDownStatusPromptTV.setText("已完成");
                }
			}
		}
		
	}
}
