/*
 * Callback that receives the manager and the job whose state changed.
 */
package com.letv.cloud.disk.upload.inf;

import com.letv.cloud.disk.upload.UploadJob;

public interface IUploadObserver {
	public void onUploadChanged(IUploadManager downloadManager,
			UploadJob downloadJob);
}
