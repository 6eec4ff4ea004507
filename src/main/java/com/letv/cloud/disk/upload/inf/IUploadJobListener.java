/*
 * Callback pair fired when an upload job starts and when it ends.
 */
package com.letv.cloud.disk.upload.inf;

import com.letv.cloud.disk.upload.UploadJob;

public interface IUploadJobListener {
	public void uploadStarted(UploadJob job);

	public void uploadEnded(UploadJob doneJob);
}
