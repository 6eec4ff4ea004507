/*
 * Run for each registered observer whenever the backup manager reports a change.
 */
package com.letv.cloud.disk.upload.back;

public interface BackUpObserver {
	public void onBackUpChanged(IBackUpManager manager);
}
