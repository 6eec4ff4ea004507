/*
 * Job store for the backup manager: it takes immediate or deferred jobs, records their start and
 * end, and yields the next deferred job.
 */
package com.letv.cloud.disk.upload.back;

import java.util.concurrent.ConcurrentLinkedQueue;

public interface BackUpProvider {
	public boolean queueBackUp(BackUPJob backUpJob);

	public boolean queueWaitBackUp(BackUPJob backUpJob);

	public void init();

	public void backUpStarted(BackUPJob uploadTask);

	public void backUpEnded(BackUPJob uploadTask);

	public ConcurrentLinkedQueue<BackUPJob> getQueuedBackUps();

	public BackUPJob startNextJob();
}
