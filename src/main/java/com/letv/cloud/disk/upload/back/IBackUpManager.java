/*
 * Entry point for photo backup: submit file items, reach the job store, and register or drop
 * observers of changes.
 */
package com.letv.cloud.disk.upload.back;

import com.letv.cloud.disk.database.FileJobItem;

public interface IBackUpManager {
	public BackUpProvider getProvider();

	public void backup(FileJobItem fileJobItem);

	public void registerBackUpObserver(BackUpObserver observer);

	public void deregisterBackUpObserver(BackUpObserver observer);

	public void notifyObservers();
}
